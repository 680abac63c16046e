/*
 * Sealed result of one purchase or restore flow: the objects mark steps that carry no data, while
 * Success, Restored and Error carry the purchase, the restored purchases or a message.
 */
package com.app.aiimglarger.data.billing

import com.android.billingclient.api.Purchase

/**
 * State of the current purchase or restore flow in [BillingManager].
 */
sealed class PurchaseState {
    object Idle : PurchaseState()
    object Loading : PurchaseState()
    object Pending : PurchaseState()
    object Cancelled : PurchaseState()
    object AlreadyOwned : PurchaseState()
    data class Success(val purchase: Purchase) : PurchaseState()
    data class Restored(val purchases: List<Purchase>) : PurchaseState()
    data class Error(val message: String) : PurchaseState()
}
