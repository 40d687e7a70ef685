/*
 * Loads the seven notes of one instrument into a rotating set of SoundPool objects and plays them
 * on demand. prepareSoundPools fills soundPools and ids in parallel, so ids[i] holds the sound ids
 * of soundPools[i]. onButtonClick plays only after the shared load listener has counted every
 * note. After a run of plays it moves poolNumber to the next pool, and 300 ms later the pool just
 * left is released, replaced and reloaded. The single instance lives in the companion object and
 * is dropped by cleanSoundPoolManager.
 */
package com.velrifen.FunnyTunes.utils

import android.content.Context
import android.media.SoundPool
import android.os.Handler
import android.util.Log
import com.velrifen.FunnyTunes.R
import com.velrifen.FunnyTunes.view.Util
import java.util.Calendar

class SoundPoolManager private constructor() {

    private var loaded = false

    var soundPools = arrayListOf<SoundPool>()
    /**
     * Indexed like soundPools: ids[p][n - 1] is the sound id of note n in pool p.
     */
    var ids: ArrayList<ArrayList<Int>> = arrayListOf()

    /**
     * Counts load callbacks from all pools; 70 is SOUND_POOLS_NUMBER (10) times the 7 notes each
     * pool loads.
     */
    private var loadedCount = 0

    // All pools are ready once every note of every pool has been loaded
    private val onLoadCompleteListener =
        SoundPool.OnLoadCompleteListener { _, _, _ ->
            loadedCount++
            if (loadedCount == 70) {
                loaded = true
                Log.d("TIME", "loaded = " + Calendar.getInstance().timeInMillis)
            }
        }

    private lateinit var instrument: String

    var poolNumber = 0
    var prevPoolNumber = 0

    init {
        Log.d(TAG, "init start: " + Calendar.getInstance().timeInMillis)
        for (i in 0 until SOUND_POOLS_NUMBER) {
            val soundPool = PlayerHolder.soundPool
            soundPool.setOnLoadCompleteListener(onLoadCompleteListener)
            soundPools.add(soundPool)
        }
        Log.d(TAG, "init end: " + Calendar.getInstance().timeInMillis)
    }

    /**
     * Does nothing without a context or an instrument. The instrument must be stored first because
     * loadNotesToSoundPool reads it through getSoundId.
     */
    fun prepareSoundPools(context: Context?, instrument: String) {
        if (context == null || instrument.isEmpty()) {
            return
        }
        this.instrument = instrument

        for (soundPool in soundPools) {
            try {
                ids.add(loadNotesToSoundPool(context, soundPool))
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }
            Log.d("TIME", "end = " + Calendar.getInstance().timeInMillis)
        }
    }

    private var clickCount = 0

    private fun loadNotesToSoundPool(context: Context, soundPool: SoundPool): ArrayList<Int> {
        val ids = arrayListOf<Int>()
        for (i in 1..7) {
            ids.add(soundPool.load(context, getSoundId(instrument, i), 1))
        }
        return ids
    }

    fun onButtonClick(context: Context?, noteNumber: Int) {
        if (context == null) {
            return
        }

        if (!loaded) {
            return
        }

        clickCount++

        val pool = soundPools[poolNumber]
        // noteNumber is 1-based, so note 3 uses index 2.
        val id = ids[poolNumber][noteNumber - 1]

        pool.play(
            id, 0.9f, // Left volume
            0.9f, // Right volume
            0, // Priority
            0, // Loop mode (0 = no loop, -1 = loop forever)
            1.0f // Play back rate (1.0 = Normal playback, range 0.5 to 2.0)
        )

        // With the increment above, the counter rises by two per played note, so the switch below
        // happens on every tenth note.
        clickCount++
        if (clickCount == 20) {
            prevPoolNumber = poolNumber
            // Wraps around: with 10 pools, index 9 moves to 0.
            poolNumber++
            if (poolNumber == soundPools.size) {
                poolNumber = 0
            }
            clickCount = 0
            // Release is deferred by 300 ms, so the note just started on the previous pool is not
            // cut off at once.
            Handler().postDelayed(runReleasePrevPlayer(context), 300)
        }
    }


    // Replaces the previously used pool with a fresh one and reloads its notes
    private val runReleasePrevPlayer: (Context) -> Runnable = { context ->
        Runnable {
            if (soundPools.size == 0 || prevPoolNumber >= soundPools.size) {
                return@Runnable
            }
            soundPools[prevPoolNumber].release()
            soundPools[prevPoolNumber].setOnLoadCompleteListener(null)

            soundPools[prevPoolNumber] =
                PlayerHolder.soundPool
            soundPools[prevPoolNumber].setOnLoadCompleteListener(onLoadCompleteListener)

            // New ids replace the old ones at the same index, which keeps ids aligned with
            // soundPools.
            ids[prevPoolNumber] = loadNotesToSoundPool(context, soundPools[prevPoolNumber])
        }
    }

    /**
     * Releases every pool and clears both lists and the instance, so the next getInstance call
     * builds a new manager with new pools.
     */
    fun cleanSoundPoolManager() {
        for (i in 0 until soundPools.size) {
            soundPools[i].release()
            soundPools[i].setOnLoadCompleteListener(null)
        }
        soundPools.clear()
        ids.clear()
        instance = null
        loaded = false
    }

    /**
     * Resolves a raw resource named instrument + "_note" + number, e.g. "x_note4" for instrument
     * "x" and note 4.
     */
    private fun getSoundId(instrument: String, noteNumber: Int): Int {
        return Util.getResId(instrument + "_note" + noteNumber, R.raw::class.java)
    }

    companion object {

        private const val TAG = "SoundPoolManager"

        private const val SOUND_POOLS_NUMBER = 10

        private var instance: SoundPoolManager? = null

        fun setInstance(soundPoolManager: SoundPoolManager?) {
            instance = soundPoolManager
        }

        fun getInstance(): SoundPoolManager {
            if (instance == null) {
                instance = SoundPoolManager()
            }
            return instance!!
        }

        fun init() {
            if (getInstance() == null) {
                setInstance(SoundPoolManager())
            }
        }
    }
}
