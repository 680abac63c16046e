/*
 * Tracks the processing state of an item, giving each state a display label and telling whether it
 * has ended.
 */
package com.app.aiimglarger.data.model

/**
 * Processing status of an item.
 */
enum class ProcessingStatus {
    WAITING,
    PROCESSING,
    SUCCESS,
    FAILED,
    CANCELLED;

    val displayText: String
        get() = when (this) {
            WAITING -> "Waiting"
            PROCESSING -> "Processing"
            SUCCESS -> "Succeed"
            FAILED -> "Failed"
            CANCELLED -> "Removed"
        }

    /**
     * Only WAITING and PROCESSING count as unfinished.
     */
    fun isFinished(): Boolean = this == SUCCESS || this == FAILED || this == CANCELLED
}
