/*
 * Keeps one persisted flag that grants batch review access. The flag can be read as a Flow or read
 * once, and it is set only when a matching code is entered; nothing here ever clears it.
 */
package com.app.aiimglarger.data.billing

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class ReviewAccessManager @Inject constructor(
    @ApplicationContext private val context: Context
) {

    private val dataStore = context.reviewAccessDataStore

    /**
     * Emits false until the key has been written, then follows each change to the stored flag.
     */
    val hasBatchReviewAccess: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[KEY_BATCH_REVIEW_ACCESS] ?: false
    }

    suspend fun hasBatchReviewAccess(): Boolean {
        // Takes the flow's current value once and stops collecting.
        return hasBatchReviewAccess.first()
    }

    // Grants batch access permanently when the entered code matches the review code.
    suspend fun unlockBatchReviewAccess(inputCode: String): Boolean {
        // Only surrounding whitespace is dropped; letter case must still match exactly.
        val normalizedCode = inputCode.trim()
        if (normalizedCode != REVIEW_CODE) return false

        dataStore.edit { preferences ->
            preferences[KEY_BATCH_REVIEW_ACCESS] = true
        }
        return true
    }

    companion object {
        private const val REVIEW_CODE = "IMG-BATCH-REVIEW-2026"
        private val KEY_BATCH_REVIEW_ACCESS = booleanPreferencesKey("batch_review_access")
    }
}
