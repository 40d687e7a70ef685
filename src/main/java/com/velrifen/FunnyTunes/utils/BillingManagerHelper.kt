/*
 * Unlocks premium through either path the BillingManager reports. When setup finishes, the helper
 * asks whether the premium SKU is owned. After a purchase flow started by onUpgradeApp, the
 * updated SKUs are checked. Both paths end in upgrade, which marks premium, saves the instrument
 * states and tells the listener.
 */
package com.velrifen.FunnyTunes.utils

import android.app.Activity
import com.velrifen.FunnyTunes.Constants
import com.velrifen.FunnyTunes.R
import com.velrifen.billingfeature.BillingManager
import com.velrifen.billingfeature.BillingType

/**
 * Joins the activity to its BillingManager for the premium purchase.
 */
class BillingManagerHelper(activity: Activity) : BillingManager.BillingUpdatesListener,
    BillingManager.QueryPurchasedListener {

    interface PremiumUpgradeListener {
        fun onPremiumUpgrade()
    }

    private var listener: PremiumUpgradeListener? = null
    private val billingManager =
        BillingManager(activity, activity.getString(R.string.base64_encoded_public_key), this)

    fun onUpgradeApp(listener: PremiumUpgradeListener? = null) {
        // Kept for the upgrade that follows. Calling again with no argument clears it.
        this.listener = listener
        billingManager.initiatePurchaseFlow(listOf(Constants.SKU_PREMIUM), BillingType.IN_APP)
    }

    /**
     * Only verified purchases reach this list.
     */
    override fun onPurchasesUpdated(purchasesSku: List<String>) {
        if (purchasesSku.contains(Constants.SKU_PREMIUM)) {
            upgrade()
        }
    }

    override fun onBillingClientSetupFinished() {
        billingManager.queryPurchase(Constants.SKU_PREMIUM, BillingType.IN_APP, this)
    }

    override fun onConsumeFinished(token: String, result: Int) {}

    override fun onQueryPurchasedResponse(skuId: String, isPurchased: Boolean) {
        if (isPurchased) {
            upgrade()
        }
    }

    /**
     * If the setup query finds premium before onUpgradeApp has set a listener, no listener is
     * told.
     */
    private fun upgrade() {
        PremiumUtils.setIsPremium(true)
        PremiumUtils.saveAllInstrumentsStatesToPreferences()
        listener?.onPremiumUpgrade()
    }

    fun onHelperDestroy() {
        billingManager.onDestroy()
    }
}
