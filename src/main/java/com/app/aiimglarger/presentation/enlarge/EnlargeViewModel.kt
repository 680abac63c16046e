/*
 * Loads one picture for upscaling, runs it through either the on-device NCNN engine or an online
 * service, and keeps the result ready for saving, sharing and comparison. A picked URI is decoded
 * twice: once as a downsampled display bitmap and, if memory allows, once at full size as a cache.
 * startProcessing then hands that full bitmap to processOffline or processOnline. Both turn their
 * result streams into StateFlow updates and write the output to a cache file whose URI saveImage
 * prefers. _isProcessing, processingJob, activeNcnnProcessor and currentHistoryId are shared by
 * the start, cancel and leave paths. Each terminal branch clears _isProcessing, so a new start is
 * accepted afterwards.
 */
package com.app.aiimglarger.presentation.enlarge

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.aiimglarger.R
import com.app.aiimglarger.data.ads.AdManager
import com.app.aiimglarger.data.billing.CreditsManager
import com.app.aiimglarger.data.billing.PurchaseManager
import com.app.aiimglarger.data.model.EnlargerOptions
import com.app.aiimglarger.data.model.ImageSize
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingResult
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.data.model.ScaleOption
import com.app.aiimglarger.data.network.OnlineUpscaleService
import com.app.aiimglarger.data.network.PhotoAIService
import com.app.aiimglarger.data.repository.HistoryRepository
import com.app.aiimglarger.domain.service.SingleImageEntryPolicy
import com.app.aiimglarger.domain.service.SingleImageEntryPolicyResolver
import com.app.aiimglarger.services.NCNNImageProcessor
import com.app.aiimglarger.util.ImageSaveHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn

/**
 * 图片放大功能 ViewModel
 * 管理 UI 状态和业务逻辑
 */
