/*
 * Wraps an AdManager built from the activity's ad unit ids, with this helper as its close
 * listener. Creating the helper starts loading ads. A closed ad is passed to the listener set
 * through setOnAdRewardedListener. startAlarm schedules a broadcast to AdsTimeoutReceiver, which
 * re-locks expired content.
 */
package com.velrifen.FunnyTunes.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.velrifen.FunnyTunes.Constants
import com.velrifen.FunnyTunes.R
import com.velrifen.adfeature.AdManager

/**
 * Joins the activity to its AdManager: prepares the ads, hands a rewarded close on to the
 * listener, and schedules the re-lock of what an ad unlocked.
 */
class AdManagerHelper(private val activity: Activity) : AdManager.AdCloseListener {

    interface OnAdRewardedListener {
        fun onAdRewarded(isRewarded: Boolean)
    }

    private val adManager = AdManager(
        activity.getString(R.string.admob_app_id),
        this,
        activity.getString(R.string.interstitial_ad_unit_id),
        activity.getString(R.string.rewarded_video_ad_unit_id)
    )
    private var onAdRewardedListener: OnAdRewardedListener? = null

    var isRewarded: Boolean
        get() = adManager.isRewarded
        set(value) {
            adManager.isRewarded = value
        }

    /**
     * Runs during construction, so ads start loading as soon as the helper exists, before any
     * showAd call.
     */
    init {
        adManager.prepareAd(activity)
    }

    fun setOnAdRewardedListener(listener: OnAdRewardedListener) {
        onAdRewardedListener = listener
    }

    /**
     * If no listener has been set, the close is dropped.
     */
    override fun onAdClosed(isRewarded: Boolean) {
        onAdRewardedListener?.onAdRewarded(isRewarded)
    }

    fun showAd(activity: Activity) {
        adManager.showAd(activity)
    }

    fun initAdView(context: Context, adViewContainer: ViewGroup?, bannerAdUnitId: String) {
        adManager.initAdView(context, adViewContainer, bannerAdUnitId)
    }

    fun destroyAdView() {
        adManager.onAdViewDestroy()
    }

    fun destroy() {
        adManager.onManagerDestroy()
    }

    /**
     * requestCode is Constants.adsIntentInstrument or adsIntentMelody; the alarm goes off
     * Constants.adsTimeout minutes from now and re-locks what has expired.
     */
    fun startAlarm(requestCode: Int) {
        // The request code is carried as an extra, and the receiver branches on it.
        val intent = Intent(activity, AdsTimeoutReceiver::class.java)
            .putExtra(Constants.adsIntentKey, requestCode)
        // The request code also keys the PendingIntent, so instrument and melody alarms stay
        // separate. A repeat call with the same code updates the same PendingIntent, and the alarm
        // set with it replaces the earlier one.
        val pendingIntent = PendingIntent.getBroadcast(
            activity, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP counts wall-clock time and wakes the device. The 1000L makes the product a
        // Long. With an adsTimeout of 30, the delay is 30 * 60 * 1000 = 1,800,000 ms.
        alarmManager.set(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + Constants.adsTimeout * 60 * 1000L,
            pendingIntent
        )
    }
}
