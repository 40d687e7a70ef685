/*
 * Robolectric tests of purchase checks in the billing feature. Security.verifyPurchase is given
 * JSON signed here with a new 1024-bit RSA key, whose public half is Base64-encoded with NO_WRAP.
 * BillingManager is driven with a test purchase to show that only a purchase that verifies reaches
 * its listener.
 */
package com.velrifen.FunnyTunes

import android.app.Activity
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.velrifen.FunnyTunes.Host.idle
import com.velrifen.billingfeature.BillingManager
import com.velrifen.billingfeature.BillingType
import com.velrifen.billingfeature.Security
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class PurchaseRulesTest {

    private val keys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
    private val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
    /**
     * The purchase JSON for the premium SKU. sign covers these exact bytes, so any change to the
     * string breaks the signature.
     */
    private val json = "{\"productId\":\"${Constants.SKU_PREMIUM}\",\"purchaseToken\":\"token\"}"

    /**
     * Signs the bytes of data with SHA1withRSA and returns the result as Base64 with no line
     * breaks; with lets a test sign with another key pair.
     */
    private fun sign(data: String, with: KeyPair = keys): String {
        val signer = Signature.getInstance("SHA1withRSA")
        signer.initSign(with.private)
        signer.update(data.toByteArray())
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP)
    }

    @Test
    fun signaturesAreCheckedAgainstTheKey() {
        assertTrue(Security.verifyPurchase(publicKey, json, sign(json)))
        // Rejected cases: changed data, another key's signature, an empty key, an empty signature
        // and a signature that is not Base64.
        assertFalse(Security.verifyPurchase(publicKey, json.replace("token", "other"), sign(json)))
        val otherKeys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        assertFalse(Security.verifyPurchase(publicKey, json, sign(json, otherKeys)))
        assertFalse(Security.verifyPurchase("", json, sign(json)))
        assertFalse(Security.verifyPurchase(publicKey, json, ""))
        assertFalse(Security.verifyPurchase(publicKey, json, "not base64 !"))
        // A non-empty key that does not decode to a public key must throw IOException and not
        // return false.
        try {
            Security.verifyPurchase("bm90IGEga2V5", json, sign(json))
            throw AssertionError("a key that doesn't decode")
        } catch (expected: IOException) {
        }
    }

    /**
     * Runs one purchase in a reset process. The manager connects on a plain activity, a test
     * purchase is queued, and the premium flow starts. Returns the SKUs that the listener
     * received.
     */
    private fun buy(signature: String): List<String> {
        Host.freshProcess()
        val bought = mutableListOf<String>()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = BillingManager(activity, publicKey, object : BillingManager.BillingUpdatesListener {
            override fun onPurchasesUpdated(purchasesSku: List<String>) { bought += purchasesSku }
            override fun onBillingClientSetupFinished() {}
            override fun onConsumeFinished(token: String, result: Int) {}
        })
        // Lets the client setup finish before the purchase is queued and the flow starts.
        idle()
        BillingClient.setTestPurchase(Purchase(json, signature))
        manager.initiatePurchaseFlow(listOf(Constants.SKU_PREMIUM), BillingType.IN_APP)
        idle()
        return bought
    }

    @Test
    fun onlyVerifiedPurchasesAreHandedOn() {
        assertEquals(listOf(Constants.SKU_PREMIUM), buy(sign(json)))
        // A signature over other data ({}) yields no SKUs.
        assertEquals(emptyList<String>(), buy(sign("{}")))
    }
}
