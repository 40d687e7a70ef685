package com.velrifen.FunnyTunes

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.velrifen.FunnyTunes.utils.PremiumUtils
import com.velrifen.FunnyTunes.utils.SoundPoolManager
import com.velrifen.FunnyTunes.utils.customView.soundButtons.BitmapCache
import com.velrifen.FunnyTunes.view.mainView.MainActivity
import com.velrifen.FunnyTunes.view.splash.SplashActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * The host's part for the tests: a fresh process, the app started from its launcher activity, and
 * a user's clicks and touches.
 */
object Host {
    private var instrumentLocks: Map<String, Boolean>? = null
    private var melodyLocks: List<Boolean>? = null

    /**
     * The app keeps its lock tables and caches in statics, which outlive one test in the sandbox;
     * this puts them back as a new process has them. Background work runs in line.
     */
    fun freshProcess() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val instruments = instrumentLocks
            ?: Utils.instrumentsAds.mapValues { it.value.isLocked }.also { instrumentLocks = it }
        val melodies = melodyLocks ?: Utils.melodies.map { it.isLocked }.also { melodyLocks = it }
        instruments.forEach { (name, locked) -> Utils.instrumentsAds[name] = Utils.AdsState(locked) }
        Utils.melodies.forEachIndexed { i, melody -> melody.adsState = Utils.AdsState(melodies[i]) }
        Utils.cleanInstruments()
        Utils.setLoadedAnimation(null)
        SoundPoolManager.setInstance(null)
        ReflectionHelpers.setStaticField(PremiumUtils::class.java, "complexPreferences", null)
        ReflectionHelpers.getStaticField<android.util.LruCache<*, *>>(BitmapCache::class.java, "memoryCache").evictAll()
        BillingClient.setTestPurchase(null)
    }

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Starts the launcher activity and follows the splash's hand-over to MainActivity. */
    fun startApp(fresh: Boolean = true): ActivityController<MainActivity> {
        if (fresh) freshProcess()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        for (step in 0 until 50) {
            idle(100)
            next = shadowOf(splash.get()).nextStartedActivity
            if (next != null) break
        }
        assertNotNull("the splash hands over", next)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        idle(600)
        return main
    }

    fun shown(activity: MainActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    fun click(view: View) {
        view.performClick()
        idle(200)
    }

    fun clickItem(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        idle()
        click(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    fun touch(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        idle(200)
    }

    /** Opens the family's list from the menu, then the instrument at that position. */
    fun openInstrument(activity: MainActivity, family: Int, position: Int) {
        click(activity.findViewById(family))
        clickItem(activity.findViewById(R.id.recyclerView), position)
    }

    /** Waits for the ten note pools and reports every note of every pool as loaded. */
    fun loadNotes(instrument: String) {
        val manager = SoundPoolManager.getInstance()
        for (step in 0 until 200) {
            if (manager.ids.size == manager.soundPools.size) break
            Thread.sleep(20)
        }
        for (pool in manager.soundPools) {
            for (note in 1..7) {
                shadowOf(pool).notifyResourceLoaded(noteId(instrument, note), true)
            }
        }
    }

    fun noteId(instrument: String, note: Int): Int =
        R.raw::class.java.getField("${instrument}_note$note").getInt(null)

    @Suppress("UNCHECKED_CAST")
    fun <T> Any.field(name: String): T = ReflectionHelpers.getField<Any>(this, name) as T

    val application get() = RuntimeEnvironment.getApplication()
}
