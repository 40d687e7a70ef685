/*
 * Returns the descriptor held in a shared map for a path, or on a miss the one from
 * Util.getSoundAssetFileDescriptor. cleanSoundCache empties the map.
 */
package com.velrifen.FunnyTunes.utils.customView.soundButtons

import android.content.Context
import android.content.res.AssetFileDescriptor
import com.velrifen.FunnyTunes.view.Util

class SoundAssetDescriptorCache {

    companion object {

        private var soundCache = mutableMapOf<String, AssetFileDescriptor>()

        fun getSoundAssetFileDescriptor(context: Context, path: String): AssetFileDescriptor {
            return soundCache[path] ?: Util.getSoundAssetFileDescriptor(context, path)
        }

        fun cleanSoundCache() {
            soundCache.clear()
        }
    }

}
