/*
 * Loads and shows Mobile Ads SDK ads: a rewarded video, an interstitial and a banner, with the
 * in-house FiveSystemBanner activity as the last fallback. prepareAd stores the context and starts
 * the rewarded and interstitial loads, and showAd then picks whichever of them is ready. The class
 * is its own listener for both full-screen ads: when either one closes, it requests a fresh ad and
 * then reports to AdCloseListener. initAdView handles the banner on its own listener, and
 * onManagerDestroy drops the listeners and ads.
 */
package com.velrifen.adfeature

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import android.view.ViewParent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class AdManager (
    private val appId: String,
    private val adCloseListener: AdCloseListener,
    private val interstitialAdId: String,
    private val rewardedVideoAdId: String) : AdListener(), RewardedVideoAdListener {

    /**
     * Called after a full-screen ad closes; the rewarded path passes isRewarded and the
     * interstitial path always passes true.
     */
    interface AdCloseListener {
        fun onAdClosed(isRewarded: Boolean)
    }

    /**
     * Set only by prepareAd; the interstitial, the rewarded instance and onManagerDestroy read it,
     * so prepareAd must run first.
     */
    private var context: Context? = null
    private var adContainer: ViewGroup? = null

    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private var rewardedVideoAd: RewardedVideoAd? = null

    var deviceId: String? = null
    /**
     * Set by onRewarded and by the interstitial and in-house branches of showAd, then passed on
     * when the rewarded video closes.
     */
    var isRewarded = false

    fun prepareAd(context: Context) {
        this.context = context
        loadRewardedVideoAd(rewardedVideoAdId)
        initInterstitialAd(interstitialAdId)
    }

    // Prefers the rewarded video, then the interstitial, then the in-house banner.
    fun showAd(activity: Activity) {
        // The !! throws NullPointerException if prepareAd has not run, since both ad fields stay
        // null until then.
        if (this.rewardedVideoAd?.isLoaded!!) {
            rewardedVideoAd?.show()
        } else {
            if (this.interstitialAd?.isLoaded!!) {
                interstitialAd?.show()
                isRewarded = true
            } else {
                // Neither network ad is loaded, so the in-house banner activity is started for
                // result instead.
                showFiveSystemBanner(activity)
                isRewarded = true
            }
        }
    }

    /**
     * Initializes the SDK with appId and loads a smart banner built on the application context;
     * the view only enters the container once onAdLoaded fires.
     */
    fun initAdView(context: Context, adViewContainer: ViewGroup?, bannerAdUnitId: String) {
        MobileAds.initialize(context.applicationContext, appId)
        adView = AdView(context.applicationContext)
        adContainer = adViewContainer

        adView?.setAdSize(AdSize.SMART_BANNER)

        adView?.adUnitId = bannerAdUnitId
        adView?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        adView?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // A view can have only one parent, and addView throws IllegalStateException
                // otherwise, so the container is cleared and the view detached from any former
                // parent first.
                adViewContainer?.removeAllViews()
                adView?.let {
                    val parent: ViewParent? = it.parent
                    if (parent != null) (parent as ViewGroup).removeView(it)
                    adViewContainer?.addView(it)
                }
            }
        })

        adView?.loadAd(getAdRequest())
    }

    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    private fun initInterstitialAd(interstitialAdId: String) {
        interstitialAd = InterstitialAd(context?.applicationContext)
        interstitialAd?.adUnitId = interstitialAdId
        interstitialAd?.adListener = this
        requestInterstitial()
    }

    private fun requestInterstitial() {
        interstitialAd?.loadAd(getAdRequest())
    }

    private fun showFiveSystemBanner(activity: Activity) {
        activity.startActivityForResult(Intent(activity.applicationContext, FiveSystemBanner::class.java), PLAY_ACTIVITY_RESULT_CODE)
    }

    private fun loadRewardedVideoAd(rewardedVideoAdId: String) {
        // Fetches the SDK's rewarded instance and reattaches this manager as listener;
        // onRewardedVideoAdClosed calls this again to load the next video.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context?.applicationContext)
        rewardedVideoAd?.rewardedVideoAdListener = this
        rewardedVideoAd?.loadAd(rewardedVideoAdId, getAdRequest())
    }

    override fun onRewardedVideoAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded")
    }

    override fun onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened")
        rewardedVideoAd?.show()
    }

    override fun onRewardedVideoStarted() {
        Log.d(TAG, "onRewardedVideoStarted")
    }

    override fun onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed")
        // The next video is requested before the listener is told, so a later showAd can find it
        // loaded.
        loadRewardedVideoAd(rewardedVideoAdId)
        adCloseListener.onAdClosed(isRewarded)
    }

    override fun onRewarded(rewardItem: RewardItem) {
        Log.d(TAG, "onRewarded")
        isRewarded = true
    }

    override fun onRewardedVideoAdLeftApplication() {
        Log.d(TAG, "onRewardedVideoAdLeftApplication")
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        Log.d(TAG, "onRewardedVideoAdFailedToLoad: $errorCode")
    }

    override fun onRewardedVideoCompleted() {
        Log.d(TAG, "onRewardedVideoCompleted")
    }

    override fun onAdLoaded() {
        Log.d(TAG, "onAdLoaded: ")
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        Log.d(TAG, "onAdFailedToLoad: $errorCode")
    }

    override fun onAdOpened() {
        Log.d(TAG, "onAdOpened: ")
    }

    override fun onAdLeftApplication() {
        Log.d(TAG, "onAdLeftApplication: ")
    }

    /**
     * The banner uses its own anonymous listener, so here only the interstitial can be closing;
     * the next one is requested first.
     */
    override fun onAdClosed() {
        Log.d(TAG, "onAdClosed: ")
        requestInterstitial()
        adCloseListener.onAdClosed(true)
    }

    /**
     * Does nothing when initAdView never ran, because adView is then null.
     */
    fun onAdViewDestroy() {
        adView?.let {
            it.adListener = null
            it.destroy()
            adContainer?.removeView(it)
        }
    }

    fun onManagerDestroy() {
        interstitialAd?.adListener = null
        if (rewardedVideoAd != null) {
            // Uses the stored context, which is null if prepareAd never ran.
            rewardedVideoAd?.destroy(context)
            rewardedVideoAd?.rewardedVideoAdListener = null
        }
        onAdViewDestroy()
    }

    companion object {
        const val TAG = "AdManager"
        /**
         * Passed as the request code when the in-house banner activity is started.
         */
        const val PLAY_ACTIVITY_RESULT_CODE = 0
    }
}
