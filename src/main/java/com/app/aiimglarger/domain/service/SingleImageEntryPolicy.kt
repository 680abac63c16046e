/*
 * Holds the resolved single-image entry rules; unless set otherwise, tapping offline targets the
 * default model and shows no prompt.
 */
package com.app.aiimglarger.domain.service

import com.app.aiimglarger.data.model.ModelType

data class SingleImageEntryPolicy(
    val defaultModelType: ModelType,
    val allowsOffline: Boolean,
    val reason: SingleImageEntryReason,
    val offlineEntryBehavior: SingleImageOfflineEntryBehavior,
    val offlineTapTargetModelType: ModelType = defaultModelType,
    val offlineTapPrompt: SingleImageOfflineEntryPrompt? = null
)
