package com.velrifen.FunnyTunes

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.velrifen.FunnyTunes.utils.FragmentBackPressListener
import com.velrifen.FunnyTunes.view.Util
import java.util.Locale

/**
 * Base of the app's activities: shows fragments in fragment_container, loads the chosen flying
 * animations, asks the shown fragment first on back, and applies the language chosen in settings.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val language = PreferenceManager.getDefaultSharedPreferences(newBase)
            .getString(newBase.getString(R.string.language_preference_key), null)
        if (language == null) {
            super.attachBaseContext(newBase)
            return
        }
        val configuration = Configuration(newBase.resources.configuration)
        configuration.setLocale(Locale(language))
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }

    /**
     * The fragment's class name is its tag. With animate, the platform's fades run on the change.
     */
    fun launchFragment(fragment: Fragment, addToBackStack: Boolean, animate: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out
            )
        }
        transaction.replace(R.id.fragment_container, fragment, fragment.javaClass.simpleName)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Loads the frames of each chosen animation, [Constants.notesAnimation] when none is stored.
     */
    fun prepareAnimation() {
        val default = Util.getJsonFromArrayList(arrayListOf(Constants.notesAnimation))
        val json = PreferenceManager.getDefaultSharedPreferences(this)
            .getString(Constants.animationPreferenceKey, default)
        val animations: List<List<Drawable>> = Util.getArrayListFromJson(json).map { key ->
            Utils.getListForAnimation(key).map { ContextCompat.getDrawable(this, it)!! }
        }
        Utils.setLoadedAnimation(animations)
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is FragmentBackPressListener && fragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }
}
