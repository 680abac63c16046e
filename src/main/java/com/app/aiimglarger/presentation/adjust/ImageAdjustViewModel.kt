/*
 * Runs an image-adjustment screen: loading a picture, rendering slider edits, colour lookup tables
 * (LUTs) and filter presets onto it, optionally sending it for online enhancement, and saving the
 * result. loadImage fills the bitmap flows, then every edit funnels into applyAdjustments, which
 * renders offline through applyAndSyncImages or starts the online flow. Rendering always starts
 * from the loaded base bitmaps with the current parameters and LUT, so edits never stack on an
 * earlier render. Each kind of work keeps its own Job, and a newer request cancels only its own
 * kind. Thumbnails for LUTs and presets are built on IO from a downscaled copy and cached by id
 * until resetAll or onCleared.
 */
package com.app.aiimglarger.presentation.adjust

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.aiimglarger.R
import com.app.aiimglarger.data.ads.AdManager
import com.app.aiimglarger.data.billing.CreditsManager
import com.app.aiimglarger.data.billing.PurchaseManager
import com.app.aiimglarger.data.model.AdjustCategory
import com.app.aiimglarger.data.model.FilterCategory
import com.app.aiimglarger.data.model.FilterPreset
import com.app.aiimglarger.data.model.ImageAdjustParameters
import com.app.aiimglarger.data.model.ImageAdjustState
import com.app.aiimglarger.data.model.LUTItem
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.data.network.PhotoAIService
import com.app.aiimglarger.data.repository.HistoryRepository
import com.app.aiimglarger.domain.processor.ImageAdjustProcessor
import com.app.aiimglarger.domain.service.FilterPresetManager
import com.app.aiimglarger.domain.service.LUTManager
import com.app.aiimglarger.domain.service.MemoryMonitor
import com.app.aiimglarger.util.ImageUtilsHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

