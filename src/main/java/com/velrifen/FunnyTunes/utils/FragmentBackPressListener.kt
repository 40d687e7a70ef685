package com.velrifen.FunnyTunes.utils

/**
 * A fragment that is asked first on back. True means it handled back itself.
 */
interface FragmentBackPressListener {
    fun onBackPressed(): Boolean
}
