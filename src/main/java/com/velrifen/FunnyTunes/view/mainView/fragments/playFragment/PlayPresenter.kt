/*
 * Contract for the play screen's presenter. It covers loop buttons, single notes played through a
 * sound pool manager and piano press and release. It also covers pausing, resuming and releasing
 * the background loop player along with the screen.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.playFragment

import android.content.Context
import com.velrifen.FunnyTunes.utils.customView.soundButtons.PianoImageButton
import com.velrifen.FunnyTunes.utils.customView.soundButtons.core.BackgroundSoundButton

interface PlayPresenter {


    fun onBackgroundSoundButtonClick(btn: BackgroundSoundButton)

    /**
     * @param context  контекст, с которым SoundPoolManager готовит пулы звуков для инструмента
     */
    fun preparePoolManager(context: Context?, instrument: String)
    fun unpressPressedButton()

    fun onButtonClick(context: Context?, noteNumber: Int)
    fun pausePlayer()
    /**
     * Overrides take melodiesMode = false from this declaration when callers omit it.
     */
    fun resumePlayer(melodiesMode: Boolean = false)
    fun releasePlayer()
    fun onDestroy()
    fun onPianoButtonDown(btn: PianoImageButton, longClick: Boolean)
    fun onPianoButtonUp(btn: PianoImageButton)
}
