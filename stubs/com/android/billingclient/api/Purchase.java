// Stand-in for the Play Billing library's Purchase: a purchase read from its JSON, with its signature.
package com.android.billingclient.api;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.parsedJson = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    /**
     * Reads only purchaseToken, unlike the library, which checks a token field first.
     */
    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    /** The purchases a queryPurchases call found. */
    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        /**
         * Holds only the list; the library's result also carries a response code.
         */
        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
