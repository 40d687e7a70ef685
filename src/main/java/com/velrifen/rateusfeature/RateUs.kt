package com.velrifen.rateusfeature

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import java.util.Calendar
import java.util.Date

/**
 *
 * RateUs class to count the number of launches and the date of the start to show the dialog window with a request to rate the application.
 *
 *      Usage:
 *      RateUs.Builder().build().launch(activity)
 */
class RateUs private constructor(builder: Builder) : RateUsListener {

    // To enable or disable displaying the option "Maybe later" in the dialog
    private val showAskLaterButton: Boolean
    // To enable or disable displaying the option "Never" in the dialog
    private val showNeverButton: Boolean
    // Number of application launches to display the dialog
    private val launchInterval: Int
    // The interval in days after the last show date before the dialog is shown
    private val daysInterval: Int
    // Dialog title
    private val title: Int
    // Message text
    private val msg: Int
    // Button text "Rate it!"
    private val rateButtonMsg: Int
    // Button text "Maybe later"
    private val laterButtonMsg: Int
    // Button text "Never"
    private val neverButtonMsg: Int

    // Is user has already rated the app
    private var isRated = false
    // Current version app
    private var currentVersion: Long = 0
    private lateinit var applicationContext: Context

    // Shared preferences
    private lateinit var sp: SharedPreferences
    // Shared preferences param - number of launches app
    private var launchCount: Int = 0
    // Shared preferences param - show dialog or not (if we know that the user clicked the "Never" button)
    private var showDialog = true
    // Shared preferences param - the last date show
    private var lastShowDate: Date? = null
    // Listener
    private var listener: RateUsListener? = null


    init {
        showAskLaterButton = builder.showAskLaterButton
        showNeverButton = builder.showNeverButton
        launchInterval = builder.launchInterval
        daysInterval = builder.daysInterval
        title = builder.title
        msg = builder.msg
        rateButtonMsg = builder.rateButtonMsg
        laterButtonMsg = builder.laterButtonMsg
        neverButtonMsg = builder.neverButtonMsg
    }


    /**
     *
     * Counting application launches and show dialog option
     */
    fun launch(context: Context) {
        // Kept for the click handlers, which only run after launch has set it; onRateButtonClick
        // would fail if called on an instance that was never launched.
        applicationContext = context.applicationContext

        // Loading must come before the increment and version check, so they work on the stored
        // values rather than the defaults.
        loadPreferences(context)
        launchCount++
        checkVersion(context)
        // Persists the new count and any version reset before the dialog is shown. Button clicks
        // save again on their own.
        savePreferences()

        if (needToShowDialog()) {
            showDialog(context)
        }
        savePreferences()
    }


    /**
     *
     * Listener to open library communication with caller
     */
    fun setListener(listener: RateUsListener) {
        this.listener = listener
    }

    /**
     *
     * Listener implementation methods
     */
    override fun onRateButtonClick() {
        isRated = true
        savePreferences()
        openPlayMarket(applicationContext)
    }

    override fun onLaterButtonClick() {
        // Restarts both triggers: another launchInterval launches, or daysInterval days from now.
        launchCount = 0
        lastShowDate = Calendar.getInstance().time
        savePreferences()
    }

    override fun onNeverButtonClick() {
        showDialog = false
        savePreferences()
    }


