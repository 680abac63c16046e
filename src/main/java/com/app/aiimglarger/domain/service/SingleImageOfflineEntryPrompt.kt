/*
 * Holds an already-localized message and two button labels for an online-switch dialog.
 */
package com.app.aiimglarger.domain.service

data class SingleImageOfflineEntryPrompt(
    val message: String,
    val primaryActionLabel: String,
    val secondaryActionLabel: String
)
