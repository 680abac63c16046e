package com.app.aiimglarger.data.billing

/**
 * Connection state of the Play Billing client held by [BillingManager].
 */
enum class BillingConnectionState {
    /**
     * AppInitializer waits only for CONNECTED, so this state and CONNECTING both keep it waiting.
     */
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
