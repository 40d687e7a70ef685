/*
 * Wraps a Play Billing client so callers can buy, consume and check ownership of SKUs, with
 * results sent through BillingUpdatesListener callbacks. Construction builds the client with this
 * object as its purchase listener, then starts a connection whose successful setup calls
 * onBillingClientSetupFinished. Each public request is wrapped in a Runnable and passed to
 * executeServiceRequest. That method runs the request at once when connected, or reconnects first
 * and runs it after a successful setup. Purchase results arrive in onPurchasesUpdated, which
 * forwards only SKUs whose signature verifies, and onDestroy ends the connection.
 */
package com.velrifen.billingfeature

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.io.IOException

class BillingManager(
    val activity: Activity,
    private val base64EncodedPublicKey: String,
    private val billingUpdatesListener: BillingUpdatesListener
) : PurchasesUpdatedListener {

    /**
     * A lambda, so the token is rebuilt from the activity's package name on each call; for
     * example, package "a.b" gives "inapp:a.b:android.test.purchased".
     */
    var TEST_PURCHASE_TOKEN = { "inapp:${activity.packageName}:$TEST_SKU" }
    /**
     * Tokens already passed to consumeAsync; the set is created on first use and nothing here
     * removes entries.
     */
    private var tokensToBeConsumed: MutableSet<String>? = null

    internal var billingClient: BillingClient? = null
    private var isServiceConnected = false
    /**
     * Last setup response code; it is -1 until setup reports, and also -1 when setup delivers a
     * null result.
     */
    private var billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED

    companion object {
        const val TEST_SKU = "android.test.purchased"
        private const val TAG = "BillingManager"
        private const val BILLING_MANAGER_NOT_INITIALIZED = -1
    }

    /**
     * The client must be built first, because startServiceConnection does nothing while
     * billingClient is null.
     */
    init {
        initBillingClient(activity)
        Log.d(TAG, "Starting setup.")
        startServiceConnection(Runnable { billingUpdatesListener.onBillingClientSetupFinished() })
    }

    fun initiatePurchaseFlow(skuIdList: List<String>, billingType: BillingType) {
        initiatePurchaseFlow(skuIdList, null, billingType)
    }

    /**
     * SKU details for skuIdList are fetched first and the billing flow is launched from them;
     * oldSkus only appears in the log.
     */
    fun initiatePurchaseFlow(skuIdList: List<String>, oldSkus: ArrayList<String>?, billingType: BillingType) {
        val purchaseFlowRequest = Runnable {
            Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? ${oldSkus != null}")
            Log.d(TAG, "skuIdList $skuIdList")
            val params =
                SkuDetailsParams.newBuilder().setSkusList(skuIdList).setType(billingType.skuType)
            billingClient?.querySkuDetailsAsync(params.build(),
                SkuDetailsResponseListener { billingResult: BillingResult?, skuDetailsList: List<SkuDetails>? ->
                    if (skuDetailsList.isNullOrEmpty()) {
                        return@SkuDetailsResponseListener
                    }
                    val purchaseParams = BillingFlowParams.newBuilder()
                    skuDetailsList.forEach {
                        purchaseParams.setSkuDetails(it)
                    }
                    billingClient?.launchBillingFlow(activity, purchaseParams.build())
                })
        }
        executeServiceRequest(purchaseFlowRequest)
    }


    /**
     * The result reaches the caller only through billingUpdatesListener.onConsumeFinished, with
     * the token the library reports.
     */
    fun consumeAsync(purchaseToken: String) {
        val onConsumeListener =
            ConsumeResponseListener { billingResult, token ->
                Log.d(
                    TAG,
                    "billingResult = ${billingResult.responseCode} ${billingResult.debugMessage}, purchaseToken = $token "
                )
                billingUpdatesListener.onConsumeFinished(token, billingResult.responseCode)
            }

        // On the first call the set is created and the duplicate check is skipped, since nothing
        // can be recorded yet.
        if (tokensToBeConsumed == null) {
            tokensToBeConsumed = HashSet()
        } else if (tokensToBeConsumed!!.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...")
            return
        }
        // The token is recorded before the request runs, so it stays marked even if consumption
        // later fails.
        tokensToBeConsumed?.add(purchaseToken)
        Log.d(TAG, "tokensToBeConsumed = $tokensToBeConsumed")
        val consumeRequest = Runnable {
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build()
            billingClient?.consumeAsync(consumeParams, onConsumeListener)
        }
        executeServiceRequest(consumeRequest)
    }

    /**
     * Reports whether skuId appears among the purchases of the given type returned by
     * queryPurchases; with the default null listener the query produces no result.
     */
    fun queryPurchase(
        skuId: String,
        billingType: BillingType,
        skuDetailsResponseListener: QueryPurchasedListener? = null
    ) {
        val queryToExecute = Runnable {
            val purchasesResult =
                billingClient?.queryPurchases(billingType.skuType)
            // A null result, for example when billingClient is null, means no callback at all.
            if (purchasesResult != null) {
                val skuList = purchasesResult.purchasesList.map { it.sku }
                skuDetailsResponseListener?.onQueryPurchasedResponse(skuId, skuList.contains(skuId))
            }
        }

        executeServiceRequest(queryToExecute)
    }

    /**
     * A null result is ignored, and no listener method is called.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: List<Purchase>?) {
        if (billingResult == null) {
            return
        }
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                purchases.forEach { purchase ->
                    handlePurchase(purchase)
                    if (purchase.purchaseToken == TEST_PURCHASE_TOKEN()) {
                    } else {
                    }
                }
                // Only purchases whose signature verifies are forwarded; if one of three fails,
                // the listener receives two SKUs.
                val verifiedPurchases = purchases.filter { purchase ->
                    verifyValidSignature(purchase.originalJson, purchase.signature)
                }
                billingUpdatesListener.onPurchasesUpdated(verifiedPurchases.map { it.sku })
            }

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: $responseCode")
        }
    }

    /**
     * The connection ends only when the client is ready; otherwise the client reference is kept.
     */
    fun onDestroy() {
        billingClient?.let {
            if (it.isReady) {
                it.endConnection()
                billingClient = null
            }
        }
    }

    /**
     * Verifies the purchase and logs the outcome; it changes no state and informs no listener.
     */
    private fun handlePurchase(purchase: Purchase) {
        val signedData = purchase.originalJson
        val signature = purchase.signature

        if (!verifyValidSignature(signedData, signature)) {
            Log.i(TAG, "Got a purchase: $purchase; but signature is bad. Skipping...")
            return
        }

        Log.d(TAG, "Got a verified purchase: $purchase")
    }


    private fun initBillingClient(context: Context) {
        // This manager is registered as the purchase listener, so every flow result arrives in
        // onPurchasesUpdated.
        billingClient = BillingClient
            .newBuilder(context).setListener(this)
            .enablePendingPurchases()
            .build()
    }

    /**
     * executeOnSuccess runs only when setup returns OK; on any other code it is dropped and never
     * retried.
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                val responseCode = billingResult?.responseCode
                Log.d(TAG, "Setup finished. Response code: $responseCode")
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true
                    executeOnSuccess?.run()
                }
                // The code is recorded after executeOnSuccess has run, and a null result maps to
                // -1.
                billingClientResponseCode = responseCode ?: BILLING_MANAGER_NOT_INITIALIZED
            }

            override fun onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect before running
                // its request.
                isServiceConnected = false
            }
        })
    }


    /**
     * Nothing is queued: each request made while disconnected starts its own connection attempt
     * and runs only if that attempt succeeds.
     */
    private fun executeServiceRequest(runnable: Runnable) {
        if (isServiceConnected) {
            runnable.run()
        } else {
            startServiceConnection(runnable)
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     *
     *
     * Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     *
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // An IOException counts as an invalid signature, and any other exception propagates to the
        // caller.
        return try {
            Security.verifyPurchase(base64EncodedPublicKey, signedData, signature)
        } catch (e: IOException) {
            Log.e(TAG, "Got an exception trying to validate a purchase: $e")
            false
        }
    }

    /**
     * Callbacks through which the manager reports setup, purchases and consumption to its owner.
     */
    interface BillingUpdatesListener {
        fun onPurchasesUpdated(purchasesSku: List<String>)
        fun onBillingClientSetupFinished()
        fun onConsumeFinished(token: String, @BillingClient.BillingResponseCode result: Int)
    }


    /**
     * Receives the result of queryPurchase for the SKU that was asked about.
     */
    interface QueryPurchasedListener {
        fun onQueryPurchasedResponse(skuId: String, isPurchased: Boolean)
    }
}
