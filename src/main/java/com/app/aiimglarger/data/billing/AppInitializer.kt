package com.app.aiimglarger.data.billing

import android.util.Log
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * What the app runs once at start: sets up the credits of a new install and, once the billing
 * connection that [BillingManager] opens is up, syncs the stored purchase status with Google Play.
 */
class AppInitializer @Inject constructor(
    private val billingManager: BillingManager,
    private val purchaseManager: PurchaseManager,
    private val creditsManager: CreditsManager
) {
    /**
     * A SupervisorJob keeps the scope usable when one launched job fails, so later calls still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Returns at once and the work runs on the IO dispatcher. Each call launches a new job.
     */
    fun initialize() {
        scope.launch {
            val credits = creditsManager.getCredits()
            Log.d(TAG, "credits: $credits")
            // Without a connection the sync keeps the stored status, so a missing store is not fatal.
            withTimeoutOrNull(CONNECT_WAIT_MS) {
                billingManager.connectionState.first { it == BillingConnectionState.CONNECTED }
            }
            // Runs both when the wait ended connected and when it gave up after the timeout.
            val hasPurchase = purchaseManager.syncPurchaseStatus()
            Log.d(TAG, "purchase status synced: $hasPurchase")
        }
    }

    private companion object {
        const val TAG = "AppInitializer"
        /**
         * 10 000 ms (10 s) is the longest start-up wait for the billing connection before syncing
         * anyway.
         */
        const val CONNECT_WAIT_MS = 10_000L
    }
}
