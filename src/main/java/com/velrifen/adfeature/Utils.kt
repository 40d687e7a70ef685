package com.velrifen.adfeature

import android.content.Context
import com.velrifen.adfeature.AdType.FUNNY_TUNES
import com.velrifen.adfeature.AdType.ISPEAK
import com.velrifen.adfeature.AdType.MATHY

/**
 * Maps id to type. Any unknown id resolves to RANDOM.
 */
private val adTypesMap: Map<Int, AdType> = AdType.values().associateBy { it.id }
fun adTypeFromInt(type: Int) = adTypesMap[type] ?: AdType.RANDOM

private val packagesName: Map<AdType, String> = mapOf(
    FUNNY_TUNES to "com.velrifen.FunnyTunes",
    MATHY to "com.velrifen.mathy",
    ISPEAK to "com.velrifen.ispeak",
)
fun getPackagesName(): Map<AdType, String> = packagesName


private val banners: Map<AdType, Int> = mapOf(
    FUNNY_TUNES to R.drawable.banner_funnytunes,
    MATHY to R.drawable.banner_mathy,
    ISPEAK to R.drawable.banner_ispeak,
)
fun getBanners(): Map<AdType, Int> = banners


private val fullscreenBanners: Map<AdType, Int> = mapOf(
    FUNNY_TUNES to R.layout.fullscreen_banner_funny_tunes,
    MATHY to R.layout.fullscreen_banner_mathy,
    ISPEAK to R.layout.fullscreen_banner_i_speak,
)
fun getFullscreenBanners(): Map<AdType, Int> = fullscreenBanners


// Picks a random ad type that does not advertise the current app
fun getRandomAdType(context: Context): AdType {
    // Draws ids 0 until packagesName.size, so 0..2 with three packages. This only matches the
    // advertised types while their ids stay 0..2.
    var randomAdType = (0 until packagesName.size).random()
    while (isAdForCurrentProject(context, randomAdType)) {
        randomAdType = (0 until packagesName.size).random()
    }
    return adTypeFromInt(randomAdType)
}


fun isAdForCurrentProject(context: Context, adTypeId: Int): Boolean {
    // Strips ".dev" so a dev build matches its own entry, e.g. "com.velrifen.mathy.dev" becomes
    // "com.velrifen.mathy". RANDOM and unknown ids have no package and give false.
    val currentAppPackageName = context.applicationContext.packageName.replace(".dev", "")
    val adInThisProject = getPackagesName()[adTypeFromInt(adTypeId)]
    return (adInThisProject?.contains(currentAppPackageName) == true)
}
