/*
 * Keeps the app's paid-access state in the DataStore returned by getPurchaseDataStore and exposes
 * it as flows that read the stored flag, date and type. hasPurchase combines the stored flag with
 * the review-access flow, while actualPurchase ignores review access. When the class is built it
 * starts a one-time background copy of legacy Flutter SharedPreferences values, guarded by a
 * marker key. syncPurchaseStatus asks the billing manager for purchases and writes the result
 * through setPurchaseStatus. canSave combines the access check with the credit count.
 */
package com.app.aiimglarger.data.billing

import android.content.Context
import android.util.Log

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.android.billingclient.api.Purchase

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 购买状态管理器
 * 负责：
 * 1. 本地存储购买状态（使用单独的DataStore文件，隔离数据）
 * 2. 监听购买状态
 * 
 * 数据隔离说明：
 * - Flutter版本使用：FlutterSharedPreferences
 * - Android原生使用：独立的购买状态DataStore
 * 
 * @param context Android上下文
 * @param billingManager BillingManager实例
 * @param reviewAccessManager 上架审核权限管理器
 */
@Singleton
class PurchaseManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val billingManager: BillingManager,
    private val reviewAccessManager: ReviewAccessManager
) {
    
    companion object {
        private const val TAG = "PurchaseManager"
        
        // 购买状态存储键
        private val KEY_IS_PURCHASE = booleanPreferencesKey("isPro")
        /**
         * Holds the purchase time as a string; setPurchaseStatus writes epoch milliseconds via
         * toString, while migration copies the Flutter string unchanged.
         */
        private val KEY_PURCHASE_DATE = stringPreferencesKey("payDate")
        private val KEY_PURCHASE_TYPE = stringPreferencesKey("purchase_type")
        private val KEY_PURCHASE_PRODUCT_ID = stringPreferencesKey("proId")
        
        // 迁移完成标记
        private val KEY_MIGRATION_DONE = booleanPreferencesKey("migration_done")
    }
    
    /**
     * Every flow and edit below goes through this one store, so the migration marker and the
     * purchase keys share the same file.
     */
    private val dataStore = getPurchaseDataStore(context)
    
    /**
     * Only the init migration runs on this scope; Dispatchers.IO keeps the DataStore and
     * SharedPreferences reads off the thread that builds the singleton.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    
    /**
     * 真实购买状态（仅来自 Google Play）
     */
    private val actualPurchase: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[KEY_IS_PURCHASE] ?: false
    }

    /**
     * 购买状态（供 UI 使用，包含评审模式）
     */
    val hasPurchase: Flow<Boolean> = combine(
        actualPurchase,
        reviewAccessManager.hasBatchReviewAccess
    ) { actual, reviewMode ->
        actual || reviewMode
    }
    
    /**
     * 购买日期
     */
    val purchaseDate: Flow<String?> = dataStore.data.map { preferences ->
        preferences[KEY_PURCHASE_DATE]
    }
    
    /**
     * 购买类型（monthly/yearly/lifetime）
     */
    val purchaseType: Flow<String?> = dataStore.data.map { preferences ->
        preferences[KEY_PURCHASE_TYPE]
    }
    
    /**
     * 初始化：从Flutter SharedPreferences迁移数据到原生Android存储
     * 只执行一次
     */
    init {
        // The migration runs asynchronously, so a read right after construction can still see
        // false for a legacy buyer. The DataStore flows emit again once the edit is committed.
        scope.launch {
            migrateLegacyData()
        }
    }
    
    /**
     * 从Flutter SharedPreferences迁移数据
     * 迁移内容：购买状态（isPro、payDate、proId）
     */
    private suspend fun migrateLegacyData() {
        // Takes a single snapshot of the store, so the marker is checked once per construction,
        // not observed.
        val preferences = dataStore.data.first()
        val migrationDone = preferences[KEY_MIGRATION_DONE] ?: false
        // 如果已经迁移过，跳过
        if (migrationDone) {
            Log.d(TAG, "✅ 数据已迁移，跳过")
            return
        }
        try {
            // 读取Flutter SharedPreferences
            val flutterPrefs = context.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE
            )
            // 读取Flutter的购买状态数据
            val isPro = flutterPrefs.getBoolean("flutter.isPro", false)
            // getString gives null when the key is absent, which is how a missing legacy value is
            // detected below.
            val payDate = flutterPrefs.getString("flutter.payDate", null)
            val proId = flutterPrefs.getString("flutter.proId", null)
            // 如果有数据，迁移到原生DataStore
            if (isPro || payDate != null || proId != null) {
                dataStore.edit { settings ->
                    settings[KEY_IS_PURCHASE] = isPro
                    // Null values are skipped rather than written, so keys already present in the
                    // store are left as they are.
                    payDate?.let { settings[KEY_PURCHASE_DATE] = it }
                    proId?.let { settings[KEY_PURCHASE_PRODUCT_ID] = it }
                    // 标记迁移完成
                    settings[KEY_MIGRATION_DONE] = true
                }
                Log.d(TAG, "📦 成功迁移Flutter购买数据: isPro=$isPro, proId=$proId")
            } else {
                // 无数据需要迁移，但仍标记完成
                dataStore.edit { settings ->
                    settings[KEY_MIGRATION_DONE] = true
                }
                Log.d(TAG, "ℹ️ 无Flutter数据需要迁移")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ 数据迁移失败: ${e.message}", e)
            // 即使失败也标记完成，避免重复尝试
            dataStore.edit { settings ->
                settings[KEY_MIGRATION_DONE] = true
            }
        }
    }
    
    /**
     * 检查用户是否可以保存新图片
     * 条件：已购买 OR 有积分可消耗
     * 
     * @param creditsManager 积分管理器实例
     * @return true=可以保存，false=需要购买或充值积分
     */
    suspend fun canSave(creditsManager: CreditsManager): Boolean {
        // Short-circuits, so credits are only read when there is no access. Review access counts
        // as a purchase here.
        return hasPurchase() || creditsManager.getCredits() > 0
    }
    
    /**
     * 清除所有购买数据
     */
    suspend fun clearAllPurchaseData() {
        // This also removes the migration marker, so the next time the class is built the Flutter
        // values are read again and may be restored.
        dataStore.edit { preferences ->
            preferences.clear()
        }
        Log.d(TAG, "🗑️ 所有购买数据已清除")
    }
    
    /**
     * 检查是否有真实购买权限（不含评审模式）
     */
    suspend fun hasActualPurchase(): Boolean {
        // Reads the stored flag alone; unlike hasPurchase, review access does not make this true.
        return actualPurchase.first()
    }

    /**
     * 检查是否有功能访问权限（含评审模式，供UI逻辑使用）
     */
    suspend fun hasPurchase(): Boolean {
        return hasPurchase.first()
    }
    
    /**
     * 设置购买状态
     * 
     * @param isPurchased 是否已购买
     * @param productId 产品ID（可选）
     * @param purchaseType 购买类型 - monthly/yearly/lifetime（可选）
     * @param purchaseTimeMs 购买时间（毫秒时间戳，可选，不传则用当前时间）
     */
    suspend fun setPurchaseStatus(
        isPurchased: Boolean, 
        productId: String? = null,
        purchaseType: String? = null,
        purchaseTimeMs: Long? = null
    ) {
        // One edit block, so the flag and its details are committed together and observers never
        // see one without the other.
        dataStore.edit { preferences ->
            preferences[KEY_IS_PURCHASE] = isPurchased
            // With purchaseTimeMs null, the current time is stored. For example, 1700000000000 is
            // stored as the string "1700000000000".
            if (isPurchased) {
                // 使用传入的购买时间，否则用当前时间
                val timestamp = purchaseTimeMs ?: System.currentTimeMillis()
                preferences[KEY_PURCHASE_DATE] = timestamp.toString()
                // A null productId or purchaseType keeps whatever value was stored earlier,
                // because only the false branch removes these keys.
                if (productId != null) {
                    preferences[KEY_PURCHASE_PRODUCT_ID] = productId
                }
                if (purchaseType != null) {
                    preferences[KEY_PURCHASE_TYPE] = purchaseType
                }
                Log.d(TAG, "✅ 购买状态已设置: productId=$productId, type=$purchaseType")
            } else {
                // Clearing the details leaves KEY_MIGRATION_DONE in place, so no new migration is
                // triggered.
                preferences.remove(KEY_PURCHASE_DATE)
                preferences.remove(KEY_PURCHASE_PRODUCT_ID)
                preferences.remove(KEY_PURCHASE_TYPE)
                Log.d(TAG, "🗑️ 购买状态已清除")
            }
        }
    }
    
    /**
     * 从Google Play同步购买状态
     * 
     * ⚠️ 重要原则：防御性查询策略
     * - 查询成功返回订阅 → 更新状态
     * - 查询成功返回空 + lifetime本地记录 → 保留（lifetime不过期）
     * - 查询成功返回空 + 订阅本地记录 → 清除（已过期或取消）
     * - 查询失败（Billing未连接/超时/异常）→ 保留本地状态（避免误清）
     * 
     * @return 是否有活跃的购买
     */
    suspend fun syncPurchaseStatus(): Boolean {
        // Returns true only when a purchased item with one of the three listed products is found.
        // The lifetime and failed-query paths return false without clearing anything, so the
        // return value can differ from the stored flag.
        return try {
            // 如果 Billing 未连接，跳过同步，保留本地状态
            if (billingManager.connectionState.value != BillingConnectionState.CONNECTED) {
                Log.d(TAG, "⚠️ Billing未连接，跳过同步，保留本地状态")
                // Returns the combined flow, so review access alone makes this early exit return
                // true.
                return hasPurchase.first()
            }
            
            // 查询所有购买
            val purchases = billingManager.queryPurchases()
            
            // 检查是否有任何有效购买
            val hasActivePurchase = purchases.any { purchase ->
                purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                (purchase.products.contains("ie.subscription.monthly") ||
                 purchase.products.contains("aie.subscription.yearly") ||
                 purchase.products.contains("aie.subscription.lifetime"))
            }
            
            if (hasActivePurchase) {
                // 找到具体的购买信息（取第一个）
                val activePurchase = purchases.firstOrNull { 
                    // This picks the first purchased item, which need not be the one matched
                    // above. If it holds none of the three products, the type becomes "unknown"
                    // and its first product is stored.
                    it.purchaseState == Purchase.PurchaseState.PURCHASED 
                }
                if (activePurchase != null) {
                    // A purchase with an empty product list stores an empty product id.
                    val productId = activePurchase.products.firstOrNull() ?: ""
                    // 精确判断购买类型
                    val purchaseType = when {
                        // The checks run in this order, so a purchase listing several products
                        // takes the first type that matches.
                        activePurchase.products.contains("ie.subscription.monthly") -> "monthly"
                        activePurchase.products.contains("aie.subscription.yearly") -> "yearly"
                        activePurchase.products.contains("aie.subscription.lifetime") -> "lifetime"
                        else -> "unknown"
                    }
                    // Play Billing reports purchaseTime in epoch milliseconds, which fits the
                    // format setPurchaseStatus stores.
                    setPurchaseStatus(true, productId, purchaseType, activePurchase.purchaseTime)
                    Log.d(TAG, "✅ 购买状态已同步: $purchaseType, 购买时间: ${
                        java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                            .format(java.util.Date(activePurchase.purchaseTime))
                    }")
                }
                return true
            }
            
            // 查询返回空结果，需要根据情况决定是否清除
            // 防御性原则：默认不清除，只有明确知道订阅过期时才清除
            
            // 如果查询本身失败（非空结果），不应该清除状态
            if (!billingManager.lastQuerySucceeded) {
                // Reads the flag after queryPurchases returns, so it must describe that same call
                // for the empty result to be trusted.
                Log.w(TAG, "⚠️ 查询失败（非空结果），结果不可信，保留本地状态")
                return false
            }
            
            // 查询成功但返回空，检查本地记录的购买类型
            val currentPurchaseType = dataStore.data.first()[KEY_PURCHASE_TYPE]
            
            // Only a stored type of exactly "lifetime" is kept. A null type, as after a migration
            // that sets no type, falls through to the clearing call.
            if (currentPurchaseType == "lifetime") {
                // lifetime买断是永久的，查询返回空但不代表购买失效
                Log.w(TAG, "⚠️ Billing查询返回空，但本地记录为lifetime，保留状态（lifetime永不过期）")
                return false
            }
            
            // 其他类型（订阅）查询返回空，清除状态
            setPurchaseStatus(false)
            Log.d(TAG, "⚠️ 订阅无效或已过期，状态已清除")
            false
        } catch (e: Exception) {
            // Failures from queryPurchases or the write inside setPurchaseStatus end here, leaving
            // whatever was last committed.
            Log.e(TAG, "❌ 同步购买状态失败: ${e.message}", e)
            // 发生异常时不清除状态，保留本地记录
            false
        }
    }
}
