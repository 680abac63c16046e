/*
 * Backs the purchase screen by turning billing, purchase and credits streams into StateFlows
 * scoped to the ViewModel, and by holding UI-only state: the selected product, the loading flag
 * and a single alert slot. On creation it loads products, syncs the buy-out status, re-syncs on
 * every CONNECTED billing state and picks a default product once a list arrives. Purchase and
 * restore run in viewModelScope, raising the loading flag and reporting outcomes through
 * showAlert. The UI must call clearAlertMessage after showing an alert and dismissLoading once a
 * launched purchase flow ends.
 */
package com.app.aiimglarger.presentation.purchase

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import com.app.aiimglarger.R
import com.app.aiimglarger.data.billing.BillingConnectionState
import com.app.aiimglarger.data.billing.BillingManager
import com.app.aiimglarger.data.billing.CreditsManager
import com.app.aiimglarger.data.billing.PurchaseManager
import com.app.aiimglarger.data.billing.PurchaseState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 购买页面 ViewModel
 * 管理购买流程、产品加载、买断状态和 credits 状态
 */
@HiltViewModel
class PurchaseViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val billingManager: BillingManager,
    private val purchaseManager: PurchaseManager,
    private val creditsManager: CreditsManager
) : ViewModel() {

    // 产品列表
    val products: StateFlow<List<ProductDetails>> = billingManager.products
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )
    
    // 购买状态
    val purchaseState: StateFlow<PurchaseState> = billingManager.purchaseState
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = PurchaseState.Idle
        )
    
    // 是否已买断
    val hasPurchase: StateFlow<Boolean> = purchaseManager.hasPurchase
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = false
        )
    
    // 购买类型
    val purchaseType: StateFlow<String?> = purchaseManager.purchaseType
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )
    
    // 当前 credits
    val credits: StateFlow<Int> = creditsManager.credits
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = 0
        )
    
    // 当前选中的产品
    private val _selectedProductId = MutableStateFlow<String?>(null)
    /**
     * Set either by selectProduct or, once only, by the init collector that picks the first loaded
     * product while this is still null.
     */
    val selectedProductId: StateFlow<String?> = _selectedProductId.asStateFlow()
    
    // 加载状态
    private val _showLoading = MutableStateFlow(false)
    /**
     * Raised by loadProducts, purchaseProduct and restorePurchases; after a successful purchase
     * launch it stays true until the UI calls dismissLoading.
     */
    val showLoading: StateFlow<Boolean> = _showLoading.asStateFlow()
    
    // Alert 消息
    private val _alertMessage = MutableStateFlow<String?>(null)
    /**
     * A null value means no alert is shown; closeAfterAlert and showRestoreRetryAction only matter
     * while a message is set.
     */
    val alertMessage: StateFlow<String?> = _alertMessage.asStateFlow()
    
    // Alert 消息消失后是否关闭页面
    private val _closeAfterAlert = MutableStateFlow(false)
    val closeAfterAlert: StateFlow<Boolean> = _closeAfterAlert.asStateFlow()
    
    // 仅针对“恢复购买”失败场景显示重试按钮，避免普通提示误触发重试
    private val _showRestoreRetryAction = MutableStateFlow(false)
    val showRestoreRetryAction: StateFlow<Boolean> = _showRestoreRetryAction.asStateFlow()
    
    /**
     * 显示 Alert 消息
     */
    private fun showAlert(
        message: String?,
        closeAfterDismiss: Boolean = false,
        showRestoreRetryAction: Boolean = false
    ) {
        // All three flows are written together, so a plain alert resets the close and retry flags
        // left by an earlier alert.
        _alertMessage.value = message
        _closeAfterAlert.value = closeAfterDismiss
        _showRestoreRetryAction.value = showRestoreRetryAction
    }
    
    /**
     * 清除 Alert 消息
     */
    fun clearAlertMessage() {
        // Clearing all three fields together keeps a stale close or retry flag from applying to
        // the next alert.
        _alertMessage.value = null
        _closeAfterAlert.value = false
        _showRestoreRetryAction.value = false
    }
    
    /**
     * 隐藏加载状态
     */
    fun dismissLoading() {
        _showLoading.value = false
    }
    
    /**
     * 获取当前选中的产品信息
     */
    val selectedProduct: ProductDetails?
        get() = products.value.find { it.productId == _selectedProductId.value }
    
    /**
     * Sets up products, buy-out status and connection handling; both collectors below run until
     * the ViewModel is cleared.
     */
    init {
        // 初始化时加载产品
        loadProducts()
        
        // 初始化时检查买断状态
        syncPurchaseStatus()
        
        // 连接成功后同步买断状态
        viewModelScope.launch {
            // Every CONNECTED emission triggers a fresh sync, so status is re-read after each
            // reconnect as well as once at start.
            billingManager.connectionState.collect { state ->
                if (state == BillingConnectionState.CONNECTED) {
                    purchaseManager.syncPurchaseStatus()
                }
            }
        }
        
        // 监听产品列表变化
        viewModelScope.launch {
            // This collector subscribes to products for the ViewModel's whole life, so the
            // WhileSubscribed(5000) upstream stays active even with no UI attached. The initial
            // emptyList emission changes nothing.
            products.collect { productList ->
                Log.d("PurchaseViewModel", "✅ 产品列表更新: ${productList.size}个产品")
                productList.forEach { product ->
                    Log.d("PurchaseViewModel", "  - ${product.productId}: ${product.name}")
                }
                // 如果没有选中产品，默认选中第一个
                if (_selectedProductId.value == null && productList.isNotEmpty()) {
                    // Runs only while nothing is selected, so a user's choice survives later list
                    // updates. If that id leaves the list, selectedProduct returns null.
                    _selectedProductId.value = productList.first().productId
                    Log.d("PurchaseViewModel", "✅ 默认选中: ${_selectedProductId.value}")
                }
            }
        }
    }
    
    /**
     * 加载产品列表
     * 显示加载动画
     */
    fun loadProducts() {
        // Loading is shown only for the span of billingManager.loadProducts(); product data itself
        // arrives through the products flow.
        viewModelScope.launch {
            Log.d("PurchaseViewModel", "🔄 开始加载产品...")
            _showLoading.value = true
            
            billingManager.loadProducts()
            
            _showLoading.value = false
            Log.d("PurchaseViewModel", "✅ 产品加载完成")
        }
    }
    
    /**
     * 选择产品
     */
    fun selectProduct(productId: String) {
        _selectedProductId.value = productId
    }
    
    /**
     * 购买产品
     * 显示加载动画，失败时显示错误信息
     */
    fun purchaseProduct(activity: Activity, product: ProductDetails) {
        // A true result from launchPurchaseFlow only means the billing UI opened, so loading stays
        // on and the result arrives later via purchaseState.
        viewModelScope.launch {
            _showLoading.value = true
            
            try {
                val success = billingManager.launchPurchaseFlow(activity, product)
                
                if (!success) {
                    _showLoading.value = false
                    // 购买流程启动失败
                    showAlert(
                        context.getString(R.string.purchase_alert_failed_to_start)
                    )
                }
                // 如果成功启动，不隐藏加载动画，不显示错误
            } catch (e: Exception) {
                _showLoading.value = false
                // 只有在真正出现异常时才显示错误
                showAlert(
                    e.message ?: context.getString(R.string.billing_error_unknown)
                )
                // The thrown message is shown as is; the generic unknown-error string is used only
                // when the message is null.
                Log.e("PurchaseViewModel", "购买失败", e)
            }
        }
    }
    
    /**
     * 重置购买状态
     */
    fun resetPurchaseState() {
        billingManager.resetPurchaseState()
    }
    
    /**
     * 恢复购买
     * 显示加载动画，失败时显示错误信息
     */
    fun restorePurchases() {
        viewModelScope.launch {
            _showLoading.value = true

            // The loop always makes all attempts, even after a success, because continue does not
            // leave it; successAttempt keeps the index of the last attempt that succeeded.
            val maxAttempts = RESTORE_MAX_ATTEMPTS
            var successAttempt = -1
            // Retry decisions compare the error text against this localized string, so the billing
            // layer must report service-unavailable with exactly the same resource text.
            val refreshServiceUnavailableMessage = context.getString(R.string.billing_error_service_unavailable)

            // 固定尝试 maxAttempts 次，记录是否有任意一次成功
            for (attempt in 0 until maxAttempts) {
                val success = billingManager.restorePurchases()
                if (success) {
                    successAttempt = attempt
                    continue
                }

                // 仅在服务暂不可用时，等待后再进行下一次尝试
                val state = billingManager.purchaseState.value
                // The final attempt never waits: with 3 attempts, only attempts 0 and 1 can delay.
                val shouldRetry = state is PurchaseState.Error &&
                    state.message == refreshServiceUnavailableMessage &&
                    attempt < maxAttempts - 1

                if (shouldRetry) {
                    // 指数退避，等待后再次尝试
                    val delayMs = RESTORE_BASE_DELAY_MS shl attempt
                    // Backoff doubles per attempt: 700 shl 0 is 700 ms, 700 shl 1 is 1400 ms.
                    delay(delayMs)
                }
            }

            _showLoading.value = false

            // One successful attempt is enough, even if later attempts failed; the alert then asks
            // the UI to close the page when it is dismissed.
            if (successAttempt >= 0) {
                // 恢复成功后，强制同步买断状态
                purchaseManager.syncPurchaseStatus()
                // 恢复购买成功后提示并关闭页面
                showAlert(
                    message = context.getString(R.string.purchase_alert_restore_succeeded),
                    closeAfterDismiss = true
                )
            } else {
                // 没有找到购买记录或恢复失败
                val state = billingManager.purchaseState.value
                // This is the state left by the last attempt; the retry button is offered only
                // when that error is the service-unavailable message.
                if (state is PurchaseState.Error) {
                    val showRetry = state.message == refreshServiceUnavailableMessage
                    showAlert(
                        message = state.message,
                        showRestoreRetryAction = showRetry
                    )
                } else {
                    // A non-error state after all failed attempts is reported as no purchases
                    // found.
                    showAlert(context.getString(R.string.purchase_alert_no_purchases_found))
                }
            }
        }
    }

    /**
     * 手动重试恢复购买
     */
    fun retryRestorePurchases() {
        // Clearing first removes the current alert and its retry button before a new restore run
        // raises loading again.
        clearAlertMessage()
        restorePurchases()
    }
    
    /**
     * 同步买断状态
     */
    fun syncPurchaseStatus() {
        // Launched in viewModelScope, so the sync is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            purchaseManager.syncPurchaseStatus()
        }
    }
    
    override fun onCleared() {
        super.onCleared()
    }

    companion object {
        /**
         * Base delay for the shift-based backoff used between restore attempts.
         */
        private const val RESTORE_BASE_DELAY_MS = 700L
        /**
         * Total restore attempts per call, including the first.
         */
        private const val RESTORE_MAX_ATTEMPTS = 3
    }
}
