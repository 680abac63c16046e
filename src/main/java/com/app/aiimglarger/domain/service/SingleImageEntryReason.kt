package com.app.aiimglarger.domain.service

/** Why a device gets its single-image entry policy. */
enum class SingleImageEntryReason {
    VERY_LOW_RAM_DEVICE,
    OFFLINE_UNSUPPORTED_DEVICE,
    DEFAULT_ONLINE_RISK_DEVICE,
    OFFLINE_AVAILABLE
}
