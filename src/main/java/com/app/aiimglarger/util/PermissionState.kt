/*
 * Holds one permission's grant and rationale flags, plus a callback that launches its request.
 */
package com.app.aiimglarger.util

data class PermissionState(
    val permission: String,
    val hasPermission: Boolean,
    val shouldShowRationale: Boolean,
    val launchPermissionRequest: () -> Unit
)