    /**
     *
     * Open the application page in the Play Market
     */
    private fun openPlayMarket(context: Context) {
        val appPackageName = context.packageName
        Log.d(TAG, "appPackageName = $appPackageName")
        // the '.dev' suffix is stripped from the app id
        appPackageName.removeSuffix(".dev")
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // Needed because the application context, not an activity, starts the store activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            // Tries the store app's market: scheme first, and uses the web page only if no app
            // handles it.
            intent.data = Uri.parse("market://details?id=" + appPackageName.removeSuffix(".dev"))
            Log.d(TAG, "intent = " + intent.data)
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            anfe.printStackTrace()
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName.removeSuffix(".dev"))
            Log.d(TAG, "intent = " + intent.data)
            context.startActivity(intent)
        }
    }


    /**
     *
     * Working with preferences
     */
    private fun loadPreferences(context: Context) {
        Log.d(TAG, "SharedPreferences name = " + context.packageName + ".$RATE_US_PREF_NAME")
        sp = context.getSharedPreferences(context.packageName + ".$RATE_US_PREF_NAME", Context.MODE_PRIVATE)
        isRated = sp.getBoolean(RATE_US_PREF_IS_RATED, false)
        // On a first run the stored version defaults to the installed one, so checkVersion does
        // not reset anything on first launch.
        currentVersion = sp.getLong(RATE_US_PREF_APP_VER, getAppVersion(context))
        showDialog = sp.getBoolean(RATE_US_PREF_SHOW_DIALOG, true)
        launchCount = sp.getInt(RATE_US_PREF_LAUNCH_COUNT, 0)
        // With no saved date, "now" is used and saved right after. So on a fresh install the
        // day-based trigger fires only after daysInterval days.
        lastShowDate = Date(sp.getLong(RATE_US_PREF_LAST_SHOW_DATE, Calendar.getInstance().timeInMillis))

        Log.d(TAG, "isRated = $isRated, currentVersion = $currentVersion, showDialog = $showDialog, launchCount = $launchCount, lastShowDate = $lastShowDate")
    }


    private fun savePreferences() {
        sp.edit().putBoolean(RATE_US_PREF_IS_RATED, isRated).apply()
        sp.edit().putLong(RATE_US_PREF_APP_VER, currentVersion).apply()
        sp.edit().putBoolean(RATE_US_PREF_SHOW_DIALOG, showDialog).apply()
        sp.edit().putInt(RATE_US_PREF_LAUNCH_COUNT, launchCount).apply()
        // Each key is written with its own edit and apply. lastShowDate is never null after
        // loadPreferences; "now" is only a fallback.
        sp.edit().putLong(RATE_US_PREF_LAST_SHOW_DATE, lastShowDate?.time
                ?: Calendar.getInstance().timeInMillis).apply()
    }


    /**
     *
     * Is it time to display the dialog?
     * @return Boolean show a dialog or not.
     */
    private fun needToShowDialog(): Boolean {

        // If app is rated - we never show again.
        if (isRated) return false

        // If user not rated - and show dialog option is true
        if (showDialog) {

            // Show if user launch a lot times (more the limit)
            if (launchCount >= launchInterval) {
                // Default 7: the seventh counted launch shows the dialog, since the count is
                // incremented before this check.
                return true
            }

            //Show if at least daysInterval days have passed since the last show date
            val dateToShow = Calendar.getInstance()
            // lastShowDate is only moved by "Maybe later" or a version change, not by showing the
            // dialog. Once due, the dialog appears on every launch until a button is pressed.
            dateToShow.time = lastShowDate
            dateToShow.add(Calendar.DATE, daysInterval)
            Log.d(TAG, "needToShowDialog: check date : " + dateToShow.before(Calendar.getInstance()))
            // Strictly after: with daysInterval 2 and a last date of day 1 at 10:00, it shows only
            // after day 3 at 10:00.
            return dateToShow.before(Calendar.getInstance())

        } else {
            return false
        }
    }


    /**
     *
     * Check version of app
     */
    private fun checkVersion(context: Context) {
        // if app version changed, we reset preferences to show the dialog again
        val appVersion = getAppVersion(context)
        Log.d(TAG, "appVersion = $appVersion")
        // Only an increase resets state, including isRated, so each new version can be rated
        // again. A lower version code leaves the stored state as it is.
        if (currentVersion < appVersion) {
            isRated = false
            showDialog = true
            launchCount = 0
            lastShowDate = Calendar.getInstance().time
            currentVersion = appVersion
        }
    }


    /**
     *
     * Create options for the dialogue
     */
    private val onClickListener: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { _, i ->
                when (i) {
                    // The caller's listener runs first, then this class's own handling, which
                    // saves and may open the store.
                    DialogInterface.BUTTON_POSITIVE -> {
                        listener?.onRateButtonClick()
                        onRateButtonClick()
                    }
                    DialogInterface.BUTTON_NEUTRAL -> {
                        listener?.onLaterButtonClick()
                        onLaterButtonClick()
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        listener?.onNeverButtonClick()
                        onNeverButtonClick()
                    }
                }
            }

    /**
     *
     * Display the dialog with question to rate app
     */
    private fun showDialog(context: Context) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle(title)
        dialog.setMessage(msg)

        dialog.setPositiveButton(rateButtonMsg, onClickListener)
        // The dialog cannot be dismissed by back or outside taps. The Rate button is always added,
        // so there is always a way to close it.
        dialog.setCancelable(false)
        if (showNeverButton) {
            dialog.setNegativeButton(neverButtonMsg, onClickListener)
        }
        if (showAskLaterButton) {
            dialog.setNeutralButton(laterButtonMsg, onClickListener)
        }
        dialog.show()
    }


    /**
     *
     * Get the current version of app
     */
    private fun getAppVersion(context: Context): Long {
        var result: Long = 0

        try {
            val packageInfo = context.packageManager
                    .getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode also carries the major version code, so it can exceed the Int
                // versionCode.
                result = packageInfo.longVersionCode
            } else {
                result = packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Stays 0 if the package lookup fails.
        return result
    }


    /**
     *
     * Builder for the library
     */
    class Builder {



        /**
         * Defaults: "Maybe later" shown, "Never" hidden, 7 launches or 2 days.
         */
        internal var showAskLaterButton = true
        internal var showNeverButton = false
        internal var launchInterval = 7
        internal var daysInterval = 2
        internal var title = R.string.rate_us_title
        internal var msg = R.string.rate_us_msg
        internal var rateButtonMsg = R.string.rate_us_button_rate
        internal var laterButtonMsg = R.string.rate_us_button_later
        internal var neverButtonMsg = R.string.rate_us_button_never

         fun showAskLaterButton(show: Boolean): Builder {
            showAskLaterButton = show
            return this
        }

         fun showNeverButton(show: Boolean): Builder {
            showNeverButton = show
            return this
        }

         fun setLaunchInterval(launchCount: Int): Builder {
            launchInterval = launchCount
            return this
        }

         fun setDaysInterval(daysInterval: Int): Builder {
            this.daysInterval = daysInterval
            return this
        }

         fun setTitle(title: Int): Builder {
            this.title = title
            return this
        }

         fun setMessage(msg: Int): Builder {
            this.msg = msg
            return this
        }

         fun setRateButtonMsg(rateButtonMsg: Int): Builder {
            this.rateButtonMsg = rateButtonMsg
            return this
        }

         fun setLaterButtonMsg(laterButtonMsg: Int): Builder {
            this.laterButtonMsg = laterButtonMsg
            return this
        }

         fun setNeverButtonMsg(neverButtonMsg: Int): Builder {
            this.neverButtonMsg = neverButtonMsg
            return this
        }

         fun build(): RateUs {
            return RateUs(this)
        }
    }

    companion object {

        private const val TAG = "RateUs"

        private const val RATE_US_PREF_NAME = "rateUsPref"
        private const val RATE_US_PREF_IS_RATED = "is_rated"
        private const val RATE_US_PREF_APP_VER = "app_ver"
        private const val RATE_US_PREF_SHOW_DIALOG = "show_dialog"
        private const val RATE_US_PREF_LAUNCH_COUNT = "launch_count"
        private const val RATE_US_PREF_LAST_SHOW_DATE = "last_show"
    }


}
