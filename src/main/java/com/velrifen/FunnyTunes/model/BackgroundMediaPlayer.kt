package com.velrifen.FunnyTunes.model

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer

/**
 * Plays one looped sound at a time.
 */
class BackgroundMediaPlayer {

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Replaces what was playing with this sound, from its start. A null descriptor is ignored.
     */
    fun playMusic(descriptor: AssetFileDescriptor?) {
        if (descriptor == null) {
            return
        }
        val player = mediaPlayer ?: MediaPlayer().also { mediaPlayer = it }
        player.reset()
        player.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
        player.isLooping = true
        player.prepare()
        player.start()
    }

    fun stopMusic() {
        mediaPlayer?.let {
            if (it.isPlaying) it.stop()
        }
    }

    fun releaseMediaPlayer() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
