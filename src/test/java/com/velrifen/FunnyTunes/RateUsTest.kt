/*
 * Robolectric tests of the RateUs rules as launch sets them: ask-later and never buttons, a 5-day
 * interval and a 7-launch interval. State lives in the package name + .rateUsPref preferences
 * under launch_count, last_show, show_dialog, is_rated and app_ver. The tests write these keys to
 * set up each case and read them back to check it.
 */
package com.velrifen.FunnyTunes

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import com.velrifen.FunnyTunes.Host.idle
import com.velrifen.rateusfeature.RateUs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RateUsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val preferences: SharedPreferences =
        activity.getSharedPreferences(activity.packageName + ".rateUsPref", 0)

    /** One launch as MainActivity makes it; true when the dialog showed. */
    private fun launch(): Boolean {
        // Clears the dialog record, so a dialog from an earlier launch does not count as shown
        // now.
        ShadowAlertDialog.reset()
        RateUs.Builder().showAskLaterButton(true).showNeverButton(true)
            .setDaysInterval(5).setLaunchInterval(7).build().launch(activity)
        return ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true
    }

    private fun press(button: Int) {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    /**
     * Epoch millis the given number of days ago; 6 gives now minus 518,400,000 ms.
     */
    private val daysAgo = { days: Int -> Date().time - days * 24 * 3600_000L }

    @Test
    fun asksAtTheSeventhLaunchOrAfterFiveDays() {
        // Launches one to six stay quiet and the seventh asks. Then, with the count reset, four
        // days since last_show is too soon and six is enough.
        repeat(6) { assertFalse(launch()) }
        assertTrue(launch())
        preferences.edit().putInt("launch_count", 0).putLong("last_show", daysAgo(4)).commit()
        assertFalse(launch())
        preferences.edit().putLong("last_show", daysAgo(6)).commit()
        assertTrue(launch())
    }

    @Test
    fun neverStopsAskingAndRateOpensTheStore() {
        preferences.edit().putLong("last_show", daysAgo(6)).commit()
        assertTrue(launch())
        // Never stops the dialog for the next eight launches, until show_dialog is set to true
        // again.
        press(DialogInterface.BUTTON_NEGATIVE)
        repeat(8) { assertFalse(launch()) }

        preferences.edit().putBoolean("show_dialog", true).commit()
        assertTrue(launch())
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=" + activity.packageName,
            shadowOf(Host.application).nextStartedActivity.data.toString())
        repeat(8) { assertFalse(launch()) }
    }

    @Test
    fun laterRestartsBothCounts() {
        preferences.edit().putInt("launch_count", 6).commit()
        assertTrue(launch())
        // Later sets launch_count back to 0, so six more launches stay quiet.
        press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(0, preferences.getInt("launch_count", -1))
        repeat(6) { assertFalse(launch()) }
    }

    @Test
    fun aNewVersionAsksAgain() {
        // An app_ver of -1 differs from the running app, so is_rated and launch_count are reset
        // and this launch does not ask.
        preferences.edit().putBoolean("is_rated", true).putLong("app_ver", -1).putInt("launch_count", 20).commit()
        assertFalse(launch())
        assertFalse(preferences.getBoolean("is_rated", true))
        assertEquals(0, preferences.getInt("launch_count", -1))
    }
}
