/*
 * Robolectric tests of the instrument and melody flows reached from the menu. Opening a family
 * shows its instrument grid, and a locked item offers premium or an ad. Watching an ad unlocks the
 * item, saves its state and sets the re-lock alarm. For an instrument, it also opens the play
 * screen. Each test starts the app in a fresh process through Host.startApp.
 */
package com.velrifen.FunnyTunes

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.LruCache
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrifen.FunnyTunes.Host.click
import com.velrifen.FunnyTunes.Host.clickItem
import com.velrifen.FunnyTunes.Host.idle
import com.velrifen.FunnyTunes.Host.shown
import com.velrifen.FunnyTunes.Host.startApp
import com.velrifen.FunnyTunes.utils.PremiumUtils
import com.velrifen.FunnyTunes.utils.customView.soundButtons.BitmapCache
import com.velrifen.FunnyTunes.view.mainView.fragments.playFragment.PlayFragment
import com.velrifen.FunnyTunes.view.mainView.fragments.submenuFragment.SubmenuFragment
import com.velrifen.adfeature.FiveSystemBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class InstrumentJobsTest {

    private fun grid(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun familyOpensItsInstrumentGrid() {
        val activity = startApp().get()
        click(activity.findViewById(R.id.ibKeys))
        val grid = grid(activity)
        assertTrue(shown(activity) is SubmenuFragment)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(4, grid.adapter!!.itemCount)
        // Position 1 is the piano, which is unlocked, and position 2 is the organ, which is
        // locked. A locked picture is drawn at alpha 127, about half of the full 255.
        val piano = grid.findViewHolderForAdapterPosition(1)!!.itemView
        val organ = grid.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("PIANO", piano.findViewById<TextView>(R.id.text).text)
        assertEquals(255, piano.findViewById<ImageView>(R.id.picture).imageAlpha)
        assertEquals(127, organ.findViewById<ImageView>(R.id.picture).imageAlpha)
        // Opening the grid is expected to have put the keys background's pressed image into
        // BitmapCache's static memory cache, which is read here by reflection.
        val cache = ReflectionHelpers.getStaticField<LruCache<String, *>>(BitmapCache::class.java, "memoryCache")
        assertNotNull(cache.get(Constants.keysBackgroundPath + "7_pressed.png"))
    }

    /**
     * Robolectric keeps the most recently shown AlertDialog, and these tests take the ad offer
     * from it.
     */
    private fun adDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun lockedInstrumentOffersPremiumOrAd() {
        val activity = startApp().get()
        click(activity.findViewById(R.id.ibKeys))
        clickItem(grid(activity), 2)
        assertTrue(adDialog().isShowing)
        assertEquals(activity.getString(R.string.dialog_buy_premium_buy),
            adDialog().getButton(DialogInterface.BUTTON_POSITIVE).text)
        // While the offer is open, the clicked locked instrument is held as choseInstrument.
        assertEquals(Constants.organ, (shown(activity) as SubmenuFragment).choseInstrument)
    }

    @Test
    fun watchingAnAdUnlocksTheInstrumentForADayAndOpensIt() {
        val controller = startApp()
        val activity = controller.get()
        click(activity.findViewById(R.id.ibKeys))
        clickItem(grid(activity), 2)
        // The negative button chooses the ad and is expected to start the full-screen banner
        // activity for a result.
        adDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        val banner = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FiveSystemBanner::class.java.name, banner.intent.component!!.className)

        // The activity is stopped before the result arrives and restarted afterwards, as when the
        // user leaves for the banner and comes back. A cancelled result still counts as a watched
        // ad.
        controller.pause().stop()
        shadowOf(activity).receiveResult(banner.intent, Activity.RESULT_CANCELED, null)
        controller.restart().resume()
        idle(500)

        val state = Utils.instrumentsAds[Constants.organ]!!
        assertFalse(state.isLocked)
        // lockedDate holds the end of the unlock as local time text. It must fall 24 hours from
        // now, give or take one minute; for example, an unlock at 10:00 expects about 10:00 the
        // next day.
        val until = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(state.lockedDate)!!.time
        assertEquals((Date().time + 24 * 3600_000L).toDouble(), until.toDouble(), 60_000.0)
        // The unlocked state must also reach the complex preferences file.
        val stored = PremiumUtils.initComplexPreferences().getObject(Constants.organ, Utils.AdsState::class.java)
        assertFalse(stored.isLocked)
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        // Exactly one alarm is expected, and its PendingIntent's extra must name instruments,
        // which is the branch AdsTimeoutReceiver takes to re-lock them.
        assertEquals(1, alarms.size)
        assertEquals(Constants.adsIntentInstrument,
            shadowOf(alarms[0].operation).savedIntent.getIntExtra(Constants.adsIntentKey, 0))
        val play = shown(activity) as PlayFragment
        // After the unlock, the play screen opens with the organ's key as its argument.
        assertEquals(Constants.organ, play.requireArguments().getString("key"))
    }

    @Test
    fun watchingAnAdUnlocksTheChosenMelody() {
        val controller = startApp()
        val activity = controller.get()
        // Opens the unlocked piano and then its melody list, where melody 2 is expected to be
        // locked.
        Host.openInstrument(activity, R.id.ibKeys, 1)
        click(activity.findViewById(R.id.ibMelodiesMode))
        clickItem(activity.findViewById(R.id.recyclerViewMelodies), 2)
        adDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        val banner = shadowOf(activity).nextStartedActivityForResult
        controller.pause().stop()
        // Uses the same leave-and-return sequence as the instrument test.
        shadowOf(activity).receiveResult(banner.intent, Activity.RESULT_CANCELED, null)
        controller.restart().resume()
        idle(500)

        val melody = Utils.melodies[2]
        assertFalse(melody.isLocked)
        // The melody's state is stored under its name.
        assertFalse(PremiumUtils.initComplexPreferences().getObject(melody.name, Utils.AdsState::class.java).isLocked)
        val alarm = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms[0]
        assertEquals(Constants.adsIntentMelody,
            shadowOf(alarm.operation).savedIntent.getIntExtra(Constants.adsIntentKey, 0))
    }
}
