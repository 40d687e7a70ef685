/*
 * Plays looping background music on the main screen, driven by the activity lifecycle. From
 * Lollipop on, create loads three melody assets into the shared SoundPool, and the load callback
 * starts one at random once all three have arrived. On older versions a BackgroundMediaPlayer gets
 * a randomly chosen melody on each resume. Resume plays only when the music preference is on and
 * the fragment container is not showing a PlayFragment. Pause pauses or stops the music, and
 * destroy releases it. The allSoundsLoaded and isPlaying flags, set by the load callback and by
 * resume, decide whether resume starts a new stream or continues the paused one.
 */
package com.velrifen.FunnyTunes.view.mainView

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.SoundPool
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.velrifen.FunnyTunes.App
import com.velrifen.FunnyTunes.Constants
import com.velrifen.FunnyTunes.R
import com.velrifen.FunnyTunes.model.BackgroundMediaPlayer
import com.velrifen.FunnyTunes.utils.PlayerHolder
import com.velrifen.FunnyTunes.view.Util
import com.velrifen.FunnyTunes.view.mainView.fragments.playFragment.PlayFragment
import java.io.File
import java.util.Random

class MainLifecycleObserver(var context: Context) : LifecycleObserver {
    companion object {
        const val TAG = "MainLifecycleObserver"
    }
    /**
     * Taken from PlayerHolder in init rather than built here, and released in releaseSoundPool.
     */
    private var soundPool: SoundPool
    /**
     * Counts onLoadComplete callbacks; the third one marks all melodies as loaded.
     */
    private var melodiesLoaded = 0
    private var allSoundsLoaded = false
    private var rnd = 0
    /**
     * Sample IDs returned by SoundPool.load, in melody1..melody3 order; only assigned on the
     * Lollipop path, so playRandomSound must not run before initSoundPool.
     */
    private lateinit var backgroundMusic: Array<Int?>
    private var mediaPlayer: BackgroundMediaPlayer? = null
    /**
     * Once a stream has been started, later resumes call autoResume instead of starting a second
     * looping stream.
     */
    private var isPlaying = false

    init {
        soundPool = PlayerHolder.soundPool
    }

    /**
     * Builds snd/melody/melody1.mp3 to melody3.mp3 and picks one at random, e.g. nextInt(3)
     * returning 1 selects melody2.mp3; the descriptor comes from Util and may be null.
     */
    private fun getAssetForMediaPlayer(): AssetFileDescriptor? {
        val sndArray = arrayOfNulls<String>(3)
        for (i in 0..2) {
            sndArray[i] = "snd" + File.separator + "melody" + File.separator + "melody" + (i + 1) + ".mp3"
        }
        rnd = Random().nextInt(sndArray.size)
        return Util.getSoundAssetFileDescriptor(context, sndArray[rnd])
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun prepareSoundPool() {
        Log.d(TAG, "prepareSoundPool")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initSoundPool()
        } else {
            // The descriptor is opened only to check that a melody asset resolves; if it is null,
            // mediaPlayer stays null and every later mediaPlayer?. call does nothing.
            val d = getAssetForMediaPlayer()
            if (d != null) {
                d.close()
                mediaPlayer = BackgroundMediaPlayer()
            }
        }
    }

    private fun initSoundPool() {
        // Registered before any load starts so no completion is missed; loading is asynchronous,
        // so playback cannot start before the third callback.
        soundPool.setOnLoadCompleteListener(object : SoundPool.OnLoadCompleteListener {
            override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
                melodiesLoaded++
                Log.d(TAG, "onLoadComplete. melodiesLoaded = $melodiesLoaded")
                if (melodiesLoaded == 3) {
                    allSoundsLoaded = true
                    // ON_RESUME may already have returned early because allSoundsLoaded was false,
                    // so the load callback starts the music itself.
                    if (needToPlay()) {
                        isPlaying = true
                        playRandomSound()
                    } else {
                        isPlaying = false
                    }
                }
            }
        })
        val melody = arrayOfNulls<String>(3)
        for (i in 0..2) {
            melody[i] = "snd" + File.separator + "melody" + File.separator + "melody" + (i + 1) + ".mp3"
        }
        backgroundMusic = arrayOfNulls(3)
        for (i in 0..2) {
            val assetFileDescriptor = context.assets.openFd(melody[i]!!)
            backgroundMusic[i] = soundPool.load(assetFileDescriptor, 1)
            assetFileDescriptor.close()
        }
    }

    private fun playRandomSound() {
        rnd = Random().nextInt(backgroundMusic.size)
        // Both volumes 1, priority 1, loop -1 so the melody repeats until paused, rate 1.
        soundPool.play(backgroundMusic[rnd]!!, 1f, 1f, 1, -1, 1f)
    }

    /**
     * Returns false while a PlayFragment is in the container (unless checkLastFragment is false),
     * otherwise the music preference, which defaults to true when unset; context must be a
     * MainActivity for the cast.
     */
    private fun needToPlay(checkLastFragment: Boolean = true): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(App.context)
        if (checkLastFragment) {
            val activity = context as MainActivity
            if (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is PlayFragment) {
                return false
            }
        }
        return sharedPreferences.getBoolean(Constants.musicPreferenceKey, true)

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun playMusic() {
        Log.d(TAG, "ON_RESUME playMusic")
        if (!needToPlay())
            return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!allSoundsLoaded)
                return
            if (isPlaying) {
                Log.d(TAG, "isPlaying. autoResume")
                soundPool.autoResume()
            } else {
                Log.d(TAG, "isPlaying = false. playSound")
                isPlaying = true
                playRandomSound()
            }
        } else
            mediaPlayer?.playMusic(getAssetForMediaPlayer())
    }

    /**
     * Skips the PlayFragment check and on Lollipop only calls autoResume, so it never starts a
     * stream that was not already playing.
     */
    fun forceResumeMusic() {
        if (!needToPlay(checkLastFragment = false))
            return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!allSoundsLoaded)
                return
            soundPool.autoResume()
        } else
            mediaPlayer?.playMusic(getAssetForMediaPlayer())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pauseMusic() {
        Log.d(TAG, "ON_PAUSE pauseMusic")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // autoPause pauses every active stream of the pool, which autoResume later continues.
            soundPool.autoPause()
        } else
            mediaPlayer?.stopMusic()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun releaseSoundPool() {
        Log.d(TAG, "ON_DESTROY releaseSoundPool")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool.release()
            soundPool.setOnLoadCompleteListener(null)
        } else
            mediaPlayer?.releaseMediaPlayer()
    }
}
