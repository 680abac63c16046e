package com.app.aiimglarger.testing

import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper, advancing its clock, until [condition] holds, giving work on other
 * threads real time between steps; fails after [seconds] of real time.
 */
fun awaitMain(seconds: Int = 60, message: String = "condition", condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < deadline) {
        if (condition()) return
        // Advancing the clock 100 ms runs delayed main-thread posts. The sleep gives background
        // threads real time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
    // One last check after the deadline, so a condition met during the final step still passes.
    assertTrue("timed out waiting for $message", condition())
}
