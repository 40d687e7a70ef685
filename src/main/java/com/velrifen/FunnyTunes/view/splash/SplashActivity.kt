/*
 * Shows a splash fragment while three start-up steps run in order on an IO thread, then hands off
 * to MainActivity. onCreate chooses the animated or the static fragment and posts its attachment.
 * It then chains sound pool init, saving instrument states to preferences, and a prepareAnimation
 * step; when the chain completes it sets readyToLaunch. The fragments share readyToLaunch and
 * handler with this activity. With the GIF, the fragment's animation listener waits for the flag
 * and launches. Without it, the activity launches itself one second after the chain finishes, and
 * onDestroy cancels both the chain and any pending posts.
 */
package com.velrifen.FunnyTunes.view.splash

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.velrifen.FunnyTunes.BaseActivity
import com.velrifen.FunnyTunes.R
import com.velrifen.FunnyTunes.utils.PremiumUtils
import com.velrifen.FunnyTunes.utils.SoundPoolManager
import com.velrifen.FunnyTunes.view.mainView.MainActivity

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

class SplashActivity : BaseActivity() {

    private lateinit var disposable: Disposable

    /**
     * Set on the main thread once every start-up step has completed; SplashFragment reads it to
     * decide whether to launch now or retry.
     */
    var readyToLaunch = false

    private var useGif = true

    /**
     * Shared with SplashFragment so its retry posts are removed by onDestroy together with this
     * activity's own posts.
     */
    val handler: Handler = Handler()

    companion object {
        const val TAG = "SplashActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Below API 21 a static logo is shown instead of the animated GIF
        val splashFragment: Fragment = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            useGif = false
            SplashFragment4()
        } else {
            SplashFragment()
        }

        // The GIF fragment is attached after 700 ms; the static fragment is attached with no
        // delay.
        val delay = if (useGif) 700L else 0L
        handler.postDelayed({ launchFragment(splashFragment, false, false) }, delay)

        val initSoundPool =
                Completable.fromAction { initSoundPoolManager() }
                        .doOnComplete { Log.d(TAG, "initSoundPoolManager complete") }
        val savePrefs = Completable.fromAction { PremiumUtils.saveAllInstrumentsStatesToPreferences() }
                .doOnComplete { Log.d(TAG, "saveAllInstrumentsStatesToPreferences complete") }
        val preparingAnim =
                Completable.fromAction { prepareAnimation() }
                        .doOnComplete {
                            Log.d("TIME", "SplashActivity: prepareAnimation complete + " + Calendar.getInstance().timeInMillis)
                        }
        // concatWith starts each step only after the previous one completes; an error in any step
        // skips the later ones, doOnComplete never runs and readyToLaunch stays false.
        val concat = initSoundPool
                .concatWith(savePrefs)
                .concatWith(preparingAnim)
                .doOnComplete {
                    readyToLaunch = true
                    // On the GIF path the fragment's listener performs the launch, so only the
                    // static path launches from here, 1000 ms after readiness.
                    if (!useGif) {
                        handler.postDelayed({ launchMainActivity() }, 1000)
                    }
                    Log.d(TAG, "concat complete")
                }

        // Work runs on the IO scheduler, but completion is observed on the main thread, so the
        // flag and handler posts are touched there.
        disposable = concat
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    override fun onDestroy() {
        // Disposing stops the remaining steps, and the handler drops the posted fragment attach
        // and launches, if the splash is closed early.
        disposable.dispose()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * A full-screen white ImageView that each fragment fills with its own image and returns as its
     * view.
     */
    fun initImageView(): ImageView {
        val imageView = ImageView(this)
        val param = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.layoutParams = param
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setBackgroundColor(Color.WHITE)
        return imageView
    }

    private fun initSoundPoolManager() {
        SoundPoolManager.init()
    }

    fun launchMainActivity() {
        intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Zero animation resources remove the transition, and finish() keeps the splash out of the
        // back stack.
        overridePendingTransition(0, 0)
        finish()
    }

}
