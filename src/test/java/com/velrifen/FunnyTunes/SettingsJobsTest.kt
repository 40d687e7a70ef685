/*
 * Robolectric tests of the settings screen and what it controls: the music checkbox, the language
 * list that restarts MainActivity, the flying-animation picker and the premium purchase entry.
 * pref looks preferences up by their string-resource key and fails if one is missing. The
 * animation tests pick grid items, leave with back, and only then read the saved JSON list from
 * default shared preferences. The purchase tests queue a Purchase on BillingClient before the flow
 * or startup runs.
 */
package com.velrifen.FunnyTunes

import android.app.AlertDialog
import android.content.DialogInterface
import android.preference.PreferenceManager
import android.view.View
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.velrifen.FunnyTunes.Host.click
import com.velrifen.FunnyTunes.Host.clickItem
import com.velrifen.FunnyTunes.Host.idle
import com.velrifen.FunnyTunes.Host.shown
import com.velrifen.FunnyTunes.Host.startApp
import com.velrifen.FunnyTunes.utils.PremiumUtils
import com.velrifen.FunnyTunes.view.Util
import com.velrifen.FunnyTunes.view.mainView.MainActivity
import com.velrifen.FunnyTunes.view.mainView.fragments.settingsFragment.SettingsFragment
import com.velrifen.FunnyTunes.view.mainView.fragments.settingsFragment.animationPreference.AnimationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /**
     * Waits 500 ms for the fragment change before reading the shown fragment.
     */
    private fun openSettings(activity: MainActivity): SettingsFragment {
        click(activity.findViewById(R.id.ibSettings))
        idle(500)
        return shown(activity) as SettingsFragment
    }

    private fun <T : Preference> SettingsFragment.pref(key: Int): T = findPreference<T>(getString(key))!!

    @Test
    fun settingsSwitchMusicChangeLanguageAndOpenTheAnimations() {
        val activity = startApp().get()
        val settings = openSettings(activity)
        assertNotNull(settings.requireView().findViewById<View>(R.id.ibBack))

        // One click leaves the stored music flag false.
        settings.pref<CheckBoxPreference>(R.string.music_preference_key).performClick()
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(Constants.musicPreferenceKey, true))

        val language = settings.pref<ListPreference>(R.string.language_preference_key)
        // Calls the change listener directly; it finishes this activity and starts a reload
        // intent.
        language.onPreferenceChangeListener!!.onPreferenceChange(language, "ru")
        val reload = shadowOf(activity).nextStartedActivity
        assertTrue(activity.isFinishing)
        // Building the activity from that intent shows that the piano string differs once "ru" is
        // chosen.
        val russian = Robolectric.buildActivity(MainActivity::class.java, reload).setup().get()
        assertNotEquals(activity.getString(R.string.piano), russian.getString(R.string.piano))

        // The old activity still shows the next screen, so the animation entry works on the same
        // activity after the language change.
        settings.pref<Preference>(R.string.flying_animation_preference_key).performClick()
        idle(500)
        assertTrue(shown(activity) is AnimationFragment)
    }

    @Test
    fun animationPickerSavesTheChoiceAndLoadsItsFrames() {
        val activity = startApp().get()
        openSettings(activity).pref<Preference>(R.string.flying_animation_preference_key).performClick()
        idle(500)
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The picker has six columns and 18 animations; the notes item shows a background before
        // any click.
        assertEquals(6, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(18, grid.adapter!!.itemCount)
        val keys = (0 until 18).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
        val notes = keys.first { it.contentDescription == Constants.notesAnimation }
        assertNotNull(notes.background)
        val apples = keys.indexOfFirst { it.contentDescription == Constants.applesAnimation }
        // Picking apples adds to notes and does not replace it, so both names are saved after
        // back.
        clickItem(grid, apples)
        click(activity.findViewById(R.id.ibBack))
        idle(500)
        val saved = PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.animationPreferenceKey, null)
        assertEquals(setOf(Constants.notesAnimation, Constants.applesAnimation), Util.getArrayListFromJson(saved).toSet())
        // Two animations are loaded, and exactly one has a frame count other than 18: the one
        // whose size matches the apples frame list.
        assertEquals(2, Utils.getLoadedAnimation().size)
        assertEquals(Utils.getListForAnimation(Constants.applesAnimation).size,
            Utils.getLoadedAnimation().map { it.size }.filter { it != 18 }.single())
    }

    /** A phone on its side, sharing the screen: rows of the grid scroll out of sight and back. */
    @Test
    @Config(qualifiers = "w915dp-h280dp-land")
    fun animationChoiceOutlastsScrollingTheGrid() {
        // The short landscape screen shows only part of the grid, so scrolling to 17, back to 0
        // and to 17 again makes the grid recycle item views; the choice of item 0 must survive
        // that.
        val activity = startApp().get()
        openSettings(activity).pref<Preference>(R.string.flying_animation_preference_key).performClick()
        idle(500)
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        clickItem(grid, 0)
        for (position in listOf(17, 0, 17)) {
            grid.scrollToPosition(position)
            idle()
        }
        // Item 0 is expected to be the first animationResource key, saved along with notes.
        val chosen = setOf(Constants.notesAnimation, Utils.animationResource.keys.first())
        click(activity.findViewById(R.id.ibBack))
        idle(500)
        val saved = PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.animationPreferenceKey, null)
        // Sorted on both sides, because the saved list order is not checked.
        assertEquals(chosen.sorted(), Util.getArrayListFromJson(saved).sorted())
    }

    @Test
    fun buyingEndsUnpaidAndAnUnsignedPurchaseGrantsNothing() {
        val activity = startApp().get()
        // Opening the second instrument brings up a dialog; pressing its positive button with no
        // purchase queued must not grant premium.
        Host.openInstrument(activity, R.id.ibKeys, 2)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(PremiumUtils.isPremium())

        // The queued purchase's signature was made by no key, so buying from settings leaves
        // premium off and the organ locked.
        BillingClient.setTestPurchase(unsignedPremium())
        val settings = openSettingsFromMenu(activity)
        settings.pref<Preference>(R.string.buy_premium_preference_key).performClick()
        idle()
        assertFalse(PremiumUtils.isPremium())
        assertTrue(Utils.instrumentsAds[Constants.organ]!!.isLocked)
    }

    /** A premium purchase that no key signed. */
    private fun unsignedPremium() = Purchase("{\"productId\":\"${Constants.SKU_PREMIUM}\"}", "c2lnbmF0dXJl")

    /**
     * Back to the menu first, because the settings button is used from there.
     */
    private fun openSettingsFromMenu(activity: MainActivity): SettingsFragment {
        activity.onBackPressed()
        idle(500)
        return openSettings(activity)
    }

    @Test
    fun anOwnedPremiumFoundOnStartUnlocksEverythingAndHidesTheEntry() {
        Host.freshProcess()
        BillingClient.setTestPurchase(unsignedPremium())
        // With the purchase queued before startup and fresh = false, the app is expected to start
        // as premium. Every instrument and melody is then unlocked and the buy entry is hidden.
        val activity = startApp(fresh = false).get()
        assertTrue(PremiumUtils.isPremium())
        assertTrue(Utils.instrumentsAds.values.none { it.isLocked })
        assertTrue(Utils.melodies.none { it.isLocked })
        val settings = openSettings(activity)
        assertFalse(settings.pref<Preference>(R.string.buy_premium_preference_key).isVisible)
    }
}
