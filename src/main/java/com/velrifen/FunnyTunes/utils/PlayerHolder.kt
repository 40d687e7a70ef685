/*
 * Builds a SoundPool limited to Constants.MAX_BACK_STREAMS streams. From Lollipop on it uses audio
 * attributes for game music, and below that it uses the older stream-type constructor.
 */
package com.velrifen.FunnyTunes.utils

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.velrifen.FunnyTunes.Constants

object PlayerHolder {

    /**
     * A new pool on each read; its owner releases it.
     */
    val soundPool: SoundPool
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Usage and content type take the place of the stream type, which the pre-Lollipop
            // branch gives as STREAM_MUSIC.
            SoundPool.Builder()
                .setMaxStreams(Constants.MAX_BACK_STREAMS)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                .build()
        } else {
            @Suppress("DEPRECATION")
            SoundPool(Constants.MAX_BACK_STREAMS, AudioManager.STREAM_MUSIC, 0)
        }
}
