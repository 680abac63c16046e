/*
 * Upscales bitmaps through a native NCNN library loaded when the class loads, choosing between a
 * 2x and a 4x model and between the Vulkan GPU backend and CPU. The companion builds a lowercase
 * device signature from Build fields and matches substrings against it to decide whether Vulkan is
 * allowed and whether low-RAM fallbacks apply. Every initialize and processing call moves onto one
 * shared single-thread dispatcher, so model loading, switching and inference run one at a time.
 * While native code runs, it calls onTileProgress, which refreshes a timestamp that a
 * once-per-second watchdog coroutine checks, calling nativeCancel after 30 s without progress.
 * initialize must succeed before processImageWithCallback, whereas enlargeImage loads the model it
 * needs itself.
 */
package com.app.aiimglarger.services

import android.app.ActivityManager
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Process
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * NCNN图片处理器 - 本地模型图片放大
 * 支持 2x 和 4x 模型，通过 initialize(scale) 切换。
 */
class NCNNImageProcessor(context: Context) {

    companion object {
        private const val TAG = "NCNNImageProcessor"
        private const val ENABLE_VULKAN_BACKEND = true
        /**
         * Compared with ActivityManager total memory: any reported total from 1 byte up to just
         * under 4 GiB makes shouldPreferBatchCpuSafeMode return true.
         */
        private const val LOW_RAM_BYTES = 4L * 1024 * 1024 * 1024 // 4GB
        /**
         * Below 3 GiB counts as very low RAM, which on its own makes shouldForceSingleImageOnline
         * return true.
         */
        private const val VERY_LOW_RAM_BYTES = 3L * 1024 * 1024 * 1024 // 3GB
        // GPU 单 tile 处理超过此时间无进度 → 视为 GPU 卡死
        private const val GPU_TIMEOUT_MS = 30_000L
        /**
         * Lives in the companion, so all processor instances share one worker thread with a 16 MB
         * stack. The priority is set inside the runnable, so it applies to the worker thread
         * itself rather than to the thread that created it.
         */
        val processingDispatcher: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor { r ->
            Thread(null, { Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); r.run() }, "ncnn-processor", 16L * 1024 * 1024)
        }.asCoroutineDispatcher()
        /**
         * Each marker is checked by plain substring match against the lowercase signature, and the
         * first match supplies the reason text. Any hit also blocks Vulkan, because
         * isKnownRiskyGpuFamily checks these rules first.
         */
        private val exactRiskRules = listOf(
            RiskRule(
                marker = "mt6855",
                reason = "命中 Google Play 反复出现的 mt6855 Vulkan 崩溃设备，禁用 Vulkan 离线加速"
            ),
            RiskRule(
                marker = "mt6835",
                reason = "命中 Google Play 已出现的 mt6835 Mali/渲染异常设备，禁用 Vulkan 离线加速"
            ),
            RiskRule(
                marker = "mt6897",
                reason = "命中 Google Play 已出现的 mt6897 Mali 渲染异常设备，禁用 Vulkan 离线加速"
            )
        )

        /**
         * A failed load is only logged; the first external call will then throw
         * UnsatisfiedLinkError, which initialize catches and reports as a failed initialization.
         */
        init {
            try {
                System.loadLibrary("ncnn_processor")
                Log.i(TAG, "✅ NCNN库加载成功")
            } catch (e: UnsatisfiedLinkError) {
                Log.e(TAG, "❌ NCNN库加载失败", e)
            }
        }

        /**
         * Joins nine Build fields with spaces and lowercases the result, so every marker below
         * must be written in lowercase to match.
         */
        private fun deviceSignature(): String {
            return listOf(
                Build.MANUFACTURER,
                Build.BRAND,
                Build.MODEL,
                Build.DEVICE,
                Build.BOARD,
                Build.HARDWARE,
                Build.PRODUCT,
                Build.SOC_MANUFACTURER,
                Build.SOC_MODEL
            ).joinToString(" ").lowercase()
        }

        /**
         * The regex needs a whole word made of mt plus four or five digits: "mt6855" matches, but
         * "mt123" and "mt123456" do not. The "mtk" check matches anywhere, even inside a longer
         * word.
         */
        private fun isMediaTekFamily(signature: String): Boolean {
            return signature.contains("mediatek") ||
                signature.contains("mtk") ||
                Regex("""\bmt\d{4,5}\b""").containsMatchIn(signature)
        }

