/*
 * Maps each billing category to the SKU type string used in Play Billing queries.
 */
package com.velrifen.billingfeature

enum class BillingType(val skuType: String) {
    IN_APP("inapp"),
    SUBS("subs")
}
