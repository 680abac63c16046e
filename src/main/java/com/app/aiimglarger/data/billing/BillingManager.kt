/*
 * Wraps the Google Play Billing client as an app-wide singleton that connects when created, loads
 * three fixed products, launches purchases and acknowledges or restores existing ones. Connection,
 * product list and purchase progress are published through StateFlows that only this class writes
 * and the UI observes. A successful connection runs loadProducts and then queryPurchases on the
 * class's IO scope, and a lost connection is retried after two seconds. Purchase results arrive
 * asynchronously in onPurchasesUpdated, which hands each purchase to handlePurchase for
 * acknowledgement. lastQuerySucceeded lets callers tell an empty purchase list from a failed query
 * before they touch locally stored entitlements.
 */
package com.app.aiimglarger.data.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.app.aiimglarger.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Google Play Billing管理器
 * 
 * 功能：
 * - 连接Google Play Billing服务
 * - 查询产品信息
 * - 处理购买流程
 * - 确认购买
 * - 恢复购买
 */
@Singleton
class BillingManager @Inject constructor(
    @ApplicationContext private val context: Context
) : PurchasesUpdatedListener {

    companion object {
        private const val TAG = "BillingManager"
        
        // 产品ID定义
        const val MONTHLY_SUBSCRIPTION = "ie.subscription.monthly"  // 月度订阅
        /**
         * The subscription IDs are queried as SUBS and the lifetime ID as INAPP in loadProducts.
         * hasActivePurchase matches purchase.products against all three, so each ID must equal the
         * Play product ID character for character.
         */
        const val YEARLY_SUBSCRIPTION = "aie.subscription.yearly"   // 年度订阅
        const val LIFETIME_PURCHASE = "aie.subscription.lifetime"  // 终身一次性购买
    }

    // Billing Client实例
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .build()

    // 连接状态
    private val _connectionState = MutableStateFlow(BillingConnectionState.DISCONNECTED)
    /**
     * Set to CONNECTING just before startConnection, then to CONNECTED or DISCONNECTED by the
     * setup callbacks. endConnection does not update it.
     */
    val connectionState: StateFlow<BillingConnectionState> = _connectionState.asStateFlow()

    // 产品列表
    private val _products = MutableStateFlow<List<ProductDetails>>(emptyList())
    /**
     * Replaced as a whole by loadProducts, in the order monthly, yearly, lifetime. It stays empty
     * until a connection succeeds and keeps its previous value if loading throws.
     */
    val products: StateFlow<List<ProductDetails>> = _products.asStateFlow()

    // 购买状态
    private val _purchaseState = MutableStateFlow<PurchaseState>(PurchaseState.Idle)
    /**
     * Written both by UI-driven calls (launchPurchaseFlow, restorePurchases, resetPurchaseState)
     * and by Play callbacks handled on the IO scope, so the last writer wins. Observers should
     * call resetPurchaseState after they consume a terminal state.
     */
    val purchaseState: StateFlow<PurchaseState> = _purchaseState.asStateFlow()
    
    // 单例作用域的协程scope，不随组件销毁
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * 标记最近一次 queryPurchases 是否成功；
     * 失败时为 false（上次结果不可信，不应据此“撤销”/清除本地权益）。
     */
    @Volatile
    var lastQuerySucceeded = false
        /**
         * queryPurchases writes this on every return path. It becomes false when the client is not
         * ready, when both product-type queries fail, or on an exception, and true when at least
         * one query returns OK.
         */
        private set

    init {
        connectToBillingService()
        // startConnection only starts setup asynchronously, so this assignment runs before any
        // query has finished. The flag therefore reads true until the first queryPurchases call
        // overwrites it.
        lastQuerySucceeded = true
    }

    /**
     * 连接到Billing服务
     */
    private fun connectToBillingService() {
        // If the client is already ready, only the state flow is corrected and startConnection is
        // not called again.
        if (billingClient.isReady) {
            Log.d(TAG, "✅ Billing client已连接")
            _connectionState.value = BillingConnectionState.CONNECTED
            return
        }

        _connectionState.value = BillingConnectionState.CONNECTING

        // A failed setup leaves the state DISCONNECTED with no retry scheduled. Only
        // onBillingServiceDisconnected schedules a new attempt.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "✅ Billing服务连接成功")
                    _connectionState.value = BillingConnectionState.CONNECTED
                    // ✅ 连接成功后立即加载产品和查询购买
                    scope.launch {
                        // Both calls run in one coroutine, so purchases are queried only after
                        // loadProducts returns, and the setup callback itself is not blocked.
                        loadProducts()
                        queryPurchases()
                    }
                } else {
                    Log.e(
                        TAG,
                        "❌ Billing服务连接失败: ${billingResult.debugMessage}"
                    )
                    _connectionState.value = BillingConnectionState.DISCONNECTED
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "⚠️ Billing服务断开连接，尝试重连...")
                _connectionState.value = BillingConnectionState.DISCONNECTED
                
                // 2秒后尝试重连
                scope.launch {
                    // A fixed 2 s pause separates the attempts. Each further disconnect repeats
                    // this cycle with no limit, while a setup that finishes with an error ends it.
                    delay(2000)
                    connectToBillingService()
                }
            }
        })
    }

    /**
     * 加载产品列表
     */
    suspend fun loadProducts(): Unit = withContext(Dispatchers.IO) {
        // Returns without writing _products, so the previous list (empty at start) stays
        // published.
        if (!billingClient.isReady) {
            Log.e(TAG, "❌ Billing client未连接")
            return@withContext
        }

        try {
            // 订阅产品
            val subscriptionProducts = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(MONTHLY_SUBSCRIPTION)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(YEARLY_SUBSCRIPTION)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )

            // 一次性购买产品（终身版）
            val inappProducts = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(LIFETIME_PURCHASE)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )

            val allProductDetails = mutableListOf<ProductDetails>()

            // 查询订阅产品
            val subscriptionParams = QueryProductDetailsParams.newBuilder()
                .setProductList(subscriptionProducts)
                .build()

            // Each query carries a single product type. If one query fails, it is logged and the
            // other query's results are still kept, so the list can end up holding only the
            // subscriptions or only the lifetime item.
            val subscriptionResult = billingClient.queryProductDetails(subscriptionParams)
            if (subscriptionResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                subscriptionResult.productDetailsList?.let {
                    allProductDetails.addAll(it)
                }
                Log.d(TAG, "✅ 查询到${subscriptionResult.productDetailsList?.size ?: 0}个订阅产品")
            } else {
                Log.e(TAG, "❌ 查询订阅产品失败: ${subscriptionResult.billingResult.debugMessage}")
            }

            // 查询一次性购买产品
            val inappParams = QueryProductDetailsParams.newBuilder()
                .setProductList(inappProducts)
                .build()

            val inappResult = billingClient.queryProductDetails(inappParams)
            if (inappResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                inappResult.productDetailsList?.let {
                    allProductDetails.addAll(it)
                }
                Log.d(TAG, "✅ 查询到${inappResult.productDetailsList?.size ?: 0}个一次性购买产品")
            } else {
                Log.e(TAG, "❌ 查询一次性购买产品失败: ${inappResult.billingResult.debugMessage}")
            }

            // 排序：订阅（月/年）优先于一次性（终身）
            val sortedProducts = allProductDetails.sortedBy { product ->
                when (product.productId) {
                    // Unknown IDs get rank 3, and sortedBy is stable. For example, results
                    // arriving as [lifetime, yearly, monthly] are published as [monthly, yearly,
                    // lifetime].
                    MONTHLY_SUBSCRIPTION -> 0
                    YEARLY_SUBSCRIPTION -> 1
                    LIFETIME_PURCHASE -> 2
                    else -> 3
                }
            }
            // Published even when both queries failed, in which case the list becomes empty.
            _products.value = sortedProducts
            Log.d(TAG, "✅ 加载了${sortedProducts.size}个产品")

        } catch (e: Exception) {
            // Any exception is only logged, so _products keeps whatever value it had before this
            // call.
            Log.e(TAG, "❌ 加载产品失败: ${e.message}", e)
        }
    }

    /**
     * 启动购买流程
     */
    suspend fun launchPurchaseFlow(
        activity: Activity,
        productDetails: ProductDetails
    ): Boolean = suspendCancellableCoroutine { continuation ->
        if (!billingClient.isReady) {
            Log.e(TAG, "❌ Billing client未连接")
            _purchaseState.value =
                PurchaseState.Error(context.getString(R.string.billing_error_service_not_connected))
            // When the client is not ready, the Error state is set and false is returned at once.
            // No reconnect is attempted here.
            continuation.resume(false)
            return@suspendCancellableCoroutine
        }

        // Loading stays set until onPurchasesUpdated reports an outcome. A true return from this
        // method only means the Play purchase screen was launched, not that anything was bought.
        _purchaseState.value = PurchaseState.Loading

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .apply {
                    // 如果是订阅，需要设置offer token
                    if (productDetails.productType == BillingClient.ProductType.SUBS) {
                        // For subscriptions, only the first entry of subscriptionOfferDetails is
                        // used. If that list is null or empty, no token is set. INAPP products
                        // skip this block entirely.
                        productDetails.subscriptionOfferDetails?.firstOrNull()?.let {
                            setOfferToken(it.offerToken)
                        }
                    }
                }
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // Runs synchronously on the caller's thread inside the suspendCancellableCoroutine block,
        // using the Activity passed in to host the Play screen.
        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)

        // The continuation is resumed exactly once on each branch. Non-OK codes are turned into
        // user-facing text by localizeBillingError.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "❌ 启动购买流程失败: ${billingResult.debugMessage}")
            _purchaseState.value =
                PurchaseState.Error(localizeBillingError(billingResult))
            continuation.resume(false)
        } else {
            Log.d(TAG, "✅ 购买流程已启动")
            continuation.resume(true)
        }
    }

    /**
     * 处理购买结果回调
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // This class is registered as the client's listener when billingClient is built, so the
        // outcome of every launchBillingFlow call arrives here.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Each purchase gets its own coroutine, so several purchases are handled
                // concurrently and the last one to finish sets purchaseState. With OK and a null
                // list nothing is launched, and purchaseState keeps its earlier value (Loading
                // after a launch).
                purchases?.forEach { purchase ->
                    scope.launch {
                        handlePurchase(purchase)
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Log.d(TAG, "⚠️ 用户取消购买")
                _purchaseState.value = PurchaseState.Cancelled
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d(TAG, "⚠️ 已经拥有该产品")
                _purchaseState.value = PurchaseState.AlreadyOwned
                // 重新查询购买状态
                scope.launch {
                    // The refresh lets queryPurchases acknowledge an owned but unacknowledged item
                    // and update lastQuerySucceeded. The list it returns is discarded here.
                    queryPurchases()
                }
            }
            else -> {
                Log.e(TAG, "❌ 购买失败: ${billingResult.debugMessage}")
                _purchaseState.value =
                    PurchaseState.Error(localizeBillingError(billingResult))
            }
        }
    }

    /**
     * 处理单个购买
     * 
     * 关键逻辑：
     * 1. 检查购买状态
     * 2. 如果是PENDING（待处理），标记为待处理
     * 3. 如果是PURCHASED（已购买），确认购买
     */
    private suspend fun handlePurchase(purchase: Purchase) = withContext(Dispatchers.IO) {
        // Success is set after the acknowledgement attempts end, whether or not they succeeded,
        // because acknowledgePurchase reports failure only through the log.
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // 验证并确认购买
                if (!purchase.isAcknowledged) {
                    acknowledgePurchase(purchase)
                }
                
                _purchaseState.value = PurchaseState.Success(purchase)
                Log.d(TAG, "🎉 购买成功: ${purchase.products}")
            }
            
            // Pending purchases can occur for the lifetime item because pending one-time purchases
            // are enabled on the client. They are not acknowledged here; a later queryPurchases
            // acknowledges them once Play reports them as PURCHASED.
            Purchase.PurchaseState.PENDING -> {
                Log.d(TAG, "⏳ 购买待处理")
                _purchaseState.value = PurchaseState.Pending
            }
            
            else -> {
                // 其他状态不处理
            }
        }
    }

    /**
     * 确认购买
     */
    private suspend fun acknowledgePurchase(purchase: Purchase): Unit = withContext(Dispatchers.IO) {
        // The same params object, keyed only by the purchase token, is reused for every attempt.
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // 添加重试机制
        repeat(3) { attempt ->
            try {
                val result = billingClient.acknowledgePurchase(acknowledgePurchaseParams)
                
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "✅ 购买已确认 (attempt ${attempt + 1}): ${purchase.products}")
                    // This label returns from the whole withContext block, so the repeat loop ends
                    // at the first OK.
                    return@withContext
                } else {
                    Log.e(TAG, "❌ 确认购买失败 (attempt ${attempt + 1}): ${result.debugMessage}")
                    
                    // The back-off is 2000 ms × (attempt + 1): 2 s after the first failure, 4 s
                    // after the second, and no wait after the third. That adds up to about 6 s of
                    // waiting plus the call times.
                    if (attempt < 2) {
                        // 等待后重试
                        kotlinx.coroutines.delay(2000L * (attempt + 1))
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ 确认购买异常 (attempt ${attempt + 1}): ${e.message}", e)
                
                if (attempt < 2) {
                    kotlinx.coroutines.delay(2000L * (attempt + 1))
                }
            }
        }

        // Reached only after three failed attempts, and nothing is thrown. The next queryPurchases
        // picks the purchase up again, because it acknowledges every PURCHASED item that is still
        // unacknowledged.
        Log.e(TAG, "❌ 购买确认最终失败，将在下次启动重试: ${purchase.products}")
    }

    /**
     * 查询现有购买
     * 
     * 注意：
     * - 连续订阅（subs）和一次性购买（inapp / 买断如终身版）中已购买但未确认的购买都会被确认。
     */
    suspend fun queryPurchases(): List<Purchase> = withContext(Dispatchers.IO) {
        // Every early exit returns an empty list. Callers must read that list together with
        // lastQuerySucceeded to tell "nothing owned" from "query failed".
        if (!billingClient.isReady) {
            Log.e(TAG, "❌ Billing client未连接")
            lastQuerySucceeded = false
            return@withContext emptyList<Purchase>()
        }

        val allPurchases = mutableListOf<Purchase>()

        try {
            // 查询订阅
            val subsParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()

            // The SUBS and INAPP queries are independent of each other. If one fails, the other's
            // purchases are still collected.
            val subsResult = billingClient.queryPurchasesAsync(subsParams)
            var subsQueryOk = false
            if (subsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                allPurchases.addAll(subsResult.purchasesList)
                Log.d(
                    TAG,
                    "✅ 查询到${subsResult.purchasesList.size}个订阅"
                )
                subsQueryOk = true
            } else {
                Log.e(
                    TAG,
                    "❌ 查询订阅失败: ${subsResult.billingResult.debugMessage}"
                )
            }

            // 查询一次性购买
            val inappParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

            val inappResult = billingClient.queryPurchasesAsync(inappParams)
            var inappQueryOk = false
            if (inappResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                allPurchases.addAll(inappResult.purchasesList)
                Log.d(
                    TAG,
                    "✅ 查询到${inappResult.purchasesList.size}个一次性购买"
                )
                inappQueryOk = true
            } else {
                Log.e(
                    TAG,
                    "❌ 查询一次性购买失败: ${inappResult.billingResult.debugMessage}"
                )
            }

            // 订阅与 inapp（终身买断）均查询失败：结果不可信，标记为本次查询失败，不清除本地状态。
            if (!subsQueryOk && !inappQueryOk) {
                Log.e(
                    TAG,
                    "❌ 订阅和一次性购买查询全部失败，结果不可信，不清除本地状态"
                )
                lastQuerySucceeded = false
                return@withContext emptyList<Purchase>()
            }

            // One OK query is enough to count as success. For example, if subs fails and inapp
            // returns one lifetime purchase, the flag becomes true and the result is a one-item
            // list, even though active subscriptions could not be seen.
            lastQuerySucceeded = true
            Log.d(
                TAG,
                "✅ 查询到${allPurchases.size}个已购买产品 (subs=$subsQueryOk, inapp=$inappQueryOk)"
            )

            // 确认所有已购买但尚未确认的购买（subs 与 inapp 均需 acknowledge）
            allPurchases.forEach { purchase ->
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                    // Acknowledgements run one after another inside this call, so each
                    // unacknowledged purchase can delay the return by up to the retry back-off.
                    // PENDING purchases are not filtered out of the returned list.
                    acknowledgePurchase(purchase)
                }
            }

            return@withContext allPurchases

        } catch (e: Exception) {
            Log.e(TAG, "❌ 查询购买失败: ${e.message}", e)
            lastQuerySucceeded = false
            return@withContext emptyList<Purchase>()
        }
    }

    /**
     * 是否拥有任何有效的购买（月度/年度订阅或终身买断）
     */
    suspend fun hasActivePurchase(): Boolean = withContext(Dispatchers.IO) {
        // Delegates to queryPurchases, so this call also acknowledges purchased items and
        // overwrites lastQuerySucceeded. A failed query yields false, which looks the same as
        // "nothing owned" unless the caller checks lastQuerySucceeded afterwards.
        val purchases = queryPurchases()
        // A purchase counts only if it is PURCHASED and lists one of the three known IDs. PENDING
        // purchases and any other product IDs are ignored.
        purchases.any { purchase ->
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                (purchase.products.contains(MONTHLY_SUBSCRIPTION) ||
                    purchase.products.contains(YEARLY_SUBSCRIPTION) ||
                    purchase.products.contains(LIFETIME_PURCHASE))
        }
    }

    /**
     * 恢复购买
     * 
     * 用于：
     * - 用户卸载重装后恢复购买状态
     * - 换设备后恢复购买状态
     */
    suspend fun restorePurchases(): Boolean = withContext(Dispatchers.IO) {
        try {
            // 1. 检查连接状态
            if (!billingClient.isReady) {
                connectToBillingService()
                
                // 等待连接建立（最多6秒）
                var waitCount = 0
                // Polls isReady every 500 ms for at most 12 rounds, which is about 6 s in total.
                while (!billingClient.isReady && waitCount < 12) {
                    kotlinx.coroutines.delay(500)
                    waitCount++
                }
            }

            // Checked again because the wait loop can stop on its round limit without a connection
            // having been made.
            if (!billingClient.isReady) {
                _purchaseState.value = PurchaseState.Error(
                    context.getString(R.string.billing_error_service_unavailable)
                )
                Log.w(TAG, "⚠️ 恢复购买时Billing仍未连接")
                return@withContext false
            }
            
            // 2. 查询购买记录
            val purchases = queryPurchases()

            // 查询失败：购买记录不可信，不清除本地已购权益，也不提示“未找到”，避免误清
            if (!lastQuerySucceeded) {
                _purchaseState.value =
                    PurchaseState.Error(context.getString(R.string.billing_error_service_unavailable))
                Log.w(TAG, "⚠️ 恢复购买查询失败，建议用户稍后重试")
                return@withContext false
            }

            // Any returned purchase counts here, including PENDING ones and unrelated product IDs,
            // unlike the filter in hasActivePurchase.
            if (purchases.isNotEmpty()) {
                _purchaseState.value = PurchaseState.Restored(purchases)
                Log.d(
                    TAG,
                    "✅ 恢复了${purchases.size}个购买"
                )
                return@withContext true
            } else {
                _purchaseState.value =
                    PurchaseState.Error(context.getString(R.string.billing_error_no_purchases_found))
                Log.d(TAG, "⚠️ 没有找到购买记录")
                return@withContext false
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ 恢复购买失败: ${e.message}", e)
            // When the exception has a message, that raw message is shown to the user. Only a null
            // message falls back to the localized unknown-error text.
            _purchaseState.value =
                PurchaseState.Error(e.message
                    ?: context.getString(R.string.billing_error_unknown))
            return@withContext false
        }
    }

    /**
     * 将Billing错误码转换为本地化提示
     */
    private fun localizeBillingError(billingResult: BillingResult): String {
        // Network and service-connection codes share one "service unavailable" message, and
        // ITEM_UNAVAILABLE has its own. Every other code, such as DEVELOPER_ERROR or ERROR, gets
        // the unknown-error text.
        return when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.NETWORK_ERROR ->
                context.getString(R.string.billing_error_service_unavailable)
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE ->
                context.getString(R.string.billing_error_item_unavailable)
            else -> context.getString(R.string.billing_error_unknown)
        }
    }

    /**
     * 重置购买状态
     */
    fun resetPurchaseState() {
        // A StateFlow replays its current value to new collectors. Returning to Idle keeps a
        // finished Success, Error, Cancelled, AlreadyOwned or Restored state from being handled
        // again.
        _purchaseState.value = PurchaseState.Idle
    }

    /**
     * 关闭Billing连接
     */
    fun endConnection() {
        // After this call isReady is false, so loadProducts, queryPurchases and launchPurchaseFlow
        // take their not-connected paths. connectionState is not updated here.
        billingClient.endConnection()
        Log.d(TAG, "🔌 Billing连接已关闭")
    }
}