        private fun isTranssionFamily(signature: String): Boolean {
            return signature.contains("transsion") ||
                signature.contains("tecno") ||
                signature.contains("infinix") ||
                signature.contains("itel")
        }

        /**
         * Any true term vetoes Vulkan in shouldUseVulkanBackend, even when isQualcommAdrenoDevice
         * would also match, because this check runs before the whitelist.
         */
        private fun isKnownRiskyGpuFamily(signature: String): Boolean {
            return matchedExactRiskRule(signature) != null ||
                isTranssionFamily(signature) ||
                isMediaTekFamily(signature) ||
                signature.contains("exynos") ||
                signature.contains("tensor") ||
                signature.contains("gs101") ||
                signature.contains("gs201") ||
                signature.contains("gs301") ||
                signature.contains("mali") ||
                signature.contains("kirin") ||
                signature.contains("unisoc") ||
                signature.contains("spreadtrum")
        }

        /**
         * This is the only positive signal for Vulkan: a signature with none of these three
         * substrings always stays on CPU.
         */
        private fun isQualcommAdrenoDevice(signature: String): Boolean {
            return signature.contains("qualcomm") ||
                signature.contains("qcom") ||
                signature.contains("adreno")
        }

        /**
         * Needs the vendor word plus either a model phrase or a token starting with sm-s followed
         * by word characters. For example, a MODEL of "SM-SX1" lowercases to "sm-sx1" and matches.
         */
        private fun isSamsungFlagshipFamily(signature: String): Boolean {
            if (!signature.contains("samsung")) {
                return false
            }

            return signature.contains("galaxy s2") ||
                signature.contains("galaxy note") ||
                Regex("""\bsm-s\w+""").containsMatchIn(signature)
        }

        private fun isStableSamsungQualcommFlagship(signature: String): Boolean {
            return !isPreviewSystem() &&
                isSamsungFlagshipFamily(signature) &&
                isQualcommAdrenoDevice(signature)
        }

        private fun isPreviewSystem(): Boolean {
            // 非正式版系统（CODENAME 不是 "REL"）视为预览版/测试版
            return Build.VERSION.CODENAME != "REL"
        }

        /**
         * Rule order decides which reason is reported when a signature contains more than one
         * marker.
         */
        private fun matchedExactRiskRule(signature: String): RiskRule? {
            return exactRiskRules.firstOrNull { signature.contains(it.marker) }
        }

        /**
         * If the service lookup returns null, MemoryInfo stays unfilled and totalMem is 0. The RAM
         * checks treat 0 as not low, because their ranges start at 1.
         */
        private fun totalRamBytes(context: Context): Long {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager?.getMemoryInfo(memoryInfo)
            return memoryInfo.totalMem
        }

        /**
         * True only for the exact marker list, not for the broader risky families that still
         * disable Vulkan.
         */
        fun shouldDefaultToOnlineModel(): Boolean {
            return matchedExactRiskRule(deviceSignature()) != null
        }

        /**
         * 检测是否为Beta/Developer Preview系统
         */
        fun isBetaSystemOfflineRestricted(): Boolean {
            return isPreviewSystem()
        }

        fun isVeryLowRamDevice(context: Context): Boolean {
            val total = totalRamBytes(context)
            // A device with 2 GiB (2147483648 bytes) returns true, while exactly 3 GiB falls
            // outside the range and returns false.
            return total in 1..(VERY_LOW_RAM_BYTES - 1)
        }

        fun shouldForceSingleImageOnline(context: Context): Boolean {
            // Also true on every device where Vulkan is ruled out, including any preview build,
            // whatever its RAM.
            return isVeryLowRamDevice(context) || !shouldUseVulkanBackend()
        }

        fun shouldPreferBatchCpuSafeMode(context: Context): Boolean {
            val total = totalRamBytes(context)
            return total in 1..(LOW_RAM_BYTES - 1)
        }

