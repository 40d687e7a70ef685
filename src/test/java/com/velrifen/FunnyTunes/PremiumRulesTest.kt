/*
 * Robolectric tests of the lock rules in PremiumUtils. An unlocked instrument or melody carries a
 * lockedDate. The check methods lock any whose date has passed, set its date to empty and save the
 * state to complex preferences. Each test starts from Host.freshProcess, then changes the shared
 * Utils.instrumentsAds map or Utils.melodies list directly before it calls a check. Results
 * therefore depend on those globals and on the states that stored reads back.
 */
package com.velrifen.FunnyTunes

import android.app.AlarmManager
import android.content.Context
import com.velrifen.FunnyTunes.Host.idle
import com.velrifen.FunnyTunes.utils.PremiumUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PremiumRulesTest {

    @Before
    fun fresh() = Host.freshProcess()

    /**
     * An unlocked state dated now plus minutesFromNow, in yyyy-MM-dd HH:mm:ss; -1 gives a date one
     * minute in the past.
     */
    private fun unlockedUntil(minutesFromNow: Long): Utils.AdsState {
        val state = Utils.AdsState(false)
        state.lockedDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(Date().time + minutesFromNow * 60_000))
        return state
    }

    /**
     * The saved state under an instrument or melody name, or null if none was written.
     */
    private fun stored(name: String): Utils.AdsState? =
        PremiumUtils.initComplexPreferences().getObject(name, Utils.AdsState::class.java)

    @Test
    fun unlocksLastADayAndAreLockedOnceTheirDatePasses() {
        // States with no date set stay unlocked, and so does one dated an hour ahead. One dated a
        // minute ago is locked, its date becomes empty and the locked state is saved.
        val fresh = Utils.instrumentsAds[Constants.organ]!!
        fresh.setIsLocked(false)
        Utils.instrumentsAds[Constants.tuba] = unlockedUntil(60)
        Utils.instrumentsAds[Constants.gong] = unlockedUntil(-1)
        Utils.instrumentsAds[Constants.lute] = Utils.AdsState(false)
        PremiumUtils.checkAndLockInstruments()
        assertFalse(fresh.isLocked)
        assertFalse(Utils.instrumentsAds[Constants.tuba]!!.isLocked)
        assertTrue(Utils.instrumentsAds[Constants.gong]!!.isLocked)
        assertEquals("", Utils.instrumentsAds[Constants.gong]!!.lockedDate)
        assertTrue(stored(Constants.gong)!!.isLocked)
        assertFalse(Utils.instrumentsAds[Constants.lute]!!.isLocked)

        // Melodies follow the same rule, saved under the melody's name.
        val melody = Utils.melodies[5]
        melody.adsState = unlockedUntil(-1)
        PremiumUtils.checkAndLockMelodies()
        assertTrue(melody.isLocked)
        assertTrue(stored(melody.name)!!.isLocked)
    }

    @Test
    fun premiumUsersAreNeverLocked() {
        // With premium set, both checks leave expired states unlocked.
        PremiumUtils.setIsPremium(true)
        Utils.instrumentsAds[Constants.gong] = unlockedUntil(-1)
        Utils.melodies[5].adsState = unlockedUntil(-1)
        PremiumUtils.checkAndLockInstruments()
        PremiumUtils.checkAndLockMelodies()
        assertFalse(Utils.instrumentsAds[Constants.gong]!!.isLocked)
        assertFalse(Utils.melodies[5].isLocked)
    }

    @Test
    fun storedStatesComeBackAtStartAndMissingOnesAreWritten() {
        val preferences = ComplexPreferences.getComplexPreferences(Host.application)
        assertNull(preferences.getObject(Constants.organ, Utils.AdsState::class.java))
        preferences.putObject(Constants.organ, unlockedUntil(90))
        preferences.commit()
        // Here a saved organ state already exists before startup loading: the organ comes back
        // unlocked with its saved date, and instruments and melodies with nothing saved are
        // written as locked.
        PremiumUtils.saveAllInstrumentsStatesToPreferences()
        assertFalse(Utils.instrumentsAds[Constants.organ]!!.isLocked)
        // Only the first 13 characters (yyyy-MM-dd HH) are compared, because the second
        // unlockedUntil(90) is computed a moment later.
        assertEquals(unlockedUntil(90).lockedDate.substring(0, 13), Utils.instrumentsAds[Constants.organ]!!.lockedDate.substring(0, 13))
        assertTrue(stored(Constants.tuba)!!.isLocked)
        assertTrue(stored(Utils.melodies[3].name)!!.isLocked)
    }

    @Test
    fun theAdAlarmRelocksWhatHasExpired() {
        val activity = Host.startApp(fresh = false).get()
        // Scheduling the melody alarm leaves exactly one alarm, due adsTimeout minutes from now,
        // give or take a minute.
        activity.adManagerHelper.startAlarm(Constants.adsIntentMelody)
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.scheduledAlarms.single()
        assertEquals((Date().time + Constants.adsTimeout * 60_000L).toDouble(), alarm.triggerAtTime.toDouble(), 60_000.0)
        Utils.melodies[4].adsState = unlockedUntil(-1)
        Utils.instrumentsAds[Constants.gong] = unlockedUntil(-1)
        // Firing it locks the expired melody but leaves the expired gong unlocked.
        alarms.fireAlarm(alarm)
        idle()
        assertTrue(Utils.melodies[4].isLocked)
        assertFalse(Utils.instrumentsAds[Constants.gong]!!.isLocked)
    }
}
