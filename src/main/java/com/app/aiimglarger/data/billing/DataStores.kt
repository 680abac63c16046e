package com.app.aiimglarger.data.billing

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Credits balance, read and written by [CreditsManager]. */
val Context.creditsDataStore: DataStore<Preferences> by preferencesDataStore(name = "credits")

/** Review access flag, read and written by [ReviewAccessManager]. */
val Context.reviewAccessDataStore: DataStore<Preferences> by preferencesDataStore(name = "review_access")

/**
 * Private so every access goes through getPurchaseDataStore, which always uses the application
 * context. Each file name must have one DataStore per process.
 */
private val Context.purchaseStatusDataStore: DataStore<Preferences> by preferencesDataStore(name = "purchase_status")

/** Purchase status in its own file, read and written by [PurchaseManager]. */
fun getPurchaseDataStore(context: Context): DataStore<Preferences> = context.applicationContext.purchaseStatusDataStore
