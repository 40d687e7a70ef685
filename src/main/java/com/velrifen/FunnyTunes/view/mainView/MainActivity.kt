/*
 * Hosts the app's fragments, starting on the menu, and coordinates background music, rewarded ads,
 * premium billing and the rate-us prompt. Startup builds the instrument map and then the billing
 * helper, in that order, on an IO thread. The ad helper is created on the main thread. Ad rewards
 * reach unlockAndOpenInstrument either through onAdRewarded or through onActivityResult. That
 * method acts on whichever fragment is in the container. onRestart then opens the unlocked
 * instrument or replays the melody while adManagerHelper.isRewarded stays set. Music calls go
 * through the lifecycle observer registered in onCreate.
 */
package com.velrifen.FunnyTunes.view.mainView

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log

import com.velrifen.FunnyTunes.App
import com.velrifen.FunnyTunes.BaseActivity
import com.velrifen.FunnyTunes.Constants
import com.velrifen.FunnyTunes.R
import com.velrifen.FunnyTunes.Utils
import com.velrifen.FunnyTunes.utils.AdManagerHelper
import com.velrifen.FunnyTunes.utils.BillingManagerHelper
import com.velrifen.FunnyTunes.utils.PremiumUtils
import com.velrifen.FunnyTunes.view.mainView.fragments.menuFragment.MenuFragment
import com.velrifen.FunnyTunes.view.mainView.fragments.playFragment.PlayFragment
import com.velrifen.FunnyTunes.view.mainView.fragments.submenuFragment.SubmenuFragment
import com.velrifen.rateusfeature.RateUs

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MainActivity : BaseActivity(), AdManagerHelper.OnAdRewardedListener {

    companion object {
        private const val TAG = "MainActivity"
    }

    private lateinit var disposable: Disposable
    private lateinit var lifecycleObserver: MainLifecycleObserver
    private var PLAY_ACTIVITY_RESULT_CODE = 0
    lateinit var adManagerHelper: AdManagerHelper
    private lateinit var billingHelper: BillingManagerHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before any music call, because playBackgroundMusic and pauseBackgroundMusic
        // use it, and onDestroy removes it.
        lifecycleObserver = MainLifecycleObserver(this)
        lifecycle.addObserver(lifecycleObserver)

        setContentView(R.layout.activity_main)

        // skip the rate-us prompt when the activity was relaunched by reloadActivity()
        if (intent.flags != (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            //check launchRateUsFeature
            Log.d(TAG, "launchRateUsFeature")

            launchRateUsFeature(this)
        }

        launchFragment(MenuFragment(), false, false)

        // concatWith runs the billing setup only after the instrument map is built. billingHelper
        // is assigned only when this chain reaches its second action, so onUpgradeApp,
        // showAdDialog's buy button and onDestroy rely on it having run.
        disposable = Completable.fromAction { Utils.createMapOfInstruments(this) }
                .doOnComplete { Log.d(TAG, "createMapOfInstruments complete") }
                .concatWith(Completable.fromAction { billingHelper = BillingManagerHelper(this) }
                        .doOnComplete { Log.d(TAG, "setupInAppBilling complete") })
                .doOnComplete { Log.d(TAG, "concat complete") }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()

        adManagerHelper = AdManagerHelper(this)

        // The helper is always created, but premium users get no reward callback.
        if (!PremiumUtils.isPremium()) {
            adManagerHelper.setOnAdRewardedListener(this)
        }
    }

    val isRewarded: Boolean
        get() = true

    fun reloadActivity() {
        Log.d(TAG, "Reload setting fragment")
        val intent = Intent(this, MainActivity::class.java)
        // This exact flag pair is what onCreate compares against to skip the rate-us prompt.
        // CLEAR_TASK drops the current task, so the new instance becomes the only one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    fun playBackgroundMusic(resume: Boolean = false) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.context)
        val musicPreference = sharedPreferences.getBoolean(Constants.musicPreferenceKey, true)

        // Resuming ignores the music preference. Otherwise the preference, true when unset,
        // chooses between play and pause.
        if (resume) {
            lifecycleObserver.forceResumeMusic()
            return
        }

        if (musicPreference) {
            lifecycleObserver.playMusic()
        } else {
            lifecycleObserver.pauseMusic()
        }
    }

    fun pauseBackgroundMusic() {
        lifecycleObserver.pauseMusic()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /*
        AdRequestCode:
            Submenu fragment - 2001
            Play fragment - 2002
         */

        //close playActivity
        if (requestCode == PLAY_ACTIVITY_RESULT_CODE) {
            unlockAndOpenInstrument()
        }
    }

    fun unlockAndOpenInstrument() {
        // Acts only on a submenu or play fragment in the container; any other fragment leaves
        // nothing unlocked or saved.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is SubmenuFragment) {
            adManagerHelper.startAlarm(2001)
            fragment.unlockInstrument()
            PremiumUtils.saveInstrumentStateToPreferences(fragment.choseInstrument)
        } else if (fragment is PlayFragment) {
            adManagerHelper.startAlarm(2002)
            fragment.unlockMelody()
            // The melody state is saved only when one is chosen, though unlockMelody runs either
            // way.
            if (fragment.choseMelody != null)
                PremiumUtils.saveMelodyStateToPreferences(fragment.choseMelody)
        }
    }

    override fun onAdRewarded(isRewarded: Boolean) {
        if (isRewarded) {
            unlockAndOpenInstrument()
        }
    }

    override fun onRestart() {
        super.onRestart()

        if (!PremiumUtils.isPremium()) {
            // Clearing the flag after acting keeps a later restart from reopening the same
            // content. A play fragment with no chosen melody leaves the flag set.
            if (adManagerHelper.isRewarded) {
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                when (fragment) {
                    is SubmenuFragment -> {
                        launchFragment(PlayFragment.newInstance(fragment.instrumentType, fragment.choseInstrument), true, true)
                        adManagerHelper.isRewarded = false
                    }
                    is PlayFragment -> {
                        if (fragment.choseMelody != null) {
                            fragment.onMelodyChoose(fragment.choseMelody!!)
                            adManagerHelper.isRewarded = false
                        }
                    }
                }
            }
        }

        // Looked up by its class simple name as tag; it is forwarded the restart only while
        // visible.
        val f = supportFragmentManager.findFragmentByTag(PlayFragment::class.java.simpleName)
        if (f != null && f.isVisible) {
            (f as PlayFragment).onRestart()
        }
    }

    /**
     * Cancelable prompt: the buy button starts a premium upgrade and the other button shows an ad,
     * whose reward arrives through onAdRewarded.
     */
    fun showAdDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.dialog_buy_premium_title))
                .setMessage(getString(R.string.dialog_buy_premium_msg))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.dialog_buy_premium_buy)) { _ , _ ->
                    billingHelper.onUpgradeApp()
                }.setNegativeButton(getString(R.string.dialog_buy_premium_ad)) { _, _ ->
                    adManagerHelper.showAd(this)
                }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The listener defaults to null and is passed through unchanged.
     */
    fun onUpgradeApp(listener: BillingManagerHelper.PremiumUpgradeListener? = null) {
        billingHelper.onUpgradeApp(listener)
    }

    private fun launchRateUsFeature(context: Context) {
        RateUs.Builder()
                .showAskLaterButton(true)
                .showNeverButton(true)
                .setDaysInterval(5)
                .setLaunchInterval(7)
                .build()
                .launch(context)
    }

    override fun onDestroy() {
        super.onDestroy()

        Log.d(TAG, "onDestroy")

        // Instruments are cleaned only when the activity is really finishing, not when it is
        // destroyed for recreation.
        if (isFinishing) {
            Utils.cleanInstruments()
        }
        billingHelper.onHelperDestroy()

        // Mirrors onCreate: only non-premium sessions had the reward listener set, so only they
        // destroy the ad helper.
        if (!PremiumUtils.isPremium()) {
            adManagerHelper.destroy()
        }

        // Disposing stops the startup chain if it is still running.
        disposable.dispose()
        lifecycle.removeObserver(lifecycleObserver)
    }


}
