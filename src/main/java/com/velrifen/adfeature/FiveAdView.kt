/*
 * An image button that shows a banner for one of the advertised apps and opens that app's store
 * page when tapped. The type comes from the banner_type XML attribute and defaults to RANDOM. A
 * RANDOM type, or one that advertises the running app, is replaced with a random other type, and
 * the final type keys both the banner drawable and the package lookup in Utils.
 */
package com.velrifen.adfeature

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat

class FiveAdView(context: Context, attrs: AttributeSet) : AppCompatImageButton(context, attrs),
    View.OnClickListener {

    var adType: AdType = AdType.RANDOM

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.FiveAdView, 0, 0
        )
        try {
            // Unknown ints map to RANDOM through adTypeFromInt, so they also end up as a random
            // pick.
            adType = adTypeFromInt(typedArray.getInt(R.styleable.FiveAdView_banner_type, AdType.RANDOM.id))
        } finally {
            typedArray.recycle()
        }

        if (adType == AdType.RANDOM || isAdForCurrentProject(context, adType.id)) {
            adType = getRandomAdType(context)
        }

        // Falls back to the FunnyTunes drawable when the banners map has no entry for the type.
        val bannerId: Int = getBanners()[adType] ?: R.drawable.banner_funnytunes
        Log.d(TAG, "adType  = $adType, bannerId = $bannerId")
        setImageResource(bannerId)

        setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val appPackageName: String? = getPackagesName()[adType]
        Log.d(TAG, "appPackageName = $appPackageName")
        try {
            ContextCompat.startActivity(
                context,
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                ),
                null
            )
        } catch (e: ActivityNotFoundException) {
            // No store app installed, fall back to the web page
            try {
                ContextCompat.startActivity(
                    context,
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    ), null
                )
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, e.localizedMessage)
            }
        }
    }

    /**
     * Restores the listener that onDetachedFromWindow removes.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setOnClickListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The click listener is dropped once the view leaves the window, and set again when it
        // comes back.
        setOnClickListener(null)
    }

    companion object {
        private val TAG = FiveAdView::class.java.simpleName

    }
}
