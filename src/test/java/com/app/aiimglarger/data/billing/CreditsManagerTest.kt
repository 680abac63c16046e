/*
 * Checks the credit counter of a fresh install: it starts at ten, each consume takes one, and
 * consuming at zero returns false without going below zero.
 */
package com.app.aiimglarger.data.billing

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreditsManagerTest {
    @Test fun newInstallGetsTenCreditsAndConsumingStopsAtZero() = runBlocking {
        val credits = CreditsManager(ApplicationProvider.getApplicationContext())
        assertEquals(10, credits.getCredits())
        assertTrue(credits.consumeCredit())
        assertEquals(9, credits.getCredits())
        // Nine more consumes take the count from 9 to 0, and each still reports true.
        repeat(9) { assertTrue(credits.consumeCredit()) }
        assertEquals(0, credits.getCredits())
        // At zero the consume fails and the count stays at 0 rather than dropping to -1.
        assertFalse(credits.consumeCredit())
        assertEquals(0, credits.getCredits())
    }
}
