/*
 * Wraps AdMob rewarded video ads. It starts the SDK lazily, keeps at most one loaded ad, shows it,
 * and grants credits through CreditsManager when the user earns the reward. loadRewardedAd and
 * showRewardedAd both go through ensureSdkInitialized, which waits 1.5 seconds on the main looper,
 * calls MobileAds.initialize, and then runs the given callback. The load and show callbacks update
 * shared state: rewardedAd, the two init flags, and the isAdLoading and isAdAvailable flows, which
 * let observers follow progress. A shown ad is discarded when it is dismissed or fails to show,
 * and dismissal starts loading the next one.
 */
package com.app.aiimglarger.data.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.app.aiimglarger.data.billing.CreditsManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * As a singleton, one instance holds the app-wide cached ad and SDK init flags, and it uses the
 * application context rather than an Activity for loading.
 */
@Singleton
class AdManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val creditsManager: CreditsManager
) {
    
    companion object {
        private const val TAG = "AdManager"
        // 使用你的真实广告单元ID
        private const val REWARDED_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }
    
    private var rewardedAd: RewardedAd? = null
    /**
     * The credit coroutine launched after a reward runs on the main thread, and with SupervisorJob
     * a failure in one launch does not cancel the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val mainHandler = Handler(Looper.getMainLooper())
    
    // SDK 是否已初始化
    private var isSdkInitialized = false
    /**
     * Set during the delay and the init call so repeated requests do not start a second
     * initialize. It is cleared on completion or on a thrown exception, so a later call can try
     * again.
     */
    private var isSdkInitializing = false
    
    private val _isAdLoading = MutableStateFlow(false)
    val isAdLoading: StateFlow<Boolean> = _isAdLoading.asStateFlow()
    
    private val _isAdAvailable = MutableStateFlow(false)
    val isAdAvailable: StateFlow<Boolean> = _isAdAvailable.asStateFlow()
    
    /**
     * Runs onReady at once when the SDK is ready; otherwise it schedules one initialization and
     * runs onReady from the completion listener.
     */
    private fun ensureSdkInitialized(onReady: (() -> Unit)? = null) {
        if (isSdkInitialized) {
            onReady?.invoke()
            return
        }
        
        if (isSdkInitializing) {
            // 正在初始化，忽略本次请求
            return
        }
        
        isSdkInitializing = true
        
        mainHandler.postDelayed({
            // The catch covers only exceptions thrown synchronously by initialize; completion is
            // reported through the listener.
            try {
                MobileAds.initialize(context) { initializationStatus ->
                    Log.d(TAG, "✅ AdMob SDK 初始化完成")
                    isSdkInitialized = true
                    isSdkInitializing = false
                    
                    // 初始化完成后回调
                    onReady?.invoke()
                }
            } catch (throwable: Throwable) {
                Log.e(TAG, "❌ AdMob SDK 初始化异常: ${throwable.message}", throwable)
                isSdkInitializing = false
                // Resets both flows so UI bound to them does not stay in a loading state after
                // init throws.
                _isAdLoading.value = false
                _isAdAvailable.value = false
            }
        }, 1500) // 延迟 1.5 秒初始化
    }
    
    /**
     * 销毁广告资源
     */
    fun destroy() {
        // Dropping the reference makes isRewardedAdReady false and lets the next internal load
        // request a fresh ad; a load already in flight still stores its result when it completes.
        rewardedAd = null
        _isAdAvailable.value = false
    }
    
    fun isRewardedAdReady(): Boolean {
        return rewardedAd != null
    }
    
    /**
     * Entry point for preloading. Before init it defers the load until MobileAds reports
     * completion; afterwards it loads at once.
     */
    fun loadRewardedAd() {
        // 确保 SDK 已初始化后再加载广告
        if (!isSdkInitialized) {
            Log.d(TAG, "⏳ AdMob SDK 尚未完成初始化，延后加载广告")
            ensureSdkInitialized {
                // SDK 初始化完成后自动再加载广告
                loadRewardedAdInternal()
            }
            return
        }
        
        loadRewardedAdInternal()
    }
    
    private fun loadRewardedAdInternal() {
        if (!isSdkInitialized) {
            return
        }
        
        // Keeps at most one request in flight and one cached ad. For example, calling
        // loadRewardedAd twice in quick succession issues only one RewardedAd.load.
        if (_isAdLoading.value || rewardedAd != null) {
            Log.d(TAG, "⚠️ 广告正在加载或已加载")
            return
        }
        
        _isAdLoading.value = true
        _isAdAvailable.value = false
        
        val adRequest = AdRequest.Builder().build()
        
        try {
            RewardedAd.load(
                context,
                REWARDED_AD_UNIT_ID,
                adRequest,
                object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.e(TAG, "❌ 激励视频广告加载失败: ${adError.message}")
                        rewardedAd = null
                        _isAdLoading.value = false
                        _isAdAvailable.value = false
                    }
                    
                    override fun onAdLoaded(ad: RewardedAd) {
                        Log.d(TAG, "✅ 激励视频广告加载成功")
                        rewardedAd = ad
                        _isAdLoading.value = false
                        _isAdAvailable.value = true
                    }
                }
            )
        } catch (throwable: Throwable) {
            Log.e(TAG, "❌ 激励视频广告加载异常: ${throwable.message}", throwable)
            rewardedAd = null
            _isAdLoading.value = false
            _isAdAvailable.value = false
        }
    }
    
    /**
     * onFailed fires synchronously when the SDK is not ready or no ad is cached; otherwise the SDK
     * callbacks decide which of onShown, onRewarded, onDismissed or onFailed runs.
     */
    fun showRewardedAd(
        activity: Activity,
        onShown: () -> Unit = {},
        onRewarded: () -> Unit = {},
        onDismissed: () -> Unit = {},
        onFailed: (String) -> Unit = {}
    ) {
        // 确保 SDK 已初始化后再展示广告
        if (!isSdkInitialized) {
            ensureSdkInitialized {
                // SDK 初始化完成后自动加载广告
                loadRewardedAdInternal()
            }
            // The caller learns of the failure immediately, while init continues in the background
            // and then preloads an ad.
            onFailed("Ad is initializing")
            return
        }
        
        val ad = rewardedAd
        if (ad == null) {
            Log.e(TAG, "❌ 广告未加载")
            onFailed("Ad not ready")
            // Skips starting a load while one is running; loadRewardedAdInternal would reject it
            // anyway.
            if (!_isAdLoading.value) {
                loadRewardedAd()
            }
            return
        }
        
        // Attached before show so this ad's lifecycle events reach the caller. Dismissal clears
        // the ad and preloads the next one before notifying the caller.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "📺 广告已关闭")
                rewardedAd = null
                _isAdAvailable.value = false
                // 预加载下一个广告
                loadRewardedAd()
                onDismissed()
            }
            
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.e(TAG, "❌ 广告显示失败: ${adError.message}")
                // Unlike dismissal, a show failure does not preload; the next loadRewardedAd or
                // showRewardedAd call does.
                rewardedAd = null
                _isAdAvailable.value = false
                onFailed(adError.message ?: "Ad failed to show")
            }
            
            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "📺 广告已显示")
                onShown()
            }
        }
        
        try {
            ad.show(activity) { rewardItem ->
                val rewardAmount = rewardItem.amount
                val rewardType = rewardItem.type
                Log.d(TAG, "🎁 用户获得奖励: $rewardAmount $rewardType")
                
                // 增加1个credit
                scope.launch {
                    creditsManager.addCredits(1)
                    val newCredits = creditsManager.getCredits()
                    Log.d(TAG, "💰 Credits增加1，当前: $newCredits")
                }
                
                onRewarded()
            }
        } catch (throwable: Throwable) {
            Log.e(TAG, "❌ 广告展示异常: ${throwable.message}", throwable)
            // Clears the ad the same way the show-failure callback does, so a throw from show
            // leaves no stale ad cached.
            rewardedAd = null
            _isAdAvailable.value = false
            onFailed(throwable.message ?: "Ad failed to show")
        }
    }
}
