package com.app.aiimglarger.testing

import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper, advancing its clock, until [condition] holds (work on other threads gets
 * real time between steps); fails after [seconds] of looper time.
 */
fun awaitMain(seconds: Int = 30, message: String = "condition", condition: () -> Boolean) {
    repeat(seconds * 10) {
        if (condition()) return
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
    assertTrue("timed out waiting for $message", condition())
}
