/*
 * A full-screen activity that AdManager starts when no network ad is loaded. It shows a layout for
 * a random app other than the running one. The back button finishes the activity, and a tap on the
 * root layout opens the store page for the same type. It closes itself on return through both
 * onRestart and onResume.
 */
package com.velrifen.adfeature

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout

class FiveSystemBanner : Activity(), View.OnClickListener {
    /**
     * Set on any pause, so onResume then finishes the activity, for example after the user returns
     * from the store.
     */
    private var activityOnPause = false
    private var adType: AdType = AdType.RANDOM

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate: ")
        super.onCreate(savedInstanceState)
        adType = getRandomAdType(this)
        // Each fullscreen layout must contain ibBack, ibGoogle and fivesystem_banner, or the
        // findViewById calls below return null and setOnClickListener throws.
        val bannerId: Int = getFullscreenBanners()[adType] ?: R.layout.fullscreen_banner_funny_tunes
        setContentView(bannerId)

        findViewById<ImageButton>(R.id.ibBack).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibGoogle).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.fivesystem_banner).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ibBack -> finish()
            R.id.fivesystem_banner -> {
                // The fallback carries &hl=en, so it ends up as an extra query parameter in both
                // URLs.
                val appName: String = getPackagesName()[adType] ?: "com.velrifen.FunnyTunes&hl=en"
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse("market://details?id=$appName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    // Unlike FiveAdView, this web fallback is not wrapped, so an
                    // ActivityNotFoundException here propagates.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appName")
                        )
                    )
                }
            }
        }
    }

    public override fun onPause() {
        activityOnPause = true
        super.onPause()
    }

    // Close the banner once the user comes back from the store
    override fun onResume() {
        super.onResume()
        if (activityOnPause) {
            finish()
        }
    }

    /**
     * Coming back after onStop passes through onRestart, which finishes the activity before
     * onResume runs.
     */
    override fun onRestart() {
        super.onRestart()
        finish()
    }

    companion object {
        private val TAG = FiveSystemBanner::class.java.simpleName
        private const val PLAY_ACTIVITY_RESULT_CODE = 0
    }
}
