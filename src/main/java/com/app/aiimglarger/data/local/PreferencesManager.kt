/*
 * Keeps one app-wide flag in its own DataStore file and exposes it as a flow that reads false
 * until the flag is set.
 */
package com.app.aiimglarger.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one DataStore per file name, and a top-level declaration keeps that instance
 * shared for the whole process.
 */
private val Context.appPreferencesDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_preferences")

/**
 * App preferences: whether the history note (results are kept 6 hours) has been read.
 */
@Singleton
class PreferencesManager @Inject constructor(
    @ApplicationContext context: Context
) {
    private val dataStore = context.applicationContext.appPreferencesDataStore

    // Emits false while the key is absent, as on a fresh install, and emits again after each write
    // by setHistoryNoteSeen.
    val historyNoteSeen: Flow<Boolean> = dataStore.data.map { it[KEY_HISTORY_NOTE_SEEN] ?: false }

    // Only ever writes true; nothing in this class clears the flag again.
    suspend fun setHistoryNoteSeen() {
        dataStore.edit { it[KEY_HISTORY_NOTE_SEEN] = true }
    }

    private companion object {
        val KEY_HISTORY_NOTE_SEEN = booleanPreferencesKey("history_note_seen")
    }
}
