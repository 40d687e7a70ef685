/*
 * Callbacks for the rate dialog's three buttons, each invoked before RateUs's own handler.
 */
package com.velrifen.rateusfeature

interface RateUsListener {

    fun onRateButtonClick()

    fun onLaterButtonClick()

    fun onNeverButtonClick()
}
