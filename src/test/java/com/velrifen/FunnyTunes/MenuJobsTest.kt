/*
 * Robolectric tests of the app's start and menu. The splash hands over to the menu only after its
 * background setup. The menu shows the four families and settings. Background music loops once
 * loaded and follows its setting. The rate-us dialog appears on the seventh launch, and banner ads
 * show only for free users.
 */
package com.velrifen.FunnyTunes

import android.app.AlertDialog
import android.content.DialogInterface
import android.media.SoundPool
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.preference.CheckBoxPreference
import com.velrifen.FunnyTunes.Host.click
import com.velrifen.FunnyTunes.Host.field
import com.velrifen.FunnyTunes.Host.idle
import com.velrifen.FunnyTunes.Host.shown
import com.velrifen.FunnyTunes.Host.startApp
import com.velrifen.FunnyTunes.utils.PremiumUtils
import com.velrifen.FunnyTunes.utils.SoundPoolManager
import com.velrifen.FunnyTunes.view.mainView.MainActivity
import com.velrifen.FunnyTunes.view.mainView.fragments.menuFragment.MenuFragment
import com.velrifen.FunnyTunes.view.mainView.fragments.settingsFragment.SettingsFragment
import com.velrifen.FunnyTunes.view.splash.SplashActivity
import com.velrifen.adfeature.FiveAdView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSoundPool

@RunWith(RobolectricTestRunner::class)
class MenuJobsTest {

    @Test
    fun startShowsTheSplashThenTheMenu() {
        val activity = startApp().get()
        // App.onCreate must have stored the application context, which Constants reads through.
        assertSame(Host.application, App.context)
        assertTrue(shown(activity) is MenuFragment)
        assertNotNull(SoundPoolManager.getInstance())
        // With no animation chosen, prepareAnimation falls back to a single key, so one frame list
        // is loaded.
        assertEquals(1, Utils.getLoadedAnimation().size)
        assertNotNull(PremiumUtils.initComplexPreferences().getObject(Constants.piano, Utils.AdsState::class.java))

        // The second half runs the splash again, this time with background work held in a
        // TestScheduler instead of the in-line scheduler that freshProcess set up.
        Host.freshProcess()
        val slowInit = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { slowInit }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle(2000)
        // After two seconds with setup still pending, the splash must not have moved on. It hands
        // over only once triggerActions runs the queued work.
        assertNull(shadowOf(splash.get()).nextStartedActivity)
        slowInit.triggerActions()
        idle(200)
        assertNotNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun menuShowsTheFamiliesAndSettingsFadingIn() {
        val activity = startApp().get()
        val families = listOf(R.id.ibKeys to Constants.keysInstruments, R.id.ibString to Constants.stringInstruments,
            R.id.ibWind to Constants.windInstruments, R.id.ibPercussion to Constants.percInstruments)
        for ((id, family) in families) {
            val button = activity.findViewById<View>(id)
            assertEquals(family, button.contentDescription)
            // A scale of 1 after startApp's idle shows that the fade-in has finished.
            assertEquals(1f, button.scaleX, 0f)
        }
        assertTrue(activity.findViewById<View>(R.id.ibSettings).hasOnClickListeners())
    }

    /**
     * Reads the activity's music SoundPool by reflection through its lifecycleObserver field.
     */
    private fun musicPool(activity: MainActivity): SoundPool =
        activity.field<Any>("lifecycleObserver").field("soundPool")

    private fun finishLoading(pool: SoundPool) {
        // Robolectric's shadow pool holds the load-complete listener. Calling it three times
        // reports three finished loads, which these tests treat as all background melodies loaded.
        val listener: SoundPool.OnLoadCompleteListener = shadowOf(pool).field("listener")
        repeat(3) { listener.onLoadComplete(pool, 0, 0) }
    }

    @Test
    fun backgroundMusicLoopsOnceItsMelodiesAreLoaded() {
        val activity = startApp().get()
        val pool = musicPool(activity)
        finishLoading(pool)
        val played: List<ShadowSoundPool.Playback> = shadowOf(pool).field("playedSounds")
        assertEquals(1, played.size)
        // A loop count of -1 is SoundPool's value for looping forever.
        assertEquals(-1, played[0].loop)
    }

    @Test
    fun backgroundMusicStaysOffWhenSwitchedOffAndPlaysOneLoopWhenSwitchedOn() {
        Host.freshProcess()
        PreferenceManager.getDefaultSharedPreferences(Host.application).edit()
            .putBoolean(Constants.musicPreferenceKey, false).commit()
        // freshProcess already ran above, before the preference was written, so startApp skips it
        // here.
        val activity = startApp(fresh = false).get()
        val pool = musicPool(activity)
        finishLoading(pool)
        assertTrue(shadowOf(pool).field<List<*>>("playedSounds").isEmpty())

        click(activity.findViewById(R.id.ibSettings))
        idle(500)
        val settings = shown(activity) as SettingsFragment
        val music = settings.findPreference<CheckBoxPreference>(settings.getString(R.string.music_preference_key))!!
        // Three clicks switch music on, off and on again, and only one playback may be recorded in
        // total.
        repeat(3) { music.performClick() }
        assertEquals(1, shadowOf(pool).field<List<*>>("playedSounds").size)
    }

    @Test
    fun rateUsAsksAtTheSeventhLaunchAndLaterRestartsTheCount() {
        startApp()
        // startApp created the first MainActivity, and five more bring the count to six, one short
        // of the dialog.
        repeat(5) { Robolectric.buildActivity(MainActivity::class.java).setup().destroy() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The neutral button restarts the launch count, which is stored as launch_count in the
        // package-named rate-us preferences file.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        val preferences = Host.application.getSharedPreferences(
            Host.application.packageName + ".rateUsPref", 0)
        assertEquals(0, preferences.getInt("launch_count", -1))
    }

    @Test
    fun bannerAdsShowForFreeUsersOnly() {
        val free = startApp().get()
        val container = free.findViewById<FrameLayout>(R.id.adViewContainer)
        assertEquals(View.VISIBLE, container.visibility)
        assertTrue((container as ViewGroup).getChildAt(0) is FiveAdView)

        Host.freshProcess()
        // The flag is set after freshProcess, and startApp skips freshProcess, so nothing runs
        // freshProcess between setting premium and starting the app.
        PremiumUtils.setIsPremium(true)
        val premium = startApp(fresh = false).get()
        assertEquals(View.GONE, premium.findViewById<View>(R.id.adViewContainer).visibility)
    }
}
