/*
 * Holds one beauty retouch session as StateFlows the screen collects: the status, a display-size
 * original and preview, an export-size image, the strengths and the online progress and stage.
 * loadImage must run first. It decodes off the main thread, builds the preview and export sizes,
 * runs face detection once and caches the result, then ends in Idle or Error. performAction
 * renders the strengths offline, always starting from the unretouched bases. applyBeautyEffects
 * picks between that path and the online path from modelType. canProcess and consumeCredit both
 * succeed without touching credits when a purchase exists.
 */
package com.app.aiimglarger.presentation.beauty

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.aiimglarger.R
import com.app.aiimglarger.data.ads.AdManager
import com.app.aiimglarger.data.billing.CreditsManager
import com.app.aiimglarger.data.billing.PurchaseManager
import com.app.aiimglarger.data.model.BeautyParameters
import com.app.aiimglarger.data.model.BeautyState
import com.app.aiimglarger.data.model.FaceData
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.data.network.PhotoAIService
import com.app.aiimglarger.data.repository.HistoryRepository
import com.app.aiimglarger.domain.processor.BeautyProcessorNew
import com.app.aiimglarger.domain.service.FaceDetectionService
import com.app.aiimglarger.domain.service.MemoryMonitor
import com.app.aiimglarger.util.ImageUtilsHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Beauty retouch of one photo: the six strengths rendered offline on the preview and the export
 * (face regions from face detection), or magic retouch online through the retouch server.
 */
