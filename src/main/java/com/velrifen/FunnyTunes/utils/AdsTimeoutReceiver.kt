package com.velrifen.FunnyTunes.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velrifen.FunnyTunes.Constants

/**
 * Receives the alarm set by AdManagerHelper.startAlarm and re-locks the expired instruments or
 * melodies.
 */
class AdsTimeoutReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getIntExtra(Constants.adsIntentKey, 0)) {
            Constants.adsIntentInstrument -> PremiumUtils.checkAndLockInstruments()
            Constants.adsIntentMelody -> PremiumUtils.checkAndLockMelodies()
        }
    }
}