@HiltViewModel
class ImageAdjustViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val adjustProcessor: ImageAdjustProcessor,
    private val imageUtils: ImageUtilsHelper,
    private val photoAIService: PhotoAIService,
    internal val historyRepository: HistoryRepository,
    internal val memoryMonitor: MemoryMonitor,
    private val filterPresetManager: FilterPresetManager,
    internal val lutManager: LUTManager,
    private val creditsManager: CreditsManager,
    private val purchaseManager: PurchaseManager,
    private val adManager: AdManager
) : ViewModel() {

    /**
     * Username sent with every online processing request.
     */
    companion object {
        private const val TAG = "ImageAdjustViewModel"
        private const val username = "android_user"
    }

    /**
     * Id of the history record for the running online job; leaveOnlineProcessing clears it so
     * nothing more is linked to the job the user left.
     */
    internal var currentHistoryId: String? = null

    /**
     * Screen-wide status: Idle, Processing, Success carrying the rendered preview, or Error
     * carrying a message for the user.
     */
    internal val _state = MutableStateFlow<ImageAdjustState>(ImageAdjustState.Idle)
    val state: StateFlow<ImageAdjustState> = _state.asStateFlow()

    internal val _parameters = MutableStateFlow(ImageAdjustParameters())
    val parameters: StateFlow<ImageAdjustParameters> = _parameters.asStateFlow()

    /**
     * Base bitmap for every preview render. After loadImage it is the full decoded image, not a
     * scaled copy.
     */
    internal val _originalImage = MutableStateFlow<Bitmap?>(null)
    val originalImage: StateFlow<Bitmap?> = _originalImage.asStateFlow()

    /**
     * Set only by loadImage, so the compare view keeps showing the unedited image while edits
     * replace the preview.
     */
    private val _compareOriginalImage = MutableStateFlow<Bitmap?>(null)
    val compareOriginalImage: StateFlow<Bitmap?> = _compareOriginalImage.asStateFlow()

    internal val _previewImage = MutableStateFlow<Bitmap?>(null)
    val previewImage: StateFlow<Bitmap?> = _previewImage.asStateFlow()

    /**
     * Latest rendered result at export size; saveImage writes this one first.
     */
    internal val _exportImage = MutableStateFlow<Bitmap?>(null)
    val exportImage: StateFlow<Bitmap?> = _exportImage.asStateFlow()

    /**
     * Base bitmap for export renders. applyAndSyncImages compares it to the preview base to decide
     * whether a second render is needed.
     */
    internal var exportOriginalImage: Bitmap? = null

    private val _selectedCategory = MutableStateFlow<AdjustCategory?>(null)
    val selectedCategory: StateFlow<AdjustCategory?> = _selectedCategory.asStateFlow()

    private val _selectedPresetCategory = MutableStateFlow(FilterCategory.ALL)
    val selectedPresetCategory: StateFlow<FilterCategory> = _selectedPresetCategory.asStateFlow()

    internal val _selectedPreset = MutableStateFlow<FilterPreset?>(null)
    val selectedPreset: StateFlow<FilterPreset?> = _selectedPreset.asStateFlow()

    /**
     * Replaced by the preset's defaultIntensity whenever a new preset is selected; 0.7 only covers
     * the time before any selection.
     */
    private val _currentPresetIntensity = MutableStateFlow(0.7f)
    val currentPresetIntensity: StateFlow<Float> = _currentPresetIntensity.asStateFlow()

    internal val _showPresetIntensity = MutableStateFlow(false)
    val showPresetIntensity: StateFlow<Boolean> = _showPresetIntensity.asStateFlow()

    internal val _selectedLUT = MutableStateFlow<LUTItem?>(null)
    val selectedLUT: StateFlow<LUTItem?> = _selectedLUT.asStateFlow()

    /**
     * Replaced with the chosen intensity on every applyLUT call.
     */
    internal val _currentLUTIntensity = MutableStateFlow(0.8f)
    val currentLUTIntensity: StateFlow<Float> = _currentLUTIntensity.asStateFlow()

    internal val _showLUTIntensity = MutableStateFlow(false)
    val showLUTIntensity: StateFlow<Boolean> = _showLUTIntensity.asStateFlow()

    private val _showNoCreditsDialog = MutableStateFlow(false)
    val showNoCreditsDialog: StateFlow<Boolean> = _showNoCreditsDialog.asStateFlow()

    private val _showCompare = MutableStateFlow(false)
    val showCompare: StateFlow<Boolean> = _showCompare.asStateFlow()

    internal val _modelType = MutableStateFlow(ModelType.OFFLINE)
    val modelType: StateFlow<ModelType> = _modelType.asStateFlow()

    internal val _processingProgress = MutableStateFlow(0f)
    val processingProgress: StateFlow<Float> = _processingProgress.asStateFlow()

    internal val _processingStage = MutableStateFlow("")
    val processingStage: StateFlow<String> = _processingStage.asStateFlow()

    /**
     * True from the first slider change until the debounced render finishes or fails.
     */
    private val _isAdjusting = MutableStateFlow(false)
    val isAdjusting: StateFlow<Boolean> = _isAdjusting.asStateFlow()

    // Thumbnails are generated concurrently on IO and read on main, so the caches are concurrent maps.
    private val lutThumbnailCache = ConcurrentHashMap<String, Bitmap>()
    private val presetThumbnailCache = ConcurrentHashMap<String, Bitmap>()

    /**
     * Incremented by resetAll so the UI knows to request thumbnails again after the caches are
     * cleared.
     */
    private val _thumbnailVersion = MutableStateFlow(0)
    val thumbnailVersion: StateFlow<Int> = _thumbnailVersion.asStateFlow()

    private var livePreviewJob: Job? = null

    /**
     * Downscaled copy built at load time. Thumbnails are rendered from it, which keeps per-item
     * work small.
     */
    private var filterPreviewBitmap: android.graphics.Bitmap? = null

    private var debounceJob: Job? = null

    private val adjustProcessingMutex = Mutex()
    /**
     * One job per kind of work, so a LUT change cancels only an older LUT render and leaves a
     * slider render running.
     */
    private var adjustmentProcessingJob: Job? = null
    private var lutProcessingJob: Job? = null
    private var presetProcessingJob: Job? = null

    /**
     * Decodes the picked image and makes it the base for preview, compare and export. A null uri
     * sets Error at once and decodes nothing.
     */
    fun loadImage(uri: Uri?) {
        if (uri == null) {
            Log.w(TAG, "URI为空，无法加载图片")
            _state.value = ImageAdjustState.Error(context.getString(R.string.label_no_image_selected))
            return
        }

        viewModelScope.launch {
            try {
                // Processing stays set until decoding, the size check and scaling finish, and is
                // replaced by Idle or Error.
                _state.value = ImageAdjustState.Processing

                // Empties the processor cache before the new image is decoded.
                withContext(Dispatchers.IO) {
                    adjustProcessor.clearCache()
                }

                // The elvis throw covers both a stream that cannot be opened and a stream that
                // BitmapFactory cannot decode, since either gives null.
                val originalBitmap = withContext(Dispatchers.IO) {
                    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                        ?: throw IllegalStateException(context.getString(R.string.error_failed_to_load_image))
                }

                // An oversized image is recycled and rejected before any scaled copy is made, so
                // no further memory is spent on it.
                if (!memoryMonitor.isResolutionSafe(originalBitmap.width, originalBitmap.height)) {
                    withContext(Dispatchers.IO) {
                        originalBitmap.recycle()
                    }
                    _state.value = ImageAdjustState.Error(
                        "图片尺寸过大：${originalBitmap.width}x${originalBitmap.height}\n" +
                        "最大支持单边 25000px"
                    )
                    return@launch
                }

                Log.d(TAG, "📸 原图: ${originalBitmap.width}x${originalBitmap.height}")

                // Preview, export base and a downscaled source for filter thumbnails
                val (previewBitmap, exportBitmap, filterPreview) = withContext(Dispatchers.IO) {
                    // Only the thumbnail source is scaled. The preview and export slots in the
                    // Triple are the same full-size bitmap.
                    val (filterW, filterH) = ImageUtilsHelper.calcDisplaySize(
                        originalBitmap.width, originalBitmap.height,
                        com.app.aiimglarger.data.util.Constants.LIVE_PREVIEW_MAX_SIZE
                    )
                    Triple(
                        originalBitmap,
                        originalBitmap,
                        Bitmap.createScaledBitmap(originalBitmap, filterW, filterH, true)
                    )
                }

                filterPreviewBitmap = filterPreview
                livePreviewBitmap = withContext(Dispatchers.IO) {
                    val maxSize = com.app.aiimglarger.data.util.Constants.LIVE_PREVIEW_MAX_SIZE
                    val (displayW, displayH) = ImageUtilsHelper.calcDisplaySize(
                        previewBitmap.width, previewBitmap.height, maxSize
                    )

                    // When calcDisplaySize returns the source size, the bitmap is reused as it is
                    // instead of being copied.
                    if (displayW == previewBitmap.width && displayH == previewBitmap.height) {
                        previewBitmap
                    } else {
                        Bitmap.createScaledBitmap(previewBitmap, displayW, displayH, true)
                    }
                }

                // All four slots point at one bitmap, so the first render's export and preview
                // come from the same base.
                _originalImage.value = previewBitmap
                _compareOriginalImage.value = previewBitmap
                _previewImage.value = previewBitmap
                _exportImage.value = exportBitmap
                this@ImageAdjustViewModel.exportOriginalImage = exportBitmap

                _state.value = ImageAdjustState.Idle
            } catch (e: OutOfMemoryError) {
                // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch
                // to reach the user-facing message.
                Log.e(TAG, "❌ 加载图片OOM", e)
                System.gc()
                _state.value = ImageAdjustState.Error(context.getString(R.string.error_oom_use_smaller_image))
            } catch (e: Exception) {
                _state.value = ImageAdjustState.Error(e.message ?: context.getString(R.string.error_failed_to_load_image))
            }
        }
    }

    /**
     * Applies the change to the parameters at once, so the sliders update without waiting, and
     * debounces the render.
     */
    fun updateParameter(update: (ImageAdjustParameters) -> ImageAdjustParameters) {
        val newParams = update(_parameters.value)
        _parameters.value = newParams

        // Cancelling both jobs drops a pending timer and any render still running, so only the
        // latest parameters reach the processor.
        adjustmentProcessingJob?.cancel()
        debounceJob?.cancel()

        _isAdjusting.value = true

        debounceJob = viewModelScope.launch {
            // Each call restarts the 300 ms wait. Three slider moves 100 ms apart give a single
            // render, 300 ms after the third.
            delay(300)
            // In online mode slider changes only update parameters; nothing is rendered locally,
            // and the busy flag is cleared.
            if (_modelType.value == ModelType.OFFLINE) {
                applyAdjustments()
            } else {
                _isAdjusting.value = false
            }
        }
    }

    /**
     * Zeroes one group of parameters through positional copy and re-renders right away, skipping
     * the debounce.
     */
    fun resetCategory(category: AdjustCategory) {
        val current = _parameters.value
        // Positional copy keeps every argument not passed, so COLOR passes the first six back
        // unchanged and zeroes 7 to 11, while any later values stay as they were.
        _parameters.value = when (category) {
            // Light values occupy the first six parameters
            AdjustCategory.LIGHT -> current.copy(
                0f, 0f, 0f, 0f, 0f, 0f
            )
            // Color values occupy parameters 7 to 11
            AdjustCategory.COLOR -> current.copy(
                current.component1(), current.component2(), current.component3(),
                current.component4(), current.component5(), current.component6(),
                0f, 0f, 0f, 0f, 0f
            )
            // Detail values occupy the last six parameters
            AdjustCategory.DETAIL -> current.copy(
                current.component1(), current.component2(), current.component3(),
                current.component4(), current.component5(), current.component6(),
                current.component7(), current.component8(), current.component9(),
                current.component10(), current.component11(),
                0f, 0f, 0f, 0f, 0f, 0f
            )
            else -> current
        }
        applyAdjustments()
    }

    /**
     * Single entry point for rendering. The model type chooses a local render or an upload for
     * online enhancement.
     */
    fun applyAdjustments() {
        when (_modelType.value) {
            ModelType.OFFLINE -> applyOfflineAdjustments()
            ModelType.ONLINE -> applyOnlineEnhancement()
        }
    }

    @Deprecated("内部使用", ReplaceWith("applyAdjustments()"))
    private fun applyAdjustmentsOld() {
        val original = _originalImage.value ?: return

        viewModelScope.launch {
            try {
                _state.value = ImageAdjustState.Processing
                val result = adjustProcessor.applyAdjustments(original, _parameters.value)
                _previewImage.value = result
                _state.value = ImageAdjustState.Success(result)
            } catch (e: Exception) {
                _state.value = ImageAdjustState.Error(e.message ?: context.getString(R.string.error_processing_failed))
            }
        }
    }

    /**
     * Renders the current parameters and LUT onto the base images. It returns at once when no
     * image is loaded.
     */
    private fun applyOfflineAdjustments() {
        val original = _originalImage.value ?: return
        // Read before launching, so the render uses the base images that were current when it was
        // requested.
        val exportOriginal = this.exportOriginalImage

        // A newer request replaces an older render still in progress.
        adjustmentProcessingJob?.cancel()

        adjustmentProcessingJob = viewModelScope.launch {
            try {
                // The Processing state is not set here, so the previous image stays on screen
                // while slider renders run.
                val preview = applyAndSyncImages(
                    original = original,
                    exportOriginal = exportOriginal,
                    params = _parameters.value,
                    lut = _selectedLUT.value,
                    lutIntensity = _currentLUTIntensity.value
                )

                _isAdjusting.value = false

                _state.value = ImageAdjustState.Success(preview)
            } catch (e: OutOfMemoryError) {
                // The busy flag is cleared on every exit path, otherwise the UI would stay in its
                // adjusting state after a failure.
                _isAdjusting.value = false
                Log.e(TAG, "❌ 应用调整OOM", e)
                System.gc()
                _state.value = ImageAdjustState.Error(context.getString(R.string.error_oom_use_smaller_image))
            } catch (e: Exception) {
                _isAdjusting.value = false
                // Cancellation comes from a newer request replacing this one and is not shown as
                // an error.
                if (e !is CancellationException) {
                    _state.value = ImageAdjustState.Error(e.message ?: context.getString(R.string.error_processing_failed))
                }
            }
        }
    }

    /**
     * Renders the preview and, when the export base is a different bitmap, a separate export
     * image, then returns the preview.
     */
    private suspend fun applyAndSyncImages(
        original: Bitmap,
        exportOriginal: Bitmap?,
        params: ImageAdjustParameters,
        lut: LUTItem?,
        lutIntensity: Float
    ): Bitmap {
        // The parameters are applied first and the LUT second, on the default dispatcher. When
        // applyLUT returns null, the adjusted image is used without the LUT.
        val preview = withContext(Dispatchers.Default) {
            if (lut != null) {
                val result = adjustProcessor.applyAdjustments(original, params)
                lutManager.applyLUT(result, lut, lutIntensity) ?: result
            } else {
                adjustProcessor.applyAdjustments(original, params)
            }
        }

        // Published before the export render starts, so the preview shows up without waiting for a
        // possibly larger export render.
        _previewImage.value = preview

        // After loadImage both bases are one bitmap, so this branch is skipped and the export
        // image is simply the preview.
        if (exportOriginal != null && exportOriginal != original) {
            withContext(Dispatchers.Default) {
                if (lut != null) {
                    val exportResult = adjustProcessor.applyAdjustments(exportOriginal, params)
                    _exportImage.value = lutManager.applyLUT(exportResult, lut, lutIntensity) ?: exportResult
                } else {
                    val exportResult = adjustProcessor.applyAdjustments(exportOriginal, params)
                    _exportImage.value = exportResult
                }
            }
        } else {
            _exportImage.value = preview
        }

        return preview
    }

    /**
     * Uploads the export base for online enhancement. Progress, new base images and history are
     * handled by OnlineEnhancementCollector.
     */
    private fun applyOnlineEnhancement() {
        val original = _originalImage.value ?: return
        // Falls back to the preview base when no separate export base exists.
        val exportOriginal = this.exportOriginalImage ?: original

        // Shares the job slot with offline renders, so switching modes cancels whichever run is
        // pending.
        adjustmentProcessingJob?.cancel()

        adjustmentProcessingJob = viewModelScope.launch {
            try {
                Log.i(TAG, "========================================")
                Log.i(TAG, "🌐 在线增强处理")
                Log.i(TAG, "========================================")

                // The upload bitmap is prepared before the Processing state is set.
                val uploadBitmap = withContext(Dispatchers.Default) {
                    exportToUpload(exportOriginal)
                }
                Log.i(TAG, "📸 上传图: ${uploadBitmap.width}x${uploadBitmap.height}")

                _state.value = ImageAdjustState.Processing

                // Enhancement without enlargement; OnlineEnhancementCollector maps each phase to the
                // progress, the new base images and the history record.
                photoAIService.processImage(
                    bitmap = uploadBitmap,
                    type = PhotoAIService.TYPE_SHARPEN,
                    username = username,
                    scaleRadio = null
                ).collect(OnlineEnhancementCollector(this@ImageAdjustViewModel, original))
            } catch (e: Throwable) {
                // Cancellation is rethrown so leaveOnlineProcessing or a newer request ends the
                // coroutine quietly instead of showing an error.
                if (e is CancellationException) throw e
                Log.e(TAG, "在线处理异常", e)
                _processingStage.value = ""
                _state.value = ImageAdjustState.Error(context.getString(R.string.error_online_processing_failed))
            }
        }
    }

    /**
     * Checks without spending anything: a purchase always allows processing, otherwise at least
     * one credit is needed, e.g. 1 credit gives true and 0 gives false.
     */
    suspend fun canProcess(): Boolean {
        val hasPurchase = purchaseManager.hasPurchase()
        if (hasPurchase) return true
        val credits = creditsManager.getCredits()
        return credits > 0
    }

    /**
     * A purchase never spends credits. Otherwise the result of creditsManager.consumeCredit is
     * returned as it is.
     */
    suspend fun consumeCredit(): Boolean {
        val hasPurchase = purchaseManager.hasPurchase()
        if (hasPurchase) return true
        return creditsManager.consumeCredit()
    }

    fun setShowNoCreditsDialog(show: Boolean) {
        _showNoCreditsDialog.value = show
    }

    fun preloadRewardedAd() {
    }

    fun showRewardedAd(
        activity: Activity,
        onShown: () -> Unit = {},
        onRewarded: () -> Unit = {},
        onDismissed: () -> Unit = {},
        onFailed: (String) -> Unit = {}
    ) {
    }

    /**
     * Exposed from the ad manager directly, so these flows are the manager's own state.
     */
    val isAdLoading: StateFlow<Boolean>
        get() = adManager.isAdLoading

    val isAdAvailable: StateFlow<Boolean>
        get() = adManager.isAdAvailable

    /**
     * Only acts while Processing. It stops local collection of the online job and returns the
     * screen to Idle.
     */
    fun leaveOnlineProcessing() {
        val currentState = _state.value
        if (currentState is ImageAdjustState.Processing) {
            Log.i(TAG, "👋 用户离开在线图像调整处理页面（服务器继续处理）")
            // Cleared first so no later result is tied to the record of the job being left.
            currentHistoryId = null
            adjustmentProcessingJob?.cancel()
            adjustmentProcessingJob = null
            _processingStage.value = ""
            _state.value = ImageAdjustState.Idle
        }
    }

    private var livePreviewBitmap: Bitmap? = null

    /**
     * Only the map is emptied; cached bitmaps are not recycled here.
     */
    private fun clearLUTThumbnailCache() {
        lutThumbnailCache.clear()
    }

    private fun clearPresetThumbnailCache() {
        presetThumbnailCache.clear()
    }

    /**
     * Selects a LUT and renders it on top of the current parameters. fromSlider is true only when
     * called from updateLUTIntensity.
     */
    fun applyLUT(lut: LUTItem, intensity: Float = lut.defaultIntensity, fromSlider: Boolean = false) {
        val currentLUT = _selectedLUT.value
        // Tapping the LUT that is already selected, at its default intensity, only toggles the
        // slider. updateLUTIntensity passes the slider value with fromSlider, so it always
        // re-renders, the default value included.
        if (!fromSlider && currentLUT?.id == lut.id && intensity == lut.defaultIntensity) {
            _showLUTIntensity.value = !_showLUTIntensity.value
            Log.d(TAG, "Toggle LUT intensity slider: ${_showLUTIntensity.value}")
            return
        }

        // Cancels an older LUT render before the selection changes, so a late result for a
        // previous LUT cannot overwrite this one.
        lutProcessingJob?.cancel()

        _selectedLUT.value = lut
        _currentLUTIntensity.value = intensity
        // A slider value keeps the slider open. A fresh selection at the default closes it.
        if (!fromSlider && intensity == lut.defaultIntensity) {
            _showLUTIntensity.value = false
        }

        // Captured before launching, like in applyOfflineAdjustments, so the render works on the
        // images current at request time.
        val original = _originalImage.value
        val exportOriginal = this.exportOriginalImage

        // The selection is already stored at this point, so a failure here still leaves the new
        // LUT and intensity selected.
        if (original == null || original.isRecycled) {
            Log.e(TAG, "Cannot apply LUT: original image is null or recycled")
            _state.value = ImageAdjustState.Error(context.getString(R.string.error_original_image_unavailable))
            return
        }

        Log.i(TAG, "🎨 应用 LUT: ${lut.name}, intensity=$intensity")

        // Unlike slider renders, LUT renders set Processing and then Success with the preview.
        lutProcessingJob = viewModelScope.launch {
            try {
                _state.value = ImageAdjustState.Processing

                val preview = applyAndSyncImages(
                    original = original,
                    exportOriginal = exportOriginal,
                    params = _parameters.value,
                    lut = lut,
                    lutIntensity = intensity
                )

                Log.i(TAG, "  ✅ LUT 应用成功")
                _state.value = ImageAdjustState.Success(preview)
            } catch (e: OutOfMemoryError) {
                Log.e(TAG, "❌ 应用LUT OOM", e)
                System.gc()
                _state.value = ImageAdjustState.Error(context.getString(R.string.error_oom_use_smaller_image))
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    Log.e(TAG, "Failed to apply LUT", e)
                    _state.value = ImageAdjustState.Error(e.message ?: context.getString(R.string.error_processing_failed))
                } else {
                    Log.d(TAG, "LUT processing cancelled")
                }
            }
        }
    }

    fun hideLUTIntensity() {
        _showLUTIntensity.value = false
    }

    /**
     * Debounces intensity changes by 150 ms. The render itself goes through applyLUT with
     * fromSlider so the toggle rule is skipped.
     */
    fun updateLUTIntensity(intensity: Float) {
        val currentLUT = _selectedLUT.value ?: return
        val original = _originalImage.value

        if (original == null || original.isRecycled) {
            Log.e(TAG, "Cannot update LUT intensity: original image not available")
            return
        }

        // Each new slider value cancels the previous pending call, so only the value that rests
        // for 150 ms is rendered.
        lutProcessingJob?.cancel()

        lutProcessingJob = viewModelScope.launch {
            try {
                delay(150)
                // applyLUT cancels lutProcessingJob, which is this wrapper, but the call runs
                // without suspending and has nothing left to do afterwards. The render job it
                // launches then takes the slot.
                applyLUT(currentLUT, intensity, fromSlider = true)
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    Log.e(TAG, "Failed to update LUT intensity", e)
                }
            }
        }
    }

    /**
     * Category and preset lists come directly from filterPresetManager with no caching here.
     */
    fun getAvailablePresetCategories(): List<FilterCategory> {
        return filterPresetManager.getAvailableCategories()
    }

    fun updatePresetCategory(category: FilterCategory) {
        _selectedPresetCategory.value = category
    }

    fun getPresetsByCategory(category: String): List<FilterPreset> {
        return filterPresetManager.getPresets(category)
    }

    fun getAllPresets(): List<FilterPreset> {
        return filterPresetManager.getPresets()
    }

    /**
     * Selects a preset and merges it into the current parameters at its default intensity. Tapping
     * the preset already selected only toggles the intensity slider.
     */
    fun applyPreset(preset: FilterPreset) {
        val currentPreset = _selectedPreset.value
        if (currentPreset?.id == preset.id) {
            _showPresetIntensity.value = !_showPresetIntensity.value
            Log.d(TAG, "Toggle preset intensity slider: ${_showPresetIntensity.value}")
            return
        }

        // Runs before the selection changes, so a late render for an earlier preset is dropped.
        presetProcessingJob?.cancel()

        _selectedPreset.value = preset
        _currentPresetIntensity.value = preset.defaultIntensity
        // A fresh selection always starts with the slider hidden.
        _showPresetIntensity.value = false

        val original = _originalImage.value
        if (original == null || original.isRecycled) {
            Log.e(TAG, "Cannot apply preset: original image is null or recycled")
            _state.value = ImageAdjustState.Error(context.getString(R.string.error_original_image_unavailable))
            return
        }

        val currentParams = _parameters.value
        // The merged parameters replace the current ones, so later slider edits start from the
        // preset's values.
        _parameters.value = filterPresetManager.applyPreset(preset, preset.defaultIntensity, currentParams)

        // The render runs through applyAdjustments, which launches its own job on the adjustment
        // slot. This job finishes as soon as that render has been started.
        presetProcessingJob = viewModelScope.launch {
            try {
                applyAdjustments()
                Log.d(TAG, "Applied preset: ${preset.name} with intensity ${preset.defaultIntensity}")
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    Log.e(TAG, "Failed to apply preset", e)
                    _state.value = ImageAdjustState.Error(e.message ?: context.getString(R.string.error_processing_failed))
                }
            }
        }
    }

    /**
     * Applies a preset at a given intensity with no selection change, no debounce and no
     * recycled-image check.
     */
    fun applyPresetWithIntensity(preset: FilterPreset, intensity: Float) {
        val currentParams = _parameters.value
        _parameters.value = filterPresetManager.applyPreset(preset, intensity, currentParams)
        applyAdjustments()
    }

    fun hidePresetIntensity() {
        _showPresetIntensity.value = false
    }

    /**
     * Changes the selected preset's intensity. The parameters are updated at once and the render
     * waits 150 ms.
     */
    fun updatePresetIntensity(intensity: Float) {
        val currentPreset = _selectedPreset.value ?: return
        // Stored before the image check, so the slider value is kept even when no image is
        // available.
        _currentPresetIntensity.value = intensity

        val original = _originalImage.value

        if (original == null || original.isRecycled) {
            Log.e(TAG, "Cannot update preset intensity: original image not available")
            return
        }

        // Cancels a pending delayed render so quick slider moves result in one render.
        presetProcessingJob?.cancel()

        // The preset is applied to the current parameters, which already contain the previous
        // intensity's result, rather than to fresh defaults.
        val currentParams = _parameters.value
        val adjustedParams = filterPresetManager.applyPreset(currentPreset, intensity, currentParams)
        _parameters.value = adjustedParams

        presetProcessingJob = viewModelScope.launch {
            try {
                delay(150)
                applyAdjustments()
                Log.d(TAG, "Updated preset intensity: $intensity")
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    Log.e(TAG, "Failed to update preset intensity", e)
                }
            }
        }
    }

    /**
     * Returns a cached thumbnail on the calling thread when one exists; otherwise it renders one
     * on IO and delivers it on Main. The callback receives null on any failure.
     */
    fun generateLUTThumbnail(lut: LUTItem, callback: (Bitmap?) -> Unit) {
        // A recycled cached bitmap is dropped and rebuilt instead of being handed to the UI.
        lutThumbnailCache[lut.id]?.let { cached ->
            if (!cached.isRecycled) {
                callback(cached)
                return
            }
            lutThumbnailCache.remove(lut.id)
        }

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Prefers the downscaled copy from loadImage; the full original is used only when
                // that copy is missing.
                val thumbnailSource = filterPreviewBitmap
                    ?: _originalImage.value

                if (thumbnailSource == null || thumbnailSource.isRecycled) {
                    withContext(Dispatchers.Main) {
                        callback(null)
                    }
                    return@launch
                }

                // Thumbnails always use the LUT's default intensity, so they do not follow the
                // user's slider.
                val thumbnail = lutManager.applyLUT(
                    source = thumbnailSource,
                    lut = lut,
                    intensity = lut.defaultIntensity
                )

                // Only non-null, non-recycled results are cached; a null result is still passed to
                // the callback.
                thumbnail?.let {
                    if (!it.isRecycled) {
                        lutThumbnailCache[lut.id] = it
                    }
                }

                withContext(Dispatchers.Main) {
                    callback(thumbnail)
                }
            } catch (e: Exception) {
                Log.e(TAG, "生成LUT缩略图失败: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    callback(null)
                }
            }
        }
    }

    fun getAllLUTs(): List<LUTItem> {
        return lutManager.getAllLUTs()
    }

    fun getLUTsByCategory(category: String): List<LUTItem> {
        return lutManager.getLUTsByCategory(category)
    }

    /**
     * Same cache and thread pattern as generateLUTThumbnail, applied to filter presets.
     */
    fun generatePresetThumbnail(preset: FilterPreset, callback: (Bitmap?) -> Unit) {
        presetThumbnailCache[preset.id]?.let { cached ->
            if (!cached.isRecycled) {
                callback(cached)
                return
            }
            presetThumbnailCache.remove(preset.id)
        }

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val sourceBitmap = filterPreviewBitmap ?: _originalImage.value

                if (sourceBitmap == null || sourceBitmap.isRecycled) {
                    withContext(Dispatchers.Main) { callback(null) }
                    return@launch
                }

                // Built from default parameters at a fixed 0.7 intensity, so a thumbnail shows the
                // preset alone, not mixed with the user's edits.
                val params = filterPresetManager.applyPreset(preset, 0.7f, ImageAdjustParameters())

                val result = adjustProcessor.applyAdjustments(sourceBitmap, params)

                result?.let {
                    if (!it.isRecycled) {
                        presetThumbnailCache[preset.id] = it
                    }
                }

                withContext(Dispatchers.Main) { callback(result) }
            } catch (e: Exception) {
                Log.e(TAG, "生成Preset缩略图失败: ${e.message}", e)
                withContext(Dispatchers.Main) { callback(null) }
            }
        }
    }

    fun selectCategory(category: AdjustCategory?) {
        _selectedCategory.value = category
    }

    /**
     * Changing the type does not render anything; it decides the path taken by the next
     * applyAdjustments call.
     */
    fun setModelType(type: ModelType) {
        _modelType.value = type
    }

    fun toggleCompare() {
        _showCompare.value = !_showCompare.value
    }

    /**
     * Saves the export render, or the preview when there is none, and returns null when neither
     * exists or saving throws.
     */
    suspend fun saveImage(): Uri? {
        val imageToSave = _exportImage.value ?: _previewImage.value ?: return null

        // Under memory pressure the processor cache is cleared before writing the full-size image.
        if (memoryMonitor.isMemoryWarning()) {
            Log.w(TAG, "⚠️ 内存警告，清理缓存")
            adjustProcessor.clearCache()
            System.gc()
        }

        return try {
            val savedUri = imageUtils.saveBitmapToGallery(imageToSave, "Adjusted_")
            savedUri
        } catch (e: Exception) {
            Log.e(TAG, "保存图片失败", e)
            null
        }
    }

    /**
     * Returns all edits to defaults without re-rendering, by pointing preview and export back at
     * their base bitmaps.
     */
    fun resetAll() {
        _parameters.value = ImageAdjustParameters()
        _selectedLUT.value = null
        _showLUTIntensity.value = false
        _selectedPreset.value = null
        _showPresetIntensity.value = false
        _previewImage.value = _originalImage.value
        _exportImage.value = exportOriginalImage
        _state.value = ImageAdjustState.Idle
        // Thumbnails are dropped and the version bumped, which lets observers reload the strips.
        clearLUTThumbnailCache()
        clearPresetThumbnailCache()
        _thumbnailVersion.value++
    }

    /**
     * Stops every job first so no render writes to flows while bitmaps are being released.
     */
    override fun onCleared() {
        super.onCleared()

        debounceJob?.cancel()
        lutProcessingJob?.cancel()
        presetProcessingJob?.cancel()
        adjustmentProcessingJob?.cancel()

        clearLUTThumbnailCache()
        clearPresetThumbnailCache()

        // The thumbnail source is owned only by this ViewModel and is recycled without checks.
        filterPreviewBitmap?.recycle()
        filterPreviewBitmap = null

        val originalBitmap = _originalImage.value
        val previewBitmap = _previewImage.value
        val exportBitmap = _exportImage.value

        // Flows are cleared before recycling, so the last value they expose is null rather than a
        // recycled bitmap.
        _originalImage.value = null
        _previewImage.value = null
        _exportImage.value = null

        if (originalBitmap != null && !originalBitmap.isRecycled) originalBitmap.recycle()
        // The comparisons stop one bitmap being recycled twice. After loadImage, original, preview
        // and export are the same bitmap, so only the first recycle call runs.
        if (previewBitmap != null && !previewBitmap.isRecycled && previewBitmap != originalBitmap) {
            previewBitmap.recycle()
        }
        if (exportBitmap != null && !exportBitmap.isRecycled &&
            exportBitmap != originalBitmap && exportBitmap != previewBitmap) {
            exportBitmap.recycle()
        }

        Log.d(TAG, "ViewModel cleared")
    }
}
