/*
 * Verifies a purchase's signed data. The Base64 public key is decoded into an RSA key from its
 * X.509 encoding, then the Base64 signature is checked over the data's bytes with SHA1withRSA. A
 * key that cannot be built throws, while any kind of bad signature gives false.
 */
package com.velrifen.billingfeature

import android.text.TextUtils
import android.util.Base64
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's signature against the app's public key.
 */
object Security {
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the Base64
     * X.509 key. Throws IOException for a key that doesn't decode.
     */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // An empty key returns false here without reaching generatePublicKey, so it never raises
        // the IOException.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false
        }
        return verify(generatePublicKey(base64PublicKey), signedData, signature)
    }

    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // Every Java platform must provide RSA, so a missing algorithm is treated as a broken
            // runtime rather than as bad input.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid key specification: $e")
        } catch (e: IllegalArgumentException) {
            throw IOException("Key is not Base64: $e")
        }
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        // A signature that is not valid Base64 gives false instead of an exception.
        val signatureBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        return try {
            val verifier = Signature.getInstance(SIGNATURE_ALGORITHM)
            verifier.initVerify(publicKey)
            // Kotlin's toByteArray encodes in UTF-8, so the data is verified as UTF-8 bytes.
            verifier.update(signedData.toByteArray())
            verifier.verify(signatureBytes)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            // A key that does not suit the algorithm, or a malformed signature, counts as not
            // verified.
            false
        } catch (e: SignatureException) {
            false
        }
    }
}