@HiltViewModel
class EnlargeViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val imageSaveHelper: ImageSaveHelper,
    internal val historyRepository: HistoryRepository,
    private val singleImageEntryPolicyResolver: SingleImageEntryPolicyResolver,
    private val onlineUpscaleService: OnlineUpscaleService,
    private val photoAIService: PhotoAIService,
    private val creditsManager: CreditsManager,
    private val purchaseManager: PurchaseManager,
    private val adManager: AdManager
) : ViewModel() {

    /**
     * Resolved again on every call rather than stored, so init, normalization and the offline-tap
     * prompt each see whatever policy the resolver returns at that moment.
     */
    private fun currentSingleImageEntryPolicy(): SingleImageEntryPolicy {
        return singleImageEntryPolicyResolver.resolve()
    }

    // 在线处理使用的用户标识
    private val username = "android_user"
    
    // UI 状态
    internal val _uiState = MutableStateFlow<EnlargeUiState>(EnlargeUiState.Idle)
    /**
     * Idle, Success, Error, Saved and ReadyToShare are all written here. Only startProcessing
     * clears an Error on its own, and only when a run is actually starting.
     */
    val uiState: StateFlow<EnlargeUiState> = _uiState.asStateFlow()
    
    /**
     * Holds the display bitmap, which may be downsampled. It is never used as the processing input
     * unless it is the same object as the cached original.
     */
    private val _selectedImage = MutableStateFlow<Bitmap?>(null)
    val selectedImage: StateFlow<Bitmap?> = _selectedImage.asStateFlow()

    // 原始图片尺寸（用于界面显示，避免重复解码）
    private val _originalImageSize = MutableStateFlow<Pair<Int, Int>?>(null)
    /**
     * Width then height, read before any sampling. normalizeOfflineOptions uses it for scale
     * limits, and startProcessing compares the decoded full image against it.
     */
    val originalImageSize: StateFlow<Pair<Int, Int>?> = _originalImageSize.asStateFlow()
    
    /**
     * startProcessing returns without doing anything while this is null. It is also the source for
     * re-decoding the full image when the cache is empty.
     */
    private val _imageUri = MutableStateFlow<Uri?>(null)
    val imageUri: StateFlow<Uri?> = _imageUri.asStateFlow()
    
    // 缓存原图（用于处理时使用，避免重复加载OOM）
    private var _cachedOriginalImage: Bitmap? = null
    
    /**
     * Preview of the result. processOffline re-decodes it from the output file, and processOnline
     * takes it from the service. saveImage uses it only when no result URI exists.
     */
    internal val _processedBitmap = MutableStateFlow<Bitmap?>(null)
    val processedBitmap: StateFlow<Bitmap?> = _processedBitmap.asStateFlow()
    
    /**
     * File URI in cacheDir named with the ncnn_output_ prefix. saveImage stream-copies from it,
     * and onCleared deletes those files.
     */
    internal val _processedImageUri = MutableStateFlow<Uri?>(null)
    val processedImageUri: StateFlow<Uri?> = _processedImageUri.asStateFlow()
    
    // 处理后图片的MimeType
    internal var processedResultMimeType: String = "image/jpeg"

    // 处理后图像的真实尺寸
    private val _processedRealSize = MutableStateFlow<Pair<Int, Int>?>(null)
    /**
     * Dimensions reported by the processor or service, which may differ from the preview bitmap's
     * size.
     */
    val processedRealSize: StateFlow<Pair<Int, Int>?> = _processedRealSize.asStateFlow()
    
    /**
     * Writes inside this class either pass through
     * normalizeOfflineOptions/normalizeSingleImageModel or only switch modelType to ONLINE, so an
     * offline scale above the recommended one is corrected before processing starts.
     */
    private val _enlargerOptions = MutableStateFlow(EnlargerOptions())
    val enlargerOptions: StateFlow<EnlargerOptions> = _enlargerOptions.asStateFlow()

    /**
     * With no collector an emitted value is dropped. extraBufferCapacity 1 lets tryEmit succeed
     * while the collector is busy, but a second emit before collection is dropped.
     */
    internal val _uiEvent = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * Carries ready-to-show localized snackbar text; the screen displays each string as received.
     */
    val uiEvent: SharedFlow<String> = _uiEvent.asSharedFlow()

    /**
     * Runs once per ViewModel instance, before any image is loaded, so normalizeOfflineOptions has
     * no size yet and only the model type changes here.
     */
    init {
        // 入口策略默认在线时，初始即切换到在线模式并提示
        if (currentSingleImageEntryPolicy().defaultModelType == ModelType.ONLINE) {
            _enlargerOptions.value = _enlargerOptions.value.copy(modelType = ModelType.ONLINE)
            // Sent once the screen collects events; before that the flow has no one to deliver to.
            viewModelScope.launch {
                // Suspends until at least one collector subscribes. The message then goes out with
                // emit instead of being dropped by tryEmit.
                _uiEvent.subscriptionCount.first { it > 0 }
                _uiEvent.emit(context.getString(R.string.snack_offline_switched_online))
            }
        }
    }

    /**
     * Full-resolution bitmap, or null when the full decode ran out of memory or after reset. When
     * the display decode needed no sampling, this is the same object as selectedImage.
     */
    val cachedOriginalImage: Bitmap?
        get() = _cachedOriginalImage

    /**
     * Only the exact string "image/png" selects PNG. Anything else, for example "image/webp", is
     * written as JPEG.
     */
    private fun compressFormatForMimeType(mimeType: String): Bitmap.CompressFormat {
        return if (mimeType == "image/png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
    }

    /**
     * Kept in step with compressFormatForMimeType: "png" only for "image/png", otherwise "jpg", so
     * file names match the bytes written.
     */
    private fun extensionForMimeType(mimeType: String): String {
        return if (mimeType == "image/png") "png" else "jpg"
    }
    
    /**
     * Set true synchronously in startProcessing before the coroutine starts. Cleared by every
     * terminal branch of both processing paths, by cancelProcessing and by leaveOnlineProcessing.
     */
    internal val _isProcessing = MutableStateFlow(false)
    val isProcessing: StateFlow<Boolean> = _isProcessing.asStateFlow()
    
    private val _isLoadingImage = MutableStateFlow(false)
    val isLoadingImage: StateFlow<Boolean> = _isLoadingImage.asStateFlow()
    
    /**
     * Range 0..1. Online upload and download percentages are divided by 100. Offline progress
     * comes from the NCNN tile callback, mapped into 0.1..0.9 (0.1..0.8 for 8x).
     */
    internal val _processingProgress = MutableStateFlow(0f)
    val processingProgress: StateFlow<Float> = _processingProgress.asStateFlow()
    
    /**
     * Only the offline path writes this, with the step text from ProcessingResult.Progress.
     */
    private val _processingStage = MutableStateFlow("")
    val processingStage: StateFlow<String> = _processingStage.asStateFlow()

    // 进度更新节流时间戳
    private var lastProgressUpdateTime = 0L
    /**
     * Minimum gap in milliseconds between tile-callback progress writes. Crossing into a new 10%
     * band bypasses it.
     */
    private val progressUpdateInterval = 50L // 50ms (20Hz) 节流

    /**
     * Held separately from enlargerOptions.scaleMultiple. The processing paths in this class read
     * the multiplier from enlargerOptions.
     */
    private val _scaleOption = MutableStateFlow(ScaleOption.SCALE_2X)
    val scaleOption: StateFlow<ScaleOption> = _scaleOption.asStateFlow()

    // AI 类型选择
    internal val _aiType = MutableStateFlow(PhotoAIType.ENLARGER)
    /**
     * Read once per online run. It decides between onlineUpscaleService and photoAIService and
     * sets the processType sent.
     */
    val aiType: StateFlow<PhotoAIType> = _aiType.asStateFlow()

    

    // NCNN处理器引用（用于取消）
    private var activeNcnnProcessor: NCNNImageProcessor? = null

    // 处理协程Job引用（用于取消）
    private var processingJob: Job? = null

    // 保存状态标志（防止重复保存）
    private val _isSaving = MutableStateFlow(false)
    /**
     * Set and cleared inside the save coroutine. saveImage checks it before launching a new save.
     */
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    // 当前历史记录ID（用于状态追踪）
    internal var currentHistoryId: String? = null

    // 积分不足对话框
    private val _showNoCreditsDialog = MutableStateFlow(false)
    /**
     * Plain flag for the screen; this class only changes it through setShowNoCreditsDialog.
     */
    val showNoCreditsDialog: StateFlow<Boolean> = _showNoCreditsDialog.asStateFlow()

    

    // IAP相关
    val hasPurchase: StateFlow<Boolean> = purchaseManager.hasPurchase
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    

    // 是否进行了自动缩放的标志（用于UI警告）
    private val _wasImageResized = MutableStateFlow(false)
    /**
     * Written only by processOffline: true when autoScaleOffline returned a different bitmap than
     * its input.
     */
    val wasImageResized: StateFlow<Boolean> = _wasImageResized.asStateFlow()

    // 实际处理使用的图片尺寸（用于UI准确显示）
    private val _actualProcessingSize = MutableStateFlow<ActualSize?>(null)
    /**
     * Size of the bitmap actually fed to NCNN after any automatic reduction. processOnline does
     * not update it.
     */
    val actualProcessingSize: StateFlow<ActualSize?> = _actualProcessingSize.asStateFlow()

    // 广告状态
    val isAdAvailable: StateFlow<Boolean>
        get() = adManager.isAdAvailable

    /**
     * Getter, so every read returns adManager's current flow object instead of a copy taken at
     * construction.
     */
    val isAdLoading: StateFlow<Boolean>
        get() = adManager.isAdLoading

    /**
     * 内存使用率超过80%时视为内存压力高
     */
    private fun isMemoryPressureHigh(): Boolean {
        val runtime = Runtime.getRuntime()
        val usedPercent = ((runtime.totalMemory() - runtime.freeMemory()).toFloat() / runtime.maxMemory() * 100).toInt()
        if (usedPercent > 80) {
            Log.w(TAG, "⚠️ 内存压力高: $usedPercent%")
            return true
        }
        return false
    }

    /**
     * 设置选中的图片
     */
    fun setSelectedImage(bitmap: Bitmap) {
        // Drops the previous result and returns to Idle. It does not touch the image URI, the
        // cached original or originalImageSize.
        _selectedImage.value = bitmap
        _processedBitmap.value = null
        _processedRealSize.value = null
        _uiState.value = EnlargeUiState.Idle
    }
    
    /**
     * 应用初始模型类型（为空或与当前相同时忽略）
     */
    fun applyInitialModelType(modelType: ModelType?) {
        // A null or unchanged type is ignored, so repeated calls from the screen emit no snackbar.
        // Otherwise the normal updateOptions normalization and messages apply.
        if (modelType == null || _enlargerOptions.value.modelType == modelType) return
        updateOptions(_enlargerOptions.value.copy(modelType = modelType))
    }

    /**
     * 从URI加载图片 - 智能加载：根据显示限制动态调整采样率
     * 避免一次性后台解码超大图，降低驻留内存峰值
     */
    fun loadImageFromUri(uri: Uri) {
        // Runs on viewModelScope's main dispatcher; only decoding hops to IO. The steps are
        // sequential, so state flows are written from the main thread.
        viewModelScope.launch {
            _isLoadingImage.value = true
            try {
                Log.i(TAG, "⏳ 开始加载图片...")

                // 1) 读取尺寸（不解码位图）
                val originalSize = withContext(Dispatchers.IO) { readOriginalSize(context, uri) }
                
                // 2) 动态计算显示采样率（UI最大边内显示）
                val maxUiDisplayEdge = 2048
                // The sample size is maxEdge/2048 truncated. 5000x3000 gives 2.44, so 2. A
                // 4000-pixel edge gives 1.95, so 1, and that image is shown at full size.
                val maxEdge = max(originalSize.first, originalSize.second)
                val sampleSize = if (maxEdge > maxUiDisplayEdge) {
                    (maxEdge.toFloat() / maxUiDisplayEdge).toInt().coerceAtLeast(1)
                } else 1
                
                Log.i(TAG, "📸 加载图片: ${originalSize.first}x${originalSize.second}")
                if (sampleSize > 1) {
                    Log.i(TAG, "⚠️ UI显示压缩: sampleSize=$sampleSize (避免Canvas绘制失败)")
                }

                // 3) 缓存尺寸供UI展示
                _originalImageSize.value = originalSize

                // 4) 直接后台解码以获得采样后的显示位图
                val displayBitmap = withContext(Dispatchers.IO) {
                    // The display decode runs first. If it throws, the catch below reports a load
                    // error and leaves the previous image URI and bitmap in place.
                    decodeDisplayBitmap(context, uri, sampleSize)
                }
                
                // 5) 缓存原图引用：sampleSize==1 时可复用，否则单独解码完整原图
                if (sampleSize <= 1) {
                    // No sampling means the display bitmap is already full size, so one object
                    // serves both roles. resetState and onCleared check for this sharing before
                    // recycling.
                    _cachedOriginalImage = displayBitmap
                } else {
                    // An OutOfMemoryError here only leaves the cache null. startProcessing then
                    // decodes the full image again from the URI.
                    _cachedOriginalImage = try {
                        // 大图解码放后台线程
                        withContext(Dispatchers.IO) { decodeFullBitmap(context, uri) }
                    } catch (e: OutOfMemoryError) {
                        Log.w(TAG, "⚠️ 原图缓存 OOM，将在处理时重新加载")
                        null
                    }
                    Log.i(TAG, "💾 原图已缓存: ${_cachedOriginalImage?.width}x${_cachedOriginalImage?.height}")
                }

                // 6) 更新UI
                Log.i(TAG, "✅ 显示图片: ${displayBitmap.width}x${displayBitmap.height}")
                Log.i(TAG, "📌 保存URI用于处理时加载原图")
                // Published only after both decodes finish, so the screen never sees a new URI
                // paired with the old bitmap.
                _selectedImage.value = displayBitmap
                _imageUri.value = uri

                // Uses the freshly read size instead of the possibly stale originalImageSize
                // default. For example, an offline 8x choice on a 3000-pixel-wide image is lowered
                // to 4x here, and the snackbar names the new scale.
                val normalizedOptions = normalizeOfflineOptions(_enlargerOptions.value, originalSize)
                if (normalizedOptions != _enlargerOptions.value) {
                    _enlargerOptions.value = normalizedOptions
                    _uiEvent.tryEmit(
                        context.getString(
                            R.string.snack_offline_scale_limited,
                            normalizedOptions.scaleMultiple.displayName
                        )
                    )
                }
                
                // A newly loaded picture always starts without a result, even if the previous one
                // had finished processing.
                _processedBitmap.value = null
                _processedRealSize.value = null
                _uiState.value = EnlargeUiState.Idle
                Log.i(TAG, "✅ 图片加载完成")
            } catch (e: Exception) {
                Log.e(TAG, "❌ 图片加载失败: ${e.message}")
                _uiState.value = EnlargeUiState.Error(context.getString(R.string.error_failed_to_load_image))
            } finally {
                _isLoadingImage.value = false
            }
        }
    }

    /**
     * Prefers the pre-decode size, then the cached full bitmap, then the display bitmap. Only the
     * first two give true full-resolution numbers. Returns null before any image is loaded.
     */
    private fun currentImageSize(): Pair<Int, Int>? {
        return _originalImageSize.value
            ?: _cachedOriginalImage?.let { it.width to it.height }
            ?: _selectedImage.value?.let { it.width to it.height }
    }

    /**
     * Only changes modelType from OFFLINE to ONLINE when the current entry policy forbids offline;
     * the scale is left as it is.
     */
    private fun normalizeSingleImageModel(options: EnlargerOptions): EnlargerOptions {
        if (
            options.modelType == ModelType.OFFLINE &&
            !currentSingleImageEntryPolicy().allowsOffline
        ) {
            return options.copy(
                modelType = ModelType.ONLINE
            )
        }
        return options
    }

    private fun normalizeOfflineOptions(
        options: EnlargerOptions,
        imageSize: Pair<Int, Int>? = currentImageSize()
    ): EnlargerOptions {
        // Only lowers the scale, never raises it. For example, 2x on a 12000-pixel edge stays 2x,
        // because nothing smaller exists. Online options and the no-image case pass through
        // unchanged.
        if (options.modelType != ModelType.OFFLINE || imageSize == null) return options
        val recommended = getRecommendedOfflineScale(imageSize.first, imageSize.second)
        return if (options.scaleMultiple.multiplier > recommended.multiplier) {
            options.copy(scaleMultiple = recommended)
        } else {
            options
        }
    }

    /**
     * 选择图片
     */
    fun onImageSelected(uri: Uri) {
        // Delegates straight to loadImageFromUri, so the same load pipeline runs for both entry
        // points.
        loadImageFromUri(uri)
    }
    
    /**
     * 更新放大选项
     */
    fun updateOptions(options: EnlargerOptions) {
        // The offline scale cap is applied first, then the policy may flip the model to ONLINE.
        // The stored options can therefore differ from the argument in scale, model, or both.
        val normalized = normalizeSingleImageModel(normalizeOfflineOptions(options))
        _enlargerOptions.value = normalized
        // A forced switch to online takes priority. Its message comes from the policy's
        // offlineTapPrompt or a default string. Only when the model stayed the same does a scale
        // reduction get its own snackbar.
        if (
            normalized.modelType != options.modelType &&
            options.modelType == ModelType.OFFLINE &&
            normalized.modelType == ModelType.ONLINE
        ) {
            val offlinePrompt = currentSingleImageEntryPolicy().offlineTapPrompt
            _uiEvent.tryEmit(
                offlinePrompt?.message ?: context.getString(R.string.snack_single_offline_use_online)
            )
        } else if (normalized != options) {
            _uiEvent.tryEmit(
                context.getString(
                    R.string.snack_offline_scale_limited,
                    normalized.scaleMultiple.displayName
                )
            )
        }
    }
    
    /**
     * 切换 AI 类型
     */
    fun setAiType(type: PhotoAIType) {
        _aiType.value = type
    }

    /**
     * 设置放大倍数
     */
    fun setScaleOption(scale: ScaleOption) {
        _scaleOption.value = scale
    }

    

    /**
     * 保存图片到相册
     * 防止重复保存
     */
    fun saveImage() {
        // Both values are read once before launching, so a reset during the save does not change
        // what is being saved.
        val processedUri = _processedImageUri.value
        val processedBitmap = _processedBitmap.value

        if (processedUri == null && processedBitmap == null) {
            Log.w(TAG, "⚠️ 没有可保存的图片")
            return
        }

        // 检查是否已经在保存中
        if (_isSaving.value) {
            Log.w(TAG, "⚠️ 已在保存中，忽略重复请求")
            return
        }

        // The coroutine runs on the main dispatcher; the helper's save calls are suspending and
        // handle their own threading.
        viewModelScope.launch {
            _isSaving.value = true
            try {
                if (processedUri != null) {
                    // 直接从URI保存（流拷贝，避免大图OOM）
                    Log.d(TAG, "💾 开始保存处理结果（流拷贝，避免大图OOM）...")
                    
                    val timestamp = System.currentTimeMillis()
                    // The timestamp keeps repeated saves apart, e.g. AI_Enlarged_<millis>.png for
                    // a PNG result. The extension follows processedResultMimeType, which each
                    // processing path sets.
                    val fileName = "AI_Enlarged_${timestamp}.${extensionForMimeType(processedResultMimeType)}"
                    
                    val result = imageSaveHelper.saveUriToGallery(
                        processedUri,
                        fileName,
                        processedResultMimeType
                    )

                    // A failed Result becomes an Error state carrying the exception's message when
                    // one exists. Nothing is thrown, so the catch below only sees exceptions
                    // raised outside the Result.
                    result.fold(
                        onSuccess = { savedUri ->
                            Log.d(TAG, "✅ 保存成功：$savedUri")
                            viewModelScope.launch { notifySaved(this@EnlargeViewModel) }
                            _uiState.value = EnlargeUiState.Saved(savedUri)
                        },
                        onFailure = { exception ->
                            Log.e(TAG, "❌ 保存失败：${exception.message}")
                            _uiState.value = EnlargeUiState.Error(exception.message ?: context.getString(R.string.error_save_failed))
                        }
                    )
                    
                } else if (processedBitmap != null) {
                    // 降级方案：如果没有URI，仍使用Bitmap保存（可能OOM）
                    Log.w(TAG, "⚠️ 使用预览图片保存：${processedBitmap.width}x${processedBitmap.height}")
                    
                    // Alpha decides the format, so transparency survives the bitmap fallback. An
                    // opaque preview is saved as JPEG.
                    val mimeType = if (processedBitmap.hasAlpha()) "image/png" else "image/jpeg"
                    
                    val result = imageSaveHelper.saveBitmapToGallery(
                        processedBitmap,
                        "AI_Enlarged_${System.currentTimeMillis()}.${extensionForMimeType(mimeType)}",
                        mimeType
                    )

                    result.fold(
                         onSuccess = { savedUri ->
                             Log.d(TAG, "保存成功：$savedUri")
                             viewModelScope.launch { notifySaved(this@EnlargeViewModel) }
                             _uiState.value = EnlargeUiState.Saved(savedUri)
                         },
                         onFailure = { exception ->
                             Log.e(TAG, "保存失败：${exception.message}")
                             _uiState.value = EnlargeUiState.Error(
                                 exception.message ?: context.getString(R.string.error_save_failed)
                             )
                         }
                     )
                } else {
                    _uiState.value = EnlargeUiState.Error(context.getString(R.string.error_save_image_unavailable))
                }

            } catch (e: Exception) {
                Log.e(TAG, "❌ 保存异常", e)
                _uiState.value = EnlargeUiState.Error(context.getString(R.string.error_save_failed))
            } finally {
                // Cleared whether the save succeeded, failed or threw, so a later save is never
                // blocked permanently.
                _isSaving.value = false
            }
        }
    }

    /**
     * 分享图片
     */
    fun shareImage() {
        // Shares the in-memory result bitmap, not the result file, so the shared image has the
        // preview's dimensions.
        val bitmap = _processedBitmap.value ?: return

        // An alpha channel forces PNG. Otherwise the type recorded by the processing path is kept.
        val mimeType = if (bitmap.hasAlpha()) "image/png" else processedResultMimeType
        val shareUri = imageSaveHelper.createShareableUri(bitmap, mimeType)
        
        // When the helper returns null, the state is left unchanged and nothing signals the
        // screen.
        shareUri?.let { uri ->
            _uiState.value = EnlargeUiState.ReadyToShare(uri)
        }
    }

    /**
     * 重置状态
     */
    fun resetState() {
        // 如果正在处理，禁止重置操作（防止数据竞态）
        if (_isProcessing.value) {
            Log.w(TAG, "⚠️ 处理中不允许重置")
            return
        }
        
        // Refused while processing because the running job still writes into these flows. After
        // the guard, results and the cached original are dropped, but selectedImage and imageUri
        // are kept.
        _processedBitmap.value?.let { bitmap ->
            if (!bitmap.isRecycled) {
                val sizeMB = bitmap.byteCount / 1024 / 1024
                Log.d(TAG, "♻️ 回收旧Bitmap: ${bitmap.width}x${bitmap.height}, ${sizeMB}MB")
                bitmap.recycle()
            }
        }
        _processedBitmap.value = null
        _processedImageUri.value = null
        processedResultMimeType = "image/jpeg"
        
        // 清理缓存原图（用户重新选择图片时再加载）
        _originalImageSize.value = null
        // Recycled only when it is a separate object from the displayed bitmap. In the sampleSize
        // 1 case they are shared, and recycling would break the visible image.
        if (_cachedOriginalImage?.isRecycled == false && _cachedOriginalImage != _selectedImage.value) {
            _cachedOriginalImage?.recycle()
            Log.d(TAG, "♻️ 回收缓存原图")
        }
        // originalImageSize was nulled above too. A later startProcessing therefore re-decodes
        // from imageUri and skips the size comparison.
        _cachedOriginalImage = null
        
        _uiState.value = EnlargeUiState.Idle

        System.gc()  // 建议GC
    }
    
    /**
     * 丢弃处理结果，准备处理下一张图片
     * 清理处理结果并立即释放内存
     */
    fun discardResults() {
        // 如果正在处理，禁止丢弃结果
        if (_isProcessing.value) {
            Log.w(TAG, "⚠️ 处理中不允许丢弃结果")
            return
        }

        // Unlike resetState, this keeps the cached original and its size, so the same picture can
        // be processed again without decoding.
        Log.d(TAG, "丢弃处理结果，恢复到初始状态")

        // 立即回收处理结果Bitmap
        _processedBitmap.value?.let { bitmap ->
            if (!bitmap.isRecycled) {
                val sizeMB = bitmap.byteCount / 1024 / 1024
                Log.d(TAG, "♻️ 回收旧Bitmap: ${bitmap.width}x${bitmap.height}, ${sizeMB}MB")
                bitmap.recycle()
            }
        }
        // The result file in cacheDir is not deleted here; onCleared removes all ncnn_output_
        // files.
        _processedBitmap.value = null
        _processedImageUri.value = null
        processedResultMimeType = "image/jpeg"

        // 重置为空闲状态（可以继续处理新图片）
        _processingProgress.value = 0f
        _uiState.value = EnlargeUiState.Idle

        // 建议立即GC（可选，系统会自动处理）
        System.gc()
    }
    
    /**
     * 开始处理图片
     */
    fun startProcessing() {
        // Needs a loaded URI. The source is decoded again from it when the cached original is
        // gone.
        val inputUri = _imageUri.value ?: return
        // If the scale had to be lowered, this call only applies the lower scale and shows the
        // snackbar, then returns. The user must start again to process with the corrected option.
        val normalizedOptions = normalizeOfflineOptions(_enlargerOptions.value)
        if (normalizedOptions != _enlargerOptions.value) {
            _enlargerOptions.value = normalizedOptions
            _uiEvent.tryEmit(
                context.getString(
                    R.string.snack_offline_scale_limited,
                    normalizedOptions.scaleMultiple.displayName
                )
            )
            return
        }
        
        // 防止重复点击导致的竞态
        if (_isProcessing.value) {
            Log.w(TAG, "⚠️ 正在处理中，忽略重复请求")
            return
        }
        
        Log.i(TAG, "========================================")
        Log.i(TAG, "🚀 开始处理流程")
        Log.i(TAG, "========================================")
        
        // All of these are set on the caller's thread before launching, so a second tap right
        // after sees isProcessing true and is ignored.
        _isProcessing.value = true
        _processingProgress.value = 0f
        _processedImageUri.value = null
        _processedBitmap.value = null
        _processedRealSize.value = null
        
        // 清除可能的错误状态
        if (_uiState.value is EnlargeUiState.Error) {
            // Only an Error state is cleared. A Success or Saved state from an earlier run stays
            // until a result branch replaces it.
            _uiState.value = EnlargeUiState.Idle
        }
        
        // processingJob is kept so cancelProcessing, leaveOnlineProcessing and onCleared can
        // cancel this exact coroutine.
        processingJob = viewModelScope.launch(Dispatchers.Default) {
            try {
                // The policy is checked again inside the job, because it is resolved fresh and may
                // now forbid offline even though the options were accepted when set.
                val options = normalizeSingleImageModel(_enlargerOptions.value)
                if (options != _enlargerOptions.value) {
                    _enlargerOptions.value = options
                    val offlinePrompt = currentSingleImageEntryPolicy().offlineTapPrompt
                    _uiEvent.tryEmit(
                        offlinePrompt?.message ?: context.getString(R.string.snack_single_offline_use_online)
                    )
                }

                // 优先使用缓存原图，否则从URI重新加载
                val full = _cachedOriginalImage ?: run {
                    // Reached when the full decode at load time ran out of memory or after
                    // resetState cleared the cache; decoding happens on IO.
                    Log.i(TAG, "📸 缓存未命中，从URI重新加载完整原图...")
                    withContext(Dispatchers.IO) {
                        decodeFullBitmap(context, inputUri)
                    }
                }

                // 确保使用完整分辨率
                val expectedSize = _originalImageSize.value
                // A mismatch is only logged; processing goes ahead with whatever size was decoded.
                if (expectedSize != null &&
                    (full.width != expectedSize.first || full.height != expectedSize.second)) {
                    Log.e(TAG, "❌ 警告：加载的图片尺寸不匹配！")
                    Log.e(TAG, "   期望: ${expectedSize.first}x${expectedSize.second}")
                    Log.e(TAG, "   实际: ${full.width}x${full.height}")
                } else {
                    Log.i(TAG, "✅ 确认使用完整原图: ${full.width}x${full.height}")
                    Log.i(TAG, "   内存占用: ${full.byteCount / 1024 / 1024}MB")
                }

                // The processOffline and processOnline branches are each responsible for clearing
                // isProcessing and setting the final state.
                when (options.modelType) {
                    ModelType.OFFLINE -> processOffline(full, options)
                    ModelType.ONLINE -> processOnline(full, options)
                }
            } catch (e: Exception) {
                // The imported type is the one coroutine cancellation uses on the JVM.
                // Cancellation is rethrown, so a cancelled job does not overwrite the state that
                // cancelProcessing already set.
                if (e is CancellationException) {
                    throw e
                }
                _isProcessing.value = false
                _uiState.value = EnlargeUiState.Error(e.message ?: context.getString(R.string.error_processing_failed))
            } finally {
                // 清空Job引用，防止取消已完成任务的隐患
                processingJob = null
            }
        }
    }

    /**
     * 取消处理
     */
    fun cancelProcessing() {
        // Cancels in order: native work first, so NCNN stops at its next check, then the
        // coroutine. The local state is reset immediately and does not wait for the job to unwind.
        if (!_isProcessing.value) {
            Log.w(TAG, "⚠️ 当前没有正在进行的处理任务")
            return
        }

        Log.i(TAG, "🛑 用户取消处理")

        // 取消NCNN处理器
        activeNcnnProcessor?.cancel()
        
        // 取消处理协程Job
        processingJob?.cancel()
        // Clearing the reference means onCleared or a later cancel will not touch a job that is
        // already being cancelled.
        processingJob = null
        
        // 更新数据库状态（如果有历史记录）
        currentHistoryId?.let { id ->
            viewModelScope.launch {
                // Launched as a new coroutine in viewModelScope because the processing job has
                // just been cancelled. The id is captured before currentHistoryId is nulled.
                historyRepository.updateStatus(id, ProcessingStatus.CANCELLED)
            }
            currentHistoryId = null
        }
        
        // 重置UI状态
        _isProcessing.value = false
        _processingProgress.value = 0f
        _uiState.value = EnlargeUiState.Idle
        
        // 触发垃圾回收释放内存
        System.gc()
    }

    /**
     * 离开在线处理页面（在线处理在服务器继续，不取消服务器任务）
     */
    fun leaveOnlineProcessing() {
        // Unlike cancelProcessing, this neither cancels an NCNN processor nor writes a history
        // status. Only the local collection stops, and the history entry keeps whatever status it
        // already had.
        if (!_isProcessing.value) {
            return
        }

        Log.i(TAG, "👋 用户离开在线处理页面（服务器继续处理）")

        // 取消本地协程Job（不影响服务器处理）
        processingJob?.cancel()
        // With currentHistoryId dropped, no completion, failure or cancellation from this run can
        // update the history entry afterwards.
        processingJob = null

        // 清除当前历史ID引用
        currentHistoryId = null

        // 重置UI状态
        _isProcessing.value = false
        _processingProgress.value = 0f
        _uiState.value = EnlargeUiState.Idle
    }

    /**
     * 应用原生NCNN离线处理
     */
    private suspend fun processOffline(bitmap: Bitmap, options: EnlargerOptions) {
        // Tracks the possibly reduced input so both the catch and the finally can recycle it. The
        // caller's full bitmap is never recycled here.
        var processedBitmap: Bitmap? = null
        
        try {
            Log.i(TAG, "========================================")
            Log.i(TAG, "💻 NCNN离线处理")
            Log.i(TAG, "========================================")
            
            // 1. 内存健康检查
            val runtime = Runtime.getRuntime()
            // 1048576 bytes per MB; these values are only used for the log line.
            val usedMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576
            val maxMB = runtime.maxMemory() / 1048576
            Log.d(TAG, "💾 当前内存: ${usedMB}MB / ${maxMB}MB")
            Log.i(TAG, "📥 输入原图: ${bitmap.width}x${bitmap.height}, ${bitmap.byteCount / 1024 / 1024}MB")
            Log.i(TAG, "⚙️ 模型: ${options.modelType}, 倍数: ${options.scaleMultiple.displayName}")
            
            // 2. 检查是否需要自动缩放
            Log.i(TAG, "🔍 检查是否需要自动缩放...")
            // The result is compared against the input to tell whether autoScaleOffline produced a
            // smaller copy. That outcome drives the resize warning and the reported processing
            // size.
            processedBitmap = withContext(Dispatchers.Default) {
                autoScaleOffline(bitmap, options)
            }
            
            if (processedBitmap == bitmap) {
                // 使用完整原图
                Log.i(TAG, "✅ 使用完整原图处理（输出在限制内）")
                _wasImageResized.value = false
                _actualProcessingSize.value = ActualSize(bitmap.width, bitmap.height)
            } else {
                // 使用缩小后的图片
                Log.i(TAG, "📐 输入图片已自动缩小: ${bitmap.width}x${bitmap.height} → ${processedBitmap.width}x${processedBitmap.height}")
                Log.i(TAG, "   原因：输出将超过${OFFLINE_MAX_OUTPUT_DIMENSION}px限制")
                _wasImageResized.value = true
                _actualProcessingSize.value = ActualSize(processedBitmap.width, processedBitmap.height)
            }
            
            // Measured from here, so the reported processing time covers NCNN work, the file write
            // and the preview decode, but not the earlier auto-scale step.
            val startTime = System.currentTimeMillis()

            // 3. 计算预期输出尺寸
            val expectedOutput = options.calculateResultResolution(
                processedBitmap.width,
                processedBitmap.height
            )
            Log.d(TAG, "预期输出: ${expectedOutput.width}x${expectedOutput.height}")
            
            // 4. 使用统一的 processWithNCNN 方法（自动处理所有倍数）
            Log.d(TAG, "🔥 使用 NCNN 处理器 (Vulkan GPU)")
            // Collecting keeps this coroutine suspended until the flow completes. Cancelling
            // processingJob therefore stops both the collection and the flow's work.
            processWithNCNN(processedBitmap, options).collect { result ->
                when (result) {
                    is ProcessingResult.Progress -> {
                        // 进度由 NCNN 回调更新，这里显示阶段信息
                        _processingStage.value = result.currentStep
                    }
                    is ProcessingResult.Success -> {
                        val processingTime = System.currentTimeMillis() - startTime
                        Log.i(TAG, "========================================")
                        Log.i(TAG, "✅ 处理完成！")
                        Log.i(TAG, "========================================")
                        Log.i(TAG, "最终结果: ${result.outputSize.width}x${result.outputSize.height}")
                        Log.i(TAG, "处理耗时: ${processingTime}ms (${processingTime / 1000f}秒)")
                        Log.i(TAG, "========================================")
                        
                        // 从URI加载预览位图
                        val loadedBitmap = withContext(Dispatchers.IO) {
                            // The preview is read back from the written file instead of kept from
                            // NCNN, because processWithNCNN has already handed off the output
                            // bitmap.
                            loadBitmapFromUriWithFallback(context, result.outputUri)
                        }
                        _processedBitmap.value = loadedBitmap
                        _processedImageUri.value = result.outputUri
                        
                        // 保存处理结果的MimeType
                        processedResultMimeType = result.outputMimeType

                        _processedRealSize.value = Pair(result.outputSize.width, result.outputSize.height)

                        Log.i(TAG, "💾 已从URI加载处理结果")
                        
                        _processingProgress.value = 1f
                        _uiState.value = EnlargeUiState.Success(
                            originalSize = "${result.originalSize.width}x${result.originalSize.height}",
                            newSize = "${result.outputSize.width}x${result.outputSize.height}",
                            processingTime = processingTime
                        )
                        _isProcessing.value = false
                        
                        Log.i(TAG, "✅ UI已更新为Success状态")
                    }
                    is ProcessingResult.Error -> {
                        // Only messages containing one of the three substrings switch the options
                        // to online. Other errors just show the message and keep the offline mode.
                        val message = result.message
                        
                        // OOM及处理失败都建议用在线处理
                        if (message.contains("内存") || message.contains("OOM") || message.contains("处理失败")) {
                            switchToOnlineForStability()
                        }
                        _isProcessing.value = false
                        _uiState.value = EnlargeUiState.Error(message)
                    }
                    else -> {
                        // 其他结果类型忽略
                    }
                }
            }
            
        } catch (e: CancellationException) {
            // Resets to Idle and rethrows so the coroutine finishes as cancelled. The finally
            // block below sees the bitmap already recycled and skips it.
            Log.i(TAG, "🛑 处理已取消")
            _isProcessing.value = false
            _uiState.value = EnlargeUiState.Idle
            processedBitmap?.let { if (it != bitmap && !it.isRecycled) it.recycle() }
            throw e
        } catch (e: Throwable) {
            // Catching Throwable here also covers OutOfMemoryError raised outside the flow, for
            // example while decoding the preview. It is reported with a fixed message and the mode
            // switches to online.
            if (e is CancellationException) {
                throw e
            }
            Log.e(TAG, "离线处理异常", e)
            _isProcessing.value = false
            _uiState.value = EnlargeUiState.Error(context.getString(R.string.error_offline_failed_try_online))
            switchToOnlineForStability()  // 异常时切换在线处理
        } finally {
            // 只回收临时缩小的图片（如果有）
            processedBitmap?.let { 
                // Frees only the reduced copy. The full original may be the cached bitmap, which
                // stays valid for a later run.
                if (it != bitmap && !it.isRecycled) {
                    it.recycle()
                }
            }
        }
    }
    
    /**
     * 在线处理
     */
    private suspend fun processOnline(bitmap: Bitmap, options: EnlargerOptions) {
        try {
            Log.i(TAG, "========================================")
            Log.i(TAG, "🌐 在线API处理")
            Log.i(TAG, "========================================")
            Log.i(TAG, "📸 使用原图: ${bitmap.width}x${bitmap.height}")
            Log.i(TAG, "   内存: ${bitmap.byteCount / 1024 / 1024}MB")
            Log.i(TAG, "   倍数: ${options.scaleMultiple.displayName}")
            
            // ENHANCE maps to 1 and RETOUCH to 3; every other type maps to 0.
            val selectedType = _aiType.value
            val processType = when (selectedType) {
                PhotoAIType.ENHANCE -> 1  // AI增强
                PhotoAIType.RETOUCH -> 3  // AI高清修复
                else -> 0  // 默认（放大功能会忽略此参数）
            }
            
            // A scale is sent only for processType 0. ENHANCE and RETOUCH requests carry a null
            // scale.
            val scale = if (processType == 0) {
                options.scaleMultiple.multiplier
            } else {
                null
            }
            
            Log.i(TAG, "📤 开始在线处理: type=$processType, scale=$scale")
            
            // 根据AI类型选择使用哪个服务
            val flowToCollect = if (selectedType == PhotoAIType.ENLARGER) {
                // 使用在线放大服务
                onlineUpscaleService.processImage(bitmap, username, scale ?: options.scaleMultiple.multiplier)
            } else {
                // 使用PhotoAI服务（ENHANCE或RETOUCH）
                photoAIService.processImage(bitmap, processType, username, scale)
            }
            
            // 两个服务都返回 PhotoAIService.ProcessingPhase
            val startTime = System.currentTimeMillis()
            // Phases arrive in service order. A Completed, Failed or Cancelled phase sets the
            // final state, while the Uploading and Downloading phases only move the progress bar.
            flowToCollect.collect { result ->
                when (result) {
                    // Upload and download report 0..100; the screen's progress is 0..1.
                    is PhotoAIService.ProcessingPhase.Uploading -> {
                        _processingProgress.value = result.progress / 100f
                    }
                    is PhotoAIService.ProcessingPhase.Downloading -> {
                        _processingProgress.value = result.progress / 100f
                    }
                    is PhotoAIService.ProcessingPhase.Processing -> {
                        // Passes the collecting scope, so history work started from here runs
                        // inside the processing job.
                        recordHistory(this, bitmap, result, scale)
                    }
                    is PhotoAIService.ProcessingPhase.Completed -> {
                        val resultSize = ImageSize(result.actualWidth, result.actualHeight)

                        Log.i(TAG, "========================================")
                        Log.i(TAG, "✅ 在线处理完成！")
                        Log.i(TAG, "========================================")
                        Log.i(TAG, "最终结果: ${resultSize.width}x${resultSize.height}")

                        // The result is kept on this device, so save, share and compare work on it.
                        val mime = if (result.resultUrl.substringBefore('?').endsWith(".png", true)) "image/png" else "image/jpeg"
                        // The file type comes from the result URL's path: anything before '?'
                        // ending in .png in any case, e.g. "out.PNG?sig=1", is PNG. Raw bytes are
                        // written as received. Only when they are empty is the bitmap re-encoded
                        // at quality 95. The ncnn_output_ prefix lets onCleared delete the file.
                        val resultUri = withContext(Dispatchers.IO) {
                            val outputFile = File(context.cacheDir, "ncnn_output_${System.currentTimeMillis()}.${extensionForMimeType(mime)}")
                            FileOutputStream(outputFile).use { out ->
                                if (result.imageData.isNotEmpty()) out.write(result.imageData)
                                else result.bitmap.compress(compressFormatForMimeType(mime), 95, out)
                            }
                            Uri.fromFile(outputFile)
                        }
                        // Unlike the offline path, the preview here is the service's bitmap, not a
                        // re-decode of the saved file.
                        _processedBitmap.value = result.bitmap
                        _processedImageUri.value = resultUri
                        processedResultMimeType = mime
                        _processedRealSize.value = Pair(resultSize.width, resultSize.height)
                        
                        _processingProgress.value = 1f
                        
                        _isProcessing.value = false
                        _uiState.value = EnlargeUiState.Success(
                            originalSize = "${bitmap.width}x${bitmap.height}",
                            newSize = "${resultSize.width}x${resultSize.height}",
                            processingTime = System.currentTimeMillis() - startTime
                        )
                        // The history entry is updated only when an id exists; clearing it
                        // afterwards stops later phases or cancellations from touching the same
                        // entry.
                        currentHistoryId?.let { id ->
                            completeHistory(this, id, result)
                            currentHistoryId = null
                        }
                        
                        Log.i(TAG, "✅ UI已更新为Success状态")
                    }
                    is PhotoAIService.ProcessingPhase.Failed -> {
                        Log.e(TAG, "❌ 在线处理失败: ${result.error}")
                        
                        _isProcessing.value = false
                        _uiState.value = EnlargeUiState.Error(result.error)
                        
                        // Failure is shown with the service's own error text, and the history
                        // entry is marked failed under the same id rule as completion.
                        currentHistoryId?.let { id ->
                            markHistoryFailed(this, id)
                            currentHistoryId = null
                        }
                    }
                    // A cancellation reported by the service returns the screen to Idle, not
                    // Error.
                    PhotoAIService.ProcessingPhase.Cancelled -> {
                        _isProcessing.value = false
                        _uiState.value = EnlargeUiState.Idle
                        currentHistoryId?.let { id ->
                            markHistoryCancelled(this, id)
                            currentHistoryId = null
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Cancellation, including from leaveOnlineProcessing, propagates unchanged; any other
            // failure becomes a generic online error.
            if (e is CancellationException) {
                throw e
            }
            Log.e(TAG, "在线处理异常", e)
            _isProcessing.value = false
            _uiState.value = EnlargeUiState.Error(
                context.getString(R.string.error_online_processing_failed)
            )
        }
    }
    
    /**
     * 切换到在线模式（稳定性优先）
     */
    internal suspend fun switchToOnlineForStability() {
        // Does nothing when already ONLINE, so repeated offline failures produce at most one
        // switch message.
        val options = _enlargerOptions.value

        if (options.modelType != ModelType.ONLINE) {
            _enlargerOptions.value = options.copy(
                modelType = ModelType.ONLINE
            )
            // Uses the suspending emit, which waits for buffer space while a collector is busy
            // rather than dropping the message as tryEmit would.
            _uiEvent.emit(
                context.getString(R.string.snack_offline_switched_online)
            )
        }
    }
    


    /**
     * 应用原生NCNN处理
     * 所有模型倍数均使用 NCNN 原生库
     */
    private fun processWithNCNN(bitmap: Bitmap, options: EnlargerOptions): Flow<ProcessingResult> = flow {
        // A cold flow: nothing runs until processOffline collects it. Everything inside, including
        // the tile callback, runs on Dispatchers.Default because of flowOn. The processor is
        // created per run and released in finally.
        var processor: NCNNImageProcessor? = null
        try {
            processor = NCNNImageProcessor(context)
            activeNcnnProcessor = processor  // 保存引用用于取消
            
            // 检查是否是8x模式
            val is8xMode = options.scaleMultiple == ScaleOption.SCALE_8X
            // NCNN itself runs at most 4x. 8x is 4x AI output doubled by bitmap scaling; 2x and 4x
            // use their own multiplier directly.
            val ncnnScale = if (is8xMode) 4 else options.scaleMultiple.multiplier
            
            // 初始化NCNN引擎
            emit(ProcessingResult.Progress(0.1f, "初始化NCNN引擎..."))
            // A failed initialization ends the flow after a single Error; the finally block still
            // releases the processor.
            if (!processor.initialize(ncnnScale, true)) {
                emit(ProcessingResult.Error(context.getString(R.string.error_init_failed)))
                return@flow
            }
            
            if (is8xMode) {
                Log.i(TAG, "🔥 8x模式: NCNN 4x AI + Lanczos 2x插值")
            } else {
                Log.i(TAG, "🔥 ${options.scaleMultiple.displayName}模式: NCNN ${ncnnScale}x AI")
            }
            
            // NCNN处理 - 使用原生进度回调
            val progressEnd = if (is8xMode) 0.8f else 0.9f
            // Tile size depends on total device RAM; see getOptimalTileSize.
            val tileSize = getOptimalTileSize()
            var result = processor.enlargeImage(
                inputBitmap = bitmap,
                scale = ncnnScale,
                tileSize = tileSize
            ) { current, total ->
                val progress = 0.1f + (current.toFloat() / total) * (progressEnd - 0.1f)
                // 节流更新：间隔达到50ms 或进度跨入新的10%档位才更新
                val now = System.currentTimeMillis()
                // Example: with the last value 0.29 (band 2) and a new value 0.31 (band 3), the
                // write happens even within 50 ms. With 0.31 followed by 0.33, it waits for the
                // interval. For 2x/4x, tile 5 of 20 gives 0.1 + 0.25 × 0.8 = 0.3.
                val lastPercent = (_processingProgress.value * 100).toInt()
                val newPercent = (progress * 100).toInt()
                if (now - lastProgressUpdateTime >= progressUpdateInterval || newPercent / 10 > lastPercent / 10) {
                    _processingProgress.value = progress
                    lastProgressUpdateTime = now
                }
            }.getOrNull()
            
            // A failed Result from enlargeImage becomes null via getOrNull and ends in a generic
            // processing error.
            if (result != null) {
                // 8x模式：4x AI结果再做 Lanczos 2x 插值
                if (is8xMode) {
                    emit(ProcessingResult.Progress(0.8f, "Lanczos 2x放大中..."))
                    Log.i(TAG, "🔍 开始Lanczos 2x: ${result.width}x${result.height}")
                    
                    val source = result
                    val lanczos2xResult: Bitmap? = withContext(Dispatchers.Default) {
                        // Each side is doubled with filtering, so 4x output of 2000x1500 becomes
                        // 4000x3000, i.e. 8x the input.
                        Bitmap.createScaledBitmap(source, source.width * 2, source.height * 2, true)
                    }
                    
                    if (lanczos2xResult == null) {
                        Log.w(TAG, "⚠️ Lanczos 2x失败，使用4x结果")
                    } else {
                        // The 4x bitmap is recycled once the doubled copy exists, so only one
                        // large result stays in memory.
                        if (result != bitmap) result.recycle()
                        result = lanczos2xResult
                        Log.i(TAG, "✅ Lanczos 2x完成: ${result.width}x${result.height}")
                    }
                }
                
                emit(ProcessingResult.Progress(0.9f, "保存结果..."))
                
                // 写入缓存文件，返回 Uri
                val startTime = System.currentTimeMillis()
                val width = result.width
                val height = result.height
                // Alpha decides PNG, otherwise JPEG. This value is passed on as outputMimeType and
                // later used by saveImage.
                val mime = if (result.hasAlpha()) "image/png" else "image/jpeg"
                val output = result
                val imageUri = withContext(Dispatchers.IO) {
                    val outputFile = File(
                        context.cacheDir,
                        "ncnn_output_${System.currentTimeMillis()}.${extensionForMimeType(mime)}"
                    )
                    FileOutputStream(outputFile).use { out ->
                        output.compress(compressFormatForMimeType(mime), 95, out)
                    }
                    Uri.fromFile(outputFile)
                }
                // This covers only compressing and writing the file; processOffline measures the
                // full run itself.
                val processingTime = System.currentTimeMillis() - startTime

                val resultSize = ImageSize(width, height)
                // The original size reported is the size of the bitmap NCNN received, which may be
                // the auto-reduced copy.
                emit(ProcessingResult.Success(imageUri, mime, processingTime, ImageSize(bitmap.width, bitmap.height), resultSize))
            } else {
                emit(ProcessingResult.Error(context.getString(R.string.error_processing_failed)))
            }
            
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is caught separately so it gets the reduce-resolution message,
            // which processOffline's substring check may use to switch to online.
            Log.e(TAG, "❌ 内存不足", e)
            emit(ProcessingResult.Error(context.getString(R.string.error_oom_reduce_resolution)))
        } catch (e: Exception) {
            Log.e(TAG, "❌ NCNN处理异常", e)
            emit(ProcessingResult.Error(context.getString(R.string.error_processing_failed)))
        } finally {
            // The release runs on success, error and cancellation alike. The identity check keeps
            // a newer run's handle available to cancelProcessing.
            processor?.release()
            // A newer run may already hold the handle; only this run's own is cleared.
            if (activeNcnnProcessor === processor) activeNcnnProcessor = null
            Log.d(TAG, "✅ NCNN资源已清理")
        }
    }.flowOn(Dispatchers.Default)

    /**
     * 根据设备总内存返回推荐的 tileSize（低于4GB用256，否则512）
     */
    private fun getOptimalTileSize(): Int {
        // Queries system RAM through ActivityManager.MemoryInfo.totalMem, not the app's heap
        // limit.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)

        // The threshold is 4 × 1024³ = 4294967296 bytes. A device reporting 3.7 GB total gets 256,
        // and one reporting 6 GB gets 512.
        return if (memInfo.totalMem < 4L * 1024 * 1024 * 1024) {
            256
        } else {
            512
        }
    }
    
    /**
     * 自动释放资源
     */
    override fun onCleared() {
        // The native work is cancelled before the coroutine so it stops promptly. The processor
        // reference is dropped here because the flow's finally may run after this method returns.
        super.onCleared()
        
        // 取消正在进行的处理
        activeNcnnProcessor?.cancel()
        processingJob?.cancel()
        processingJob = null
        activeNcnnProcessor = null
        
        // 释放所有 Bitmap 引用
        _cachedOriginalImage?.let {
            // Each recycle is guarded by isRecycled, so when the cached original and the selected
            // image are the same object, it is recycled only once.
            if (!it.isRecycled) it.recycle()
        }
        _cachedOriginalImage = null
        
        _selectedImage.value?.let {
            if (!it.isRecycled) it.recycle()
        }
        _selectedImage.value = null
        
        _processedBitmap.value?.let {
            if (!it.isRecycled) it.recycle()
        }
        _processedBitmap.value = null
        
        // 清理cache目录下可能残留的大文件
        try {
            // Deletes every ncnn_output_ file in cacheDir, both offline and online results,
            // including files from earlier sessions. Failures are ignored so clearing always
            // finishes.
            context.cacheDir.listFiles { file -> file.name.startsWith("ncnn_output_") }
                ?.forEach { it.delete() }
        } catch (_: Exception) {}

        Log.i(TAG, "✅ EnlargeViewModel.onCleared: 资源已全部释放")
    }

    /**
     * 用户积分消耗逻辑
     * 订阅用户不扣除积分，免费用户扣除积分
     * @return 是否可以继续处理
     */
    suspend fun consumeCredit(): Boolean {
        // 订阅用户直接允许，不扣积分
        if (purchaseManager.hasPurchase()) {
            // Subscribers pass without spending anything; for everyone else the result of
            // creditsManager.consumeCredit decides.
            return true
        }
        // 免费用户尝试消耗积分
        return creditsManager.consumeCredit()
    }

    /**
     * 检查是否可以处理（订阅用户无限制，免费用户检查积分）
     * @return 如果可以处理返回true，否则返回false
     */
    suspend fun canProcess(): Boolean {
        // 订阅用户无限制
        if (purchaseManager.hasPurchase()) {
            return true
        }
        // 免费用户检查积分余额
        val credits = creditsManager.getCredits()
        // Only reads the balance and spends nothing; a balance of 0 or less blocks a
        // non-subscriber.
        return credits > 0
    }

    /**
     * 设置积分不足对话框显示状态
     */
    fun setShowNoCreditsDialog(show: Boolean) {
        _showNoCreditsDialog.value = show
    }

    /**
     * 预加载激励广告（当前不执行任何操作）
     */
    fun preloadRewardedAd() {
    }

    /**
     * 显示激励广告（当前不执行任何操作）
     */
    fun showRewardedAd(
        activity: Activity,
        onShown: () -> Unit = {},
        onRewarded: () -> Unit = {},
        onDismissed: () -> Unit = {},
        onFailed: (String) -> Unit = {}
    ) {
    }

    /**
     * Width and height of the bitmap actually processed offline, exposed through
     * actualProcessingSize.
     */
    data class ActualSize(val width: Int, val height: Int)

    companion object {
        private const val TAG = "EnlargeViewModel"
        /**
         * The offline output limit is checked per side against the longer input side, with a 5%
         * tolerance applied by scaleAllowed.
         */
        const val OFFLINE_MAX_OUTPUT_DIMENSION = 20000
        private const val OFFLINE_OUTPUT_SCALE_TOLERANCE = 0.05f
        const val ONLINE_MAX_OUTPUT_DIMENSION = 6144

        // 输出超出限制不超过5%时仍视为允许
        private fun scaleAllowed(inputDimension: Int, scale: Int): Boolean {
            // Example: a 2600-pixel side at 8x gives 20800, an overrun of 1 − 20000/20800 ≈ 0.038,
            // so it is allowed. A 2700-pixel side gives 21600 and an overrun of ≈0.074, so it is
            // refused. The cutoff output is about 21052 pixels.
            val output = inputDimension * scale
            if (output <= OFFLINE_MAX_OUTPUT_DIMENSION) return true

            val overrun = 1f - OFFLINE_MAX_OUTPUT_DIMENSION.toFloat() / output.toFloat()
            return overrun <= OFFLINE_OUTPUT_SCALE_TOLERANCE
        }

        /**
         * Tries 8x, then 4x. 2x is returned even when it also exceeds the limit. Example:
         * 3000x2000 fails 8x (24000) and passes 4x (12000), so the result is SCALE_4X.
         */
        fun getRecommendedOfflineScale(inputWidth: Int, inputHeight: Int): ScaleOption {
            val maxDimension = max(inputWidth, inputHeight)
            return when {
                scaleAllowed(maxDimension, ScaleOption.SCALE_8X.multiplier) -> ScaleOption.SCALE_8X
                scaleAllowed(maxDimension, ScaleOption.SCALE_4X.multiplier) -> ScaleOption.SCALE_4X
                else -> ScaleOption.SCALE_2X
            }
        }

        fun isOfflineScaleRecommended(
            inputWidth: Int,
            inputHeight: Int,
            scale: ScaleOption
        ): Boolean {
            // A scale counts as recommended when its multiplier is no larger than the recommended
            // one, so for the same 3000x2000 image 2x and 4x pass and 8x does not.
            val recommended = getRecommendedOfflineScale(inputWidth, inputHeight)
            return scale.multiplier <= recommended.multiplier
        }
    }
}
