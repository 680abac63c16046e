/*
 * Keeps a non-negative credit balance as a string in a preferences DataStore, with a flag
 * recording that the starting grant was written. Reads go through the credits Flow or getCredits,
 * both of which fall back to INITIAL_CREDITS when the value is missing or unparsable. Writes run
 * inside dataStore.edit, so each read-modify-write commits as one transaction. getCredits writes
 * the starting grant on its first call, and canSave uses it for users who have not purchased.
 */
package com.app.aiimglarger.data.billing

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class CreditsManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "CreditsManager"
        
        private val KEY_CREDITS = stringPreferencesKey("Credits_v2")
        private val KEY_CREDITS_INITIALIZED = booleanPreferencesKey("CreditsInitialized_v2")
        
        private const val INITIAL_CREDITS = 10 // 初始赠送10个credits
    }
    
    private val dataStore = context.creditsDataStore
    
    /**
     * 获取当前credits数量
     */
    val credits: Flow<Int> = dataStore.data.map { preferences ->
        val creditsStr = preferences[KEY_CREDITS] ?: ""
        // Nothing is written here. An empty or unparsable value emits 10 and a negative one emits
        // 0; for example "abc" gives 10 and "-3" gives 0.
        when {
            creditsStr.isEmpty() -> INITIAL_CREDITS
            else -> creditsStr.toIntOrNull()?.coerceAtLeast(0) ?: INITIAL_CREDITS
        }
    }
    
    /**
     * 首次启动时初始化credits
     */
    private suspend fun initializeCredits() {
        dataStore.edit { prefs ->
            val isInitialized = prefs[KEY_CREDITS_INITIALIZED] ?: false
            
            // Re-checking the flag inside the transaction means a repeated call leaves the balance
            // alone, even after it has been spent down to 0.
            if (!isInitialized) {
                prefs[KEY_CREDITS] = INITIAL_CREDITS.toString()
                prefs[KEY_CREDITS_INITIALIZED] = true
                Log.d(TAG, "🎁 首次启动，初始化credits: $INITIAL_CREDITS")
            }
        }
    }
    
    /**
     * 添加credits
     */
    suspend fun addCredits(amount: Int) {
        if (amount <= 0) return
        
        dataStore.edit { prefs ->
            val current = prefs[KEY_CREDITS]?.toIntOrNull()?.coerceAtLeast(0) ?: INITIAL_CREDITS
            val newValue = current + amount
            prefs[KEY_CREDITS] = newValue.toString()
            Log.d(TAG, "➕ 增加${amount}个credits，当前: $newValue")
        }
    }
    
    /**
     * 消耗1个credit
     * 返回值：true=成功消耗, false=Credits不足
     */
    suspend fun consumeCredit(): Boolean {
        // Set inside the edit block, so the returned value matches the decision that was
        // committed.
        var success = false

        dataStore.edit { prefs ->
            val current = prefs[KEY_CREDITS]?.toIntOrNull()?.coerceAtLeast(0) ?: INITIAL_CREDITS

            // A stored "1" becomes "0" and the call returns true; the next call reads 0 and
            // returns false without writing.
            if (current > 0) {
                val newValue = current - 1
                prefs[KEY_CREDITS] = newValue.toString()
                success = true
                Log.d(TAG, "💸 消耗1个credit，剩余: $newValue")
            } else {
                success = false
                Log.w(TAG, "⚠️ Credits不足，无法扣除")
            }
        }

        return success
    }
    
    /**
     * 获取当前credits数量
     */
    suspend fun getCredits(): Int {
        val preferences = dataStore.data.first()
        val creditsStr = preferences[KEY_CREDITS]
        val isInitialized = preferences[KEY_CREDITS_INITIALIZED] ?: false

        return when {
            // Only the fresh state, with no value and no flag, starts initialization; the 10
            // returned equals what initializeCredits stores.
            creditsStr.isNullOrEmpty() && !isInitialized -> {
                // 首次获取，自动初始化
                initializeCredits()
                INITIAL_CREDITS
            }
            // An empty string with the flag set ends up here: toInt throws and the result is 10.
            creditsStr != null -> {
                // 防御性检查，避免数据损坏导致崩溃
                try {
                    creditsStr.toInt().coerceAtLeast(0)
                } catch (e: Exception) {
                    Log.e(TAG, "Credits数据解析失败，返回初始值", e)
                    INITIAL_CREDITS
                }
            }
            else -> INITIAL_CREDITS
        }
    }
    
    /**
     * 直接设置credits
     */
    suspend fun setCredits(amount: Int) {
        // A negative input such as -4 is stored as "0"; setting the flag stops getCredits from
        // granting the starting credits again.
        val safeAmount = amount.coerceAtLeast(0)
        dataStore.edit { prefs ->
            prefs[KEY_CREDITS] = safeAmount.toString()
            prefs[KEY_CREDITS_INITIALIZED] = true
            Log.d(TAG, "📝 设置credits: $safeAmount")
        }
    }
    
    /**
     * 检查是否可以保存
     */
    suspend fun canSave(isPurchased: Boolean): Boolean {
        // Purchased users skip the balance read, so no initialization happens for them; this check
        // never consumes a credit.
        if (isPurchased) return true  // 已购买用户，允许保存
        
        val currentCredits = getCredits()
        return currentCredits > 0
    }
    
    /**
     * 重置credits到初始值
     */
    suspend fun resetCredits() {
        dataStore.edit { prefs ->
            prefs[KEY_CREDITS] = INITIAL_CREDITS.toString()
            prefs[KEY_CREDITS_INITIALIZED] = true
            Log.d(TAG, "🔄 重置credits到初始值: $INITIAL_CREDITS")
        }
    }
    
    /**
     * 清除所有数据
     */
    suspend fun clearAllData() {
        dataStore.edit { prefs ->
            prefs.clear()
            Log.d(TAG, "🗑️ 所有credits数据已清除")
        }
    }
}
