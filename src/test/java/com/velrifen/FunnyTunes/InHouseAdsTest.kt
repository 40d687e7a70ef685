/*
 * Robolectric tests of the in-house ads for other apps. A banner view must advertise a different
 * app and open its store page. The full-screen banner must close on back, or once the user returns
 * from the store. A random ad choice must never pick this app.
 */
package com.velrifen.FunnyTunes

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.velrifen.FunnyTunes.Host.click
import com.velrifen.adfeature.AdType
import com.velrifen.adfeature.FiveAdView
import com.velrifen.adfeature.FiveSystemBanner
import com.velrifen.adfeature.adTypeFromInt
import com.velrifen.adfeature.getPackagesName
import com.velrifen.adfeature.getRandomAdType
import com.velrifen.adfeature.isAdForCurrentProject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InHouseAdsTest {

    @Test
    fun bannerViewAdvertisesAnotherAppAndOpensItsStorePage() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Asks for this app's own banner type, which the view is expected to replace with another
        // type.
        val ownApp = Robolectric.buildAttributeSet().addAttribute(R.attr.banner_type, "funny_tunes").build()
        val view = FiveAdView(activity, ownApp)
        assertNotEquals(AdType.FUNNY_TUNES, view.adType)
        activity.setContentView(view)
        // Removing and re-adding the view runs its detach and attach again, and the click below
        // must still open the store afterwards.
        val parent = view.parent as ViewGroup
        parent.removeView(view)
        parent.addView(view)
        click(view)
        val store = shadowOf(Host.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The expected store address is built from the package name listed for the view's chosen
        // ad type.
        assertEquals("market://details?id=" + getPackagesName()[view.adType], store.data.toString())
    }

    @Test
    fun fullScreenBannerClosesOnBackOpensTheStoreAndClosesOnReturn() {
        val back = Robolectric.buildActivity(FiveSystemBanner::class.java).setup()
        click(back.get().findViewById(R.id.ibBack))
        assertTrue(back.get().isFinishing)

        val banner = Robolectric.buildActivity(FiveSystemBanner::class.java).setup()
        click(banner.get().findViewById<View>(R.id.fivesystem_banner))
        val store = shadowOf(banner.get()).nextStartedActivity
        assertTrue(store.data.toString().startsWith("market://details?id=com.velrifen."))
        assertFalse(banner.get().isFinishing)
        // Pausing and then resuming is what the activity sees when the user comes back from the
        // store, and that return must finish it.
        banner.pause().resume()
        assertTrue(banner.get().isFinishing)
    }

    @Test
    fun inHouseAdsNeverPickThisApp() {
        val context = Host.application
        assertTrue(isAdForCurrentProject(context, AdType.FUNNY_TUNES.id))
        assertFalse(isAdForCurrentProject(context, AdType.RANDOM.id))
        // Thirty random draws make it unlikely that an occasional pick of this app would go
        // unnoticed.
        repeat(30) { assertNotEquals(AdType.FUNNY_TUNES, getRandomAdType(context)) }
        assertEquals(AdType.RANDOM, adTypeFromInt(7))
    }
}