@HiltViewModel
class BeautyViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val beautyProcessor: BeautyProcessorNew,
    private val faceDetectionService: FaceDetectionService,
    internal val imageUtils: ImageUtilsHelper,
    internal val photoAIService: PhotoAIService,
    internal val historyRepository: HistoryRepository,
    internal val memoryMonitor: MemoryMonitor,
    private val creditsManager: CreditsManager,
    private val purchaseManager: PurchaseManager,
    private val adManager: AdManager
) : ViewModel() {

    internal val _state = MutableStateFlow<BeautyState>(BeautyState.Idle)
    val state: StateFlow<BeautyState> = _state.asStateFlow()

    /**
     * Holds the preview-size unretouched bitmap set by loadImage, not the full-size decode;
     * compare and resetAll read it.
     */
    internal val _originalImage = MutableStateFlow<Bitmap?>(null)
    val originalImage: StateFlow<Bitmap?> = _originalImage.asStateFlow()

    internal val _previewImage = MutableStateFlow<Bitmap?>(null)
    val previewImage: StateFlow<Bitmap?> = _previewImage.asStateFlow()

    /**
     * Export-size image that saveImage prefers over the preview.
     */
    internal val _exportImage = MutableStateFlow<Bitmap?>(null)
    val exportImage: StateFlow<Bitmap?> = _exportImage.asStateFlow()

    internal val _parameters = MutableStateFlow(BeautyParameters())
    val parameters: StateFlow<BeautyParameters> = _parameters.asStateFlow()

    internal val _processingProgress = MutableStateFlow(0f)
    val processingProgress: StateFlow<Float> = _processingProgress.asStateFlow()

    internal val _processingStage = MutableStateFlow("")
    val processingStage: StateFlow<String> = _processingStage.asStateFlow()

    /**
     * Defaults to OFFLINE; the modelType property reads and writes this flow.
     */
    internal val _modelType = MutableStateFlow(ModelType.OFFLINE)

    /** The export-size base: the loaded image, or the server's result after magic retouch. */
    internal var beautyOriginalExportImage: Bitmap? = null

    /**
     * leaveOnlineProcessing sets this back to null.
     */
    internal var currentHistoryId: String? = null

    /** The face found in the loaded image, or null when none was found. */
    var cachedFaceData: FaceData? = null
        internal set

    /** The strengths the panel is showing while a slider moves; null when none is pending. */
    var previewParameters: BeautyParameters? by mutableStateOf(null)

    /** True while the user holds the image or the slider to see the original. */
    var isComparing: Boolean by mutableStateOf(false)

    /**
     * Compose state, so both the screen and the view model can set it and the dialog follows.
     */
    var showNoCreditsDialog: Boolean by mutableStateOf(false)

    var modelType: ModelType
        get() = _modelType.value
        set(value) {
            _modelType.value = value
        }

    fun loadImage(uri: Uri?) {
        // A null uri sets the Error state at once, without launching a coroutine.
        if (uri == null) {
            _state.value = BeautyState.Error(context.getString(R.string.label_no_image_selected))
            return
        }
        viewModelScope.launch {
            try {
                // Processing(0f) is set before decoding, so the screen treats loading like
                // processing.
                _state.value = BeautyState.Processing(0f)
                // Decoding runs on IO; a null result becomes an IllegalStateException, which the
                // Exception branch below turns into an Error with the resource message.
                val original = withContext(Dispatchers.IO) { loadOriginalBitmap(uri) }
                    ?: throw IllegalStateException(context.getString(R.string.error_failed_to_load_image))
                checkMemoryAfterLoad()
                // Scaling is CPU work, so it runs on Default; the result is destructured into the
                // preview-size and export-size bitmaps.
                val (preview, export) = withContext(Dispatchers.Default) { scaleBitmapsForOutput(original) }
                // The full decode is recycled only after both scaled copies exist.
                recycleOriginalBitmap(original)
                // Face detection runs on a further-scaled copy of the preview; a null result is
                // cached too and means every later render uses FaceData.NONE.
                cachedFaceData = faceDetectionService.detectFace(scalePreviewBitmap(preview))
                Log.d(TAG, "face found: ${cachedFaceData != null}")
                // Both original and preview start as the same bitmap, and export starts as the
                // export base; resetAll restores exactly these.
                _originalImage.value = preview
                _previewImage.value = preview
                _exportImage.value = export
                beautyOriginalExportImage = export
                _state.value = BeautyState.Idle
            } catch (e: OutOfMemoryError) {
                _state.value = BeautyState.Error(context.getString(R.string.error_oom_use_smaller_image))
            } catch (e: Exception) {
                _state.value = BeautyState.Error(e.message ?: context.getString(R.string.error_failed_to_load_image))
            }
        }
    }

    /** Sets the strength of [feature]. */
    fun updateStrength(feature: BeautyFeature, value: Float) {
        // The when is exhaustive over BeautyFeature; each branch copies the parameters and
        // replaces only one field.
        val p = _parameters.value
        _parameters.value = when (feature) {
            BeautyFeature.MAGIC_RETOUCH -> p.copy(magicRetouch = value)
            BeautyFeature.EYE_ENHANCEMENT -> p.copy(eyeEnhancement = value)
            BeautyFeature.BROW_ENHANCEMENT -> p.copy(browEnhancement = value)
            BeautyFeature.FACE_SHAPE -> p.copy(faceShape = value)
            BeautyFeature.EYE_SIZE -> p.copy(eyeSize = value)
            BeautyFeature.LIP_ENHANCEMENT -> p.copy(lipEnhancement = value)
        }
    }

    /** Renders the current strengths offline on the preview and the export. */
    suspend fun performAction() {
        // Does nothing when no image has loaded; the state stays as it was.
        val original = _originalImage.value ?: return
        // With no face found, FaceData.NONE is passed so that rendering still runs.
        val faceData = cachedFaceData ?: FaceData.NONE
        _state.value = BeautyState.Processing(0f)
        try {
            // Rendering always starts from the unretouched original rather than the current
            // preview, so strengths do not pile up across renders.
            val result = withContext(Dispatchers.Default) { offlineBeautyResult(original, faceData) }
            _previewImage.value = result
            // Falls back to the preview-size original when there is no export base.
            val exportSrc = beautyOriginalExportImage ?: original
            // The preview is published before the export render, so the screen updates before the
            // slower export pass finishes.
            withContext(Dispatchers.Default) { offlineBeautyExport(exportSrc, faceData, result) }
            _state.value = BeautyState.Success(result)
        } catch (e: Exception) {
            Log.e(TAG, "beauty failed", e)
            _state.value = BeautyState.Error(e.message ?: context.getString(R.string.error_processing_failed))
        }
    }

    /** Offline: [performAction]; online: magic retouch on the server, from the export base. */
    suspend fun applyBeautyEffects() {
        if (_modelType.value == ModelType.ONLINE) {
            // Online work starts from the export base, falls back to the preview original, and
            // returns silently when neither exists.
            val source = beautyOriginalExportImage ?: _originalImage.value ?: return
            applyOnlineBeautyProcessing(source)
        } else {
            performAction()
        }
    }

    /**
     * Note the argument order: the processor takes params before faceData.
     */
    fun applyMediaPipeBeautification(bitmap: Bitmap, faceData: FaceData, params: BeautyParameters): Bitmap =
        beautyProcessor.applyBeautyEffects(bitmap, params, faceData)

    fun toggleCompare() {
        isComparing = !isComparing
    }

    /** Puts all strengths back to 0 and shows the unretouched base again. */
    fun resetAll() {
        _parameters.value = BeautyParameters()
        previewParameters = null
        // Preview and export return to their unretouched bases, and Idle clears any Success or
        // Error state.
        _previewImage.value = _originalImage.value
        _exportImage.value = beautyOriginalExportImage
        _state.value = BeautyState.Idle
    }

    suspend fun saveImage(): Uri? {
        // Saves the export-size image if there is one, otherwise the preview, and returns null
        // before any image has loaded.
        val image = _exportImage.value ?: _previewImage.value ?: return null
        return imageUtils.saveBitmapToGallery(image, "Beauty_")
    }

    /**
     * A purchase short-circuits the credit lookup.
     */
    suspend fun canProcess(): Boolean = purchaseManager.hasPurchase() || creditsManager.getCredits() > 0

    /**
     * With a purchase this returns true and consumes no credit.
     */
    suspend fun consumeCredit(): Boolean = purchaseManager.hasPurchase() || creditsManager.consumeCredit()

    /** Stops following the online job here; the server goes on and History shows its result. */
    fun leaveOnlineProcessing() {
        currentHistoryId = null
        _processingStage.value = ""
        // Idle ends the screen's processing overlay, so a later back press no longer opens the
        // History dialog.
        _state.value = BeautyState.Idle
    }

    override fun onCleared() {
        super.onCleared()
        // Clears the processor's cache when the view model is destroyed.
        beautyProcessor.clearCache()
    }

    private companion object {
        const val TAG = "BeautyViewModel"
    }
}
