package com.velrifen.FunnyTunes.utils.customView.soundButtons

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.util.LruCache
import com.crashlytics.android.Crashlytics
import com.velrifen.FunnyTunes.view.Util

class BitmapCache {

    companion object {

        const val TAG = "BitmapCache"

        // Get max available VM memory in kilobytes, exceeding this amount will throw an
        // OutOfMemory exception. Stored as an int as LruCache takes an
        // int in its constructor.
        private val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()

        // Use 1/8th of the available memory for this memory cache.
        private val cacheSize = maxMemory / 8

        /**
         * LruCache evicts by the total returned from sizeOf, measured against cacheSize.
         */
        private var memoryCache: LruCache<String, Bitmap> =
            object : LruCache<String, Bitmap>(cacheSize) {
                override fun sizeOf(key: String, bitmap: Bitmap): Int {
                    // The cache size is measured in kilobytes, like cacheSize, rather
                    // than number of items.
                    return bitmap.byteCount / 1024
                }
            }


        private fun addBitmapToMemoryCache(path: String, bitmap: Bitmap) {
            // An existing entry for the path is never overwritten.
            if (getBitmapFromMemCache(path) == null) {
                memoryCache.put(path, bitmap)
            }
        }

        /**
         * Preloads the asset at path. Does nothing if it is already cached, and nothing if the
         * asset cannot be decoded.
         */
        fun addImageToCache(context: Context, path: String) {

            if (getBitmapFromMemCache(path) != null) {
                return
            }
            val bitmap = Util.getBitmapFromAssets(context, path)
            if (bitmap != null) {
                addBitmapToMemoryCache(path, bitmap)
            }

        }

        private fun getBitmapFromMemCache(key: String): Bitmap? = memoryCache.get(key)

        /**
         * Always returns a bitmap or throws. A missing asset is logged to Crashlytics first, then
         * the !! throws.
         */
        fun getBitmap(context: Context, path: String): Bitmap {

            var bitmap = getBitmapFromMemCache(path)
            if (bitmap == null) {
                Log.d(TAG, "IS NOT in cache: $path. Add to cache")
                bitmap = Util.getBitmapFromAssets(context, path)
                if (bitmap != null) {
                    addBitmapToMemoryCache(path, bitmap)
                } else {
                    Crashlytics.log(Log.ERROR, TAG, "$path is not found")
                }
            } else {
                Log.d(TAG, "IS in cache: $path. ")
            }

            return bitmap!!
        }
    }
}