        /**
         * Order matters: a preview build or a risky family vetoes first, so a signature containing
         * both "qcom" and "mali" returns false.
         */
        fun shouldUseVulkanBackend(): Boolean {
            val signature = deviceSignature()

            if (isPreviewSystem()) {
                return false
            }

            if (isKnownRiskyGpuFamily(signature)) {
                return false
            }

            // Such a device also satisfies the final check, so it gets true either way. Telling
            // the two cases apart matters for the message backendSafetyReason picks.
            if (isStableSamsungQualcommFlagship(signature)) {
                return true
            }

            return isQualcommAdrenoDevice(signature)
        }

        /**
         * Branches follow the veto order of shouldUseVulkanBackend, so a preview build reports the
         * preview text even when an exact rule also matches. Any other rejection, including a
         * signature with no known marker at all, gets the generic high-risk text.
         */
        fun backendSafetyReason(): String {
            val signature = deviceSignature()
            val exactRiskRule = matchedExactRiskRule(signature)

            return when {
                shouldUseVulkanBackend() && isStableSamsungQualcommFlagship(signature) ->
                    "命中稳定白名单（三星旗舰 + Qualcomm/Adreno + 正式版系统），允许 Vulkan 离线加速"
                shouldUseVulkanBackend() ->
                    "命中稳定白名单（Qualcomm/Adreno + 正式版系统），允许 Vulkan 离线加速"
                isPreviewSystem() ->
                    "检测到 Android 预览版/Beta 系统，禁用 Vulkan 离线加速"
                exactRiskRule != null ->
                    exactRiskRule.reason
                else ->
                    "检测到高风险 GPU/SoC，强制使用 CPU 离线模式以避免 Vulkan 闪退"
            }
        }
    }

    /**
     * Held weakly so the processor does not keep the caller's Context alive. initialize returns
     * false once it has been collected, while the AssetManager below is held strongly from
     * construction.
     */
    private val contextRef = WeakReference(context)
    private val assetManager: AssetManager = context.assets

    /**
     * Written only by initialize and release; processing paths read it on the processing thread.
     */
    private var isInitialized = false
    private var isUsingVulkanBackend = false
    private var currentModelScale = 0   // 0=未初始化，否则为已加载的倍数
    /**
     * SupervisorJob keeps one finished or failed watchdog from cancelling later ones. The Default
     * dispatcher lets a watchdog call nativeCancel while the processing thread is blocked inside
     * native code.
     */
    private val watchdogScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Holds only enlargeImage's watchdog so release can stop it; processImageWithCallback keeps
     * its watchdog in a local variable.
     */
    private var watchdogJob: Job? = null
    // 单 tile 进度回调（由 onTileProgress 从 JNI 回调触发）
    @Volatile private var tileProgressCallback: ((Int, Int) -> Unit)? = null

    /**
     * initialize records loaded state only when this returns true.
     */
    private external fun nativeInit(
        assetManager: AssetManager,
        paramPath: String,
        modelPath: String,
        useVulkan: Boolean
    ): Boolean

    private external fun nativeEnlarge(inputBitmap: Bitmap, scaleFactor: Int): Bitmap?
    private external fun nativeEnlargeWithTiles(inputBitmap: Bitmap, scaleFactor: Int, tileSize: Int): Bitmap?
    private external fun nativeRelease()
    /**
     * Called from watchdog threads and from cancel() while an enlarge call may be running on the
     * processing thread.
     */
    private external fun nativeCancel()
    private external fun nativeGetGpuInfo(): String

    /** 取消当前 GPU 处理 */
    fun cancel() {
        // Swallows any Throwable, including UnsatisfiedLinkError when the library failed to load,
        // so callers can cancel without checking state first.
        try { nativeCancel() } catch (_: Throwable) {}
    }

    /**
     * 由 JNI C++ 回调：每完成一个 sub-tile 后触发，用于：
     *   1. 更新卡死检测时间戳
     *   2. 将 sub-tile 进度传递给上层（UI 精细进度）
     * 参数: subTilesDone - 已完成数量, subTilesTotal - 总数量
     */
    @Suppress("unused")
    fun onTileProgress(subTilesDone: Int, subTilesTotal: Int) {
        // Runs on whichever thread native code reports from. The field is read once, so a
        // concurrent reset to null just skips this report.
        tileProgressCallback?.invoke(subTilesDone, subTilesTotal)
    }

    /**
     * 动态检查模型是否存在
     */
    private fun checkAssetFile(filename: String): Boolean {
        return try {
            // use closes the stream, and any exception, such as a missing asset, yields false.
            assetManager.open(filename).use { true }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * 根据 scale 返回对应的模型文件名
     */
    private fun getModelFiles(scale: Int): Pair<String, String> {
        // Any scale other than 4, including 1, loads the 2x files, yet initialize still records
        // the requested number as currentModelScale.
        return when (scale) {
            4 -> Pair("models/x4.param", "models/x4.bin")
            2 -> Pair("models/x2.param", "models/x2.bin")
            else -> Pair("models/x2.param", "models/x2.bin") // 默认2x
        }
    }

    /**
     * 初始化处理器并加载指定倍数模型
     * @param scale 放大倍数：4=x4模型，其余使用x2模型
     * @param useVulkan 是否启用GPU加速
     * @return 是否初始化成功
     */
    suspend fun initialize(scale: Int = 2, useVulkan: Boolean = true): Boolean = withContext(processingDispatcher) {
        // 若已加载相同scale，直接跳过
        if (isInitialized && currentModelScale == scale) {
            Log.i(TAG, "✅ ${scale}x模型已加载")
            return@withContext true
        }

        // 若已加载不同scale，需要先释放
        if (isInitialized && currentModelScale != scale) {
            Log.i(TAG, "🔄 切换模型: ${currentModelScale}x -> ${scale}x")
            // If the new load below fails, the old model is already gone and isInitialized stays
            // false.
            release()
        }

        val context = contextRef.get() ?: run {
            Log.e(TAG, "❌ Context已被回收")
            return@withContext false
        }

        val (paramFile, binFile) = getModelFiles(scale)
        // The caller can only narrow the backend: useVulkan=true on a vetoed device gives CPU, and
        // useVulkan=false always gives CPU.
        val shouldUseVulkan = useVulkan && shouldUseVulkanBackend()

        Log.i(TAG, "========================================")
        Log.i(TAG, "🚀 开始初始化NCNN处理器")
        Log.i(TAG, "模型: ${scale}x")
        Log.i(TAG, "GPU加速: ${if (shouldUseVulkan) "启用" else "禁用"}")
        Log.i(TAG, "后端策略: ${backendSafetyReason()}")
        Log.i(TAG, "========================================")

        if (useVulkan && !shouldUseVulkan) {
            Log.w(TAG, "⚠️ 为避免离线模型闪退，当前设备已禁用 Vulkan，自动降级到 CPU 离线模式")
        }

        // Catching Throwable turns an UnsatisfiedLinkError from a library that failed to load into
        // a plain false result.
        try {
            val paramExists = checkAssetFile(paramFile)
            val binExists = checkAssetFile(binFile)
            if (!paramExists || !binExists) {
                Log.e(TAG, "❌ 模型文件不存在: param=$paramExists, bin=$binExists")
                Log.e(TAG, "请将 $paramFile 和 $binFile 放入 assets 目录")
                return@withContext false
            }

            val success = nativeInit(assetManager, paramFile, binFile, shouldUseVulkan)
            if (success) {
                // State is committed only after native success, so after a failure a later call
                // retries the full load.
                isInitialized = true
                isUsingVulkanBackend = shouldUseVulkan
                currentModelScale = scale
                val gpuInfo = nativeGetGpuInfo()
                Log.i(TAG, "✅ NCNN初始化成功 (${scale}x模型)")
                Log.i(TAG, "GPU信息: $gpuInfo")
                Log.i(TAG, "========================================")
            } else {
                Log.e(TAG, "❌ NCNN初始化失败")
                isUsingVulkanBackend = false
            }
            success
        } catch (e: Throwable) {
            Log.e(TAG, "❌ 初始化异常", e)
            isUsingVulkanBackend = false
            false
        }
    }

    fun isReady(): Boolean = isInitialized

    /**
     * 处理图片（回调版本）
     * @param inputBitmap 输入图片
     * @param onProgress 进度回调
     * @return 放大后的图片，失败返回null
     * @note processingDispatcher 为单线程池：同一时刻只有一个处理操作。
     */
    suspend fun processImageWithCallback(inputBitmap: Bitmap, onProgress: (Float) -> Unit = {}): Bitmap? = withContext(processingDispatcher) {
        try {
            // This path never loads a model itself, unlike enlargeImage; a currentModelScale of 0
            // means nothing is loaded.
            if (!isInitialized || currentModelScale == 0) {
                Log.e(TAG, "❌ processImageWithCallback: 模型未初始化，请先调用 initialize()")
                return@withContext null
            }

            Log.d(TAG, "processImageWithCallback: Starting, bitmap=${inputBitmap.width}x${inputBitmap.height}, scale=$currentModelScale")

            // 初始进度
            onProgress(0f)

            // 使用tile模式处理（自动分块，适合大图）
            Log.d(TAG, "processImageWithCallback: About to call nativeEnlargeWithTiles")

            // ── Watchdog：监控单sub-tile进度，无更新超时则取消GPU ──────
            // 每完成1个 sub-tile 就更新时间戳，
            // 只有单 tile 30s 无任何进度才被中断。
            var lastBatchTileTime = System.currentTimeMillis()
            // Polls once per second, so a cancel lands about 30 to 31 seconds after the last
            // sub-tile. After one cancel the loop stops.
            val batchWatchdogJob = watchdogScope.launch {
                while (true) {
                    delay(1000)
                    if (System.currentTimeMillis() - lastBatchTileTime > GPU_TIMEOUT_MS) {
                        Log.w(TAG, "⏱️ 批量GPU单tile超时，强制取消")
                        try { nativeCancel() } catch (_: Exception) {}
                        break
                    }
                }
            }
            // 每完成一个sub-tile更新时间戳
            tileProgressCallback = { subDone, subTotal ->
                lastBatchTileTime = System.currentTimeMillis()
            }

            // Uses fixed 256-pixel tiles. The finally clears the callback and stops the watchdog
            // even when native code throws, so a stale timestamp cannot cancel the next job.
            val result = try {
                nativeEnlargeWithTiles(inputBitmap, currentModelScale, 256)
            } finally {
                tileProgressCallback = null
                batchWatchdogJob.cancel()
            }
            // ──────────────────────────────────────────────────────────────────────

            Log.d(TAG, "processImageWithCallback: nativeEnlargeWithTiles returned, result=${result != null}")

            // 完成进度
            onProgress(1f)

            result
        } catch (e: OutOfMemoryError) {
            Log.e(TAG, "❌ 内存不足: ${e.message}")
            // Requests a collection after the failure; the caller just sees null, as with any
            // other error.
            System.gc()
            null
        } catch (e: Throwable) {
            Log.e(TAG, "❌ 处理图片异常: ${e.javaClass.simpleName} - ${e.message}", e)
            null
        }
    }

    /**
     * 放大图片，必要时先加载对应倍数的模型
     * @param onProgress sub-tile 进度回调（已完成数量, 总数量）
     */
    suspend fun enlargeImage(
        inputBitmap: Bitmap,
        scale: Int = 4,
        enableTileMode: Boolean = true,
        tileSize: Int = 256,
        onProgress: ((Int, Int) -> Unit)? = null
    ): Result<Bitmap> = withContext(processingDispatcher) {
        // Only 1, 2 and 4 pass. Scale 1 loads the 2x model files but passes 1 as the scale factor
        // to native code.
        if (!listOf(1, 2, 4).contains(scale)) {
            return@withContext Result.failure(IllegalArgumentException("scale只支持1, 2, 4"))
        }

        // 确保正确的模型已加载
        if (!(isInitialized && currentModelScale == scale)) {
            Log.i(TAG, "🔄 需要加载${scale}x模型")
            val ok = initialize(scale = scale, useVulkan = true)
            if (!ok) {
                return@withContext Result.failure(IllegalStateException("${scale}x模型加载失败"))
            }
        }

        return@withContext try {
            Log.i(TAG, "========================================")
            Log.i(TAG, "🔄 开始NCNN图片处理")
            Log.i(TAG, "输入: ${inputBitmap.width}x${inputBitmap.height}")
            Log.i(TAG, "缩放: ${scale}x")
            Log.i(TAG, "分块模式: ${if (enableTileMode) "启用 (${tileSize}x${tileSize})" else "禁用"}")
            Log.i(TAG, "========================================")

            val startTime = System.currentTimeMillis()

            // ── Watchdog：监控超时机制 ─────────────────────────────────────
            // 监听子块进度，如果超过30秒无更新，说明GPU可能卡死
            var lastTileTime = System.currentTimeMillis()
            // Stored in the field so release can cancel it. The timestamp is taken after any model
            // load above, so loading time does not count toward the 30 s limit.
            watchdogJob = watchdogScope.launch {
                while (true) {
                    delay(1000)  // 每秒检查一次
                    if (System.currentTimeMillis() - lastTileTime > GPU_TIMEOUT_MS) {
                        Log.w(TAG, "⏱️ GPU 单 tile 超时 (30s 无进度)，强制取消")
                        try {
                            nativeCancel()
                        } catch (_: Exception) {}
                        break
                    }
                }
            }

            // ── 进度回调：每完成一个子块更新时间戳并上报进度 ─────────────
            tileProgressCallback = { subDone, subTotal ->
                lastTileTime = System.currentTimeMillis()
                onProgress?.invoke(subDone, subTotal)
            }

            // ── 执行处理 ────────────────────────────────────────────────
            val result = try {
                // tileSize is only used in tile mode; sub-tile counts reach onProgress through
                // onTileProgress.
                if (enableTileMode) {
                    nativeEnlargeWithTiles(inputBitmap, scale, tileSize)
                } else {
                    nativeEnlarge(inputBitmap, scale)
                }
            } finally {
                // Cleared first so a late native callback cannot refresh this call's timestamp or
                // report to its onProgress.
                tileProgressCallback = null
                watchdogJob?.cancel()
                watchdogJob = null
            }

            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime

            if (result != null) {
                Log.i(TAG, "========================================")
                Log.i(TAG, "✅ NCNN处理完成")
                Log.i(TAG, "输出: ${result.width}x${result.height}")
                Log.i(TAG, "总耗时: ${duration / 1000.0} 秒")
                // Assumes 4 bytes per pixel with integer division rounding down; a 2048x2048
                // output gives 2048*2048*4/1024/1024 = 16 MB.
                Log.i(TAG, "输出内存占用: ${result.width * result.height * 4 / 1024 / 1024}MB")
                Log.i(TAG, "========================================")
                Result.success(result)
            } else {
                Log.e(TAG, "❌ NCNN处理失败: 返回null")
                Result.failure(RuntimeException("NCNN处理失败"))
            }
        } catch (e: OutOfMemoryError) {
            Log.e(TAG, "❌ 内存不足: ${e.message}")
            Log.e(TAG, "建议: 降低图片分辨率或使用较小的scale")
            System.gc()
            Result.failure(RuntimeException("Out of memory, please try a smaller image", e))
        } catch (e: Throwable) {
            Log.e(TAG, "❌ NCNN处理异常: ${e.javaClass.simpleName} - ${e.message}", e)
            Result.failure(RuntimeException("NCNN processing error: ${e.javaClass.simpleName}", e))
        }
    }

    /**
     * Does not switch to processingDispatcher, so it runs on the caller's thread. It stops only
     * the watchdog held in watchdogJob.
     */
    fun release() {
        // 取消 Watchdog（防止在 release 过程中触发 GPU 取消）
        watchdogJob?.cancel()
        watchdogJob = null
        try {
            if (isInitialized) {
                // Native release runs only while a model is loaded, so repeated calls only reset
                // the flags.
                nativeRelease()
                isInitialized = false
                isUsingVulkanBackend = false
                currentModelScale = 0
                Log.i(TAG, "✅ NCNN资源已释放")
            }
        } catch (e: Exception) {
            Log.e(TAG, "⚠️ 释放资源时出错: ${e.message}")
        } finally {
            // Clears the backend flag even when nativeRelease throws, though isInitialized then
            // stays true.
            isUsingVulkanBackend = false
        }
    }

    /**
     * Pairs a lowercase substring with the message backendSafetyReason reports when that substring
     * matches.
     */
    private data class RiskRule(
        val marker: String,
        val reason: String
    )
}
