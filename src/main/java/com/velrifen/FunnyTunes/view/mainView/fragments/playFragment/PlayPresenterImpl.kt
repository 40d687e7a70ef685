/*
 * Implements PlayPresenter with one BackgroundMediaPlayer for looping background sounds and the
 * SoundPoolManager singleton for single notes. At most one BackgroundSoundButton stays pressed:
 * previousButton records it, and loopDescriptor records the asset it loops. Pausing stops the
 * player but keeps loopDescriptor, so resumePlayer can restart the same loop. The piano down and
 * up handlers do nothing.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.playFragment

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.os.AsyncTask
import android.util.Log
import com.velrifen.FunnyTunes.model.BackgroundMediaPlayer
import com.velrifen.FunnyTunes.utils.SoundPoolManager
import com.velrifen.FunnyTunes.utils.customView.soundButtons.PianoImageButton
import com.velrifen.FunnyTunes.utils.customView.soundButtons.SoundImageButton
import com.velrifen.FunnyTunes.utils.customView.soundButtons.ThemeImageButton
import com.velrifen.FunnyTunes.utils.customView.soundButtons.core.BackgroundSoundButton

class PlayPresenterImpl(val view: PlayView) : PlayPresenter {

    private val mediaPlayer = BackgroundMediaPlayer()
    private val poolManager: SoundPoolManager = SoundPoolManager.getInstance()
    /**
     * Null when no loop button is pressed.
     */
    private var previousButton: BackgroundSoundButton? = null
    /**
     * Survives pausePlayer so resumePlayer can replay it; cleared whenever the loop is ended.
     */
    private var loopDescriptor: AssetFileDescriptor? = null

    companion object {
        const val TAG = "PlayPresenterImpl"
    }

    override fun preparePoolManager(context: Context?, instrument: String) {
        // prepareSoundPools runs on AsyncTask's background executor, so this returns before the
        // pools are ready.
        AsyncTask.execute { poolManager.prepareSoundPools(context, instrument) }
    }

    /**
     * Unpresses first, forgets the loop, then stops, so the button state and the audio stay in
     * step.
     */
    override fun unpressPressedButton() {
        previousButton?.unPress()
        previousButton = null
        loopDescriptor = null
        pausePlayer()
    }

    override fun onBackgroundSoundButtonClick(btn: BackgroundSoundButton) {
        Log.d(TAG, "--->onBackgroundSoundButtonClick")
        Log.d(TAG, "previousButton: $previousButton")
        // Clicking the pressed button again goes through savePreviousButton, where onPress
        // returning false stops the loop and clears the selection.
        if (previousButton == btn) {
            savePreviousButton(btn)
            return
        } else if (previousButton != null || previousButton is SoundImageButton) {
            // Any other pressed button is unpressed before the new one is pressed, so only one
            // loop button stays down.
            previousButton!!.unPress()
        } else if (previousButton is ThemeImageButton && btn != previousButton) {
            previousButton!!.unPress()
        }
        savePreviousButton(btn)
        Log.d(TAG, "onBackgroundSoundButtonClick<----")
    }

    private fun savePreviousButton(btn: BackgroundSoundButton) {
        var preBtn: BackgroundSoundButton? = btn
        // When onPress returns true, the button's loop starts. When it returns false, playback
        // stops and previousButton and the saved loop are cleared.
        if (btn.onPress()) {
            loopDescriptor = btn.soundAssetFileDescriptor
            mediaPlayer.playMusic(loopDescriptor)
        } else {
            mediaPlayer.stopMusic()
            loopDescriptor = null
            preBtn = null
        }
        previousButton = preBtn
    }

    override fun onDestroy() {
        // Only the pool manager is cleaned here; the media player is freed separately by
        // releasePlayer.
        poolManager.cleanSoundPoolManager()
    }

    override fun releasePlayer() {
        mediaPlayer.releaseMediaPlayer()
    }

    override fun pausePlayer() {
        mediaPlayer.stopMusic()
    }

    override fun resumePlayer(melodiesMode: Boolean) {
        // With melodiesMode true the saved loop stays silent, e.g. returning in melody mode with a
        // loop button pressed plays nothing.
        if (loopDescriptor != null && !melodiesMode) {
            mediaPlayer.playMusic(loopDescriptor)
        }
    }

    override fun onButtonClick(context: Context?, noteNumber: Int) {
        // Without a context the note is not played.
        if (context == null) return
        poolManager.onButtonClick(context, noteNumber)
    }

    override fun onPianoButtonDown(btn: PianoImageButton, longClick: Boolean) {

    }

    override fun onPianoButtonUp(btn: PianoImageButton) {

    }
}
