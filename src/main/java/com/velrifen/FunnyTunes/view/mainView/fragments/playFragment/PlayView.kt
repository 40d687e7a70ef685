/*
 * Callbacks the play screen gives its presenter and melody adapter: a context, the sound and theme
 * button lists, and handlers for choosing an unlocked melody or tapping a locked one.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.playFragment

import android.content.Context
import com.velrifen.FunnyTunes.Utils
import com.velrifen.FunnyTunes.utils.customView.soundButtons.SoundImageButton
import com.velrifen.FunnyTunes.utils.customView.soundButtons.ThemeImageButton

interface PlayView {
    fun getViewContext(): Context?

    fun getSoundButtons(): List<SoundImageButton>
    fun getThemeButtons(): List<ThemeImageButton>

    fun onMelodyChoose(melody: Utils.Melody)
    fun onLockedItemClick(melody: Utils.Melody)

}
