package com.app.aiimglarger.domain.service

/** What a tap on offline enlarge does. */
enum class SingleImageOfflineEntryBehavior {
    /** Offline cannot run here: the prompt offers online instead. */
    REQUIRE_ONLINE,
    /** Offline may run, but the prompt recommends online first. */
    SHOW_ONLINE_RECOMMENDATION,
    /**
     * No prompt: the tap opens offline enlarge.
     */
    ENTER_OFFLINE_DIRECTLY
}
