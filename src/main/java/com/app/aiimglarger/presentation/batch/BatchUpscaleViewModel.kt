/*
 * Runs a batch upscaling screen: picked Uris become a list of at most ten items, each item is
 * upscaled in turn on the processor's dispatcher and written to a JPEG in the cache, and those
 * files are copied to the gallery on request. All per-item state lives in _imageItems, a StateFlow
 * of immutable BatchImageItem copies replaced by id, so status, progress and saved flags reach
 * observers from one place; short texts go out through a one-slot SharedFlow. Picking (addImages,
 * loadImages) filters by pixel size and count before items exist. startBatchProcessing walks a
 * snapshot of the list, falling back once to CPU after a Vulkan failure. The two cancel methods
 * stop the run and turn in-flight items CANCELLED, which a later run picks up again.
 */
package com.app.aiimglarger.presentation.batch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.aiimglarger.R
import com.app.aiimglarger.data.billing.PurchaseManager
import com.app.aiimglarger.data.model.BatchImageItem
import com.app.aiimglarger.data.model.BatchStatus
import com.app.aiimglarger.data.model.ImageSize
import com.app.aiimglarger.services.NCNNImageProcessor
import com.app.aiimglarger.util.ImageSaveHelper
import com.app.aiimglarger.utils.ImageResizer
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Batch processing ViewModel.
 * Supports up to 10 images at a time.
 */
@HiltViewModel
class BatchUpscaleViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val imageSaveHelper: ImageSaveHelper,
    private val purchaseManager: PurchaseManager
) : ViewModel() {

    /**
     * Inputs wider or taller than MAX_INPUT_SIZE are refused when picked. Outputs over
     * MAX_OUTPUT_SIZE on either side are scaled down before saving. BATCH_TILE_SIZE is passed to
     * the processor as the tile size for tiled upscaling.
     */
    companion object {
        private const val TAG = "BatchUpscaleViewModel"
        /**
         * Counts items in the list, not images in one pick; addImages subtracts the current list
         * size from it.
         */
        private const val MAX_BATCH_IMAGES = 10
        
        // Image size limits
        private const val MAX_INPUT_SIZE = 2048
        private const val MAX_OUTPUT_SIZE = 16000
        private const val BATCH_TILE_SIZE = 192
    }

    /**
     * A Uri that passed the size filter, kept with the bounds already read for it so the item can
     * be built without decoding again.
     */
    private data class PreparedBatchImage(
        val uri: Uri,
        val size: ImageSize
    )

    /**
     * Result of prepareSelectableImages: accepted images in input order, how many were refused for
     * size, and whether any in-size image was dropped because the count limit had been reached.
     */
    private data class SelectionFilterResult(
        val images: List<PreparedBatchImage>,
        val oversizedCount: Int,
        val trimmedByCountLimit: Boolean
    )

    /**
     * Both flows mirror purchaseManager.hasPurchase; Eagerly starts collecting at construction,
     * and readers see false until the first value arrives.
     */
    val hasPurchase = purchaseManager.hasPurchase
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Same source and initial value as hasPurchase, exposed under a second name.
     */
    val canUseBatchUpscale = purchaseManager.hasPurchase
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Sends up to two texts after a pick: the count of too-large images with the pixel limit, and
     * the max-images text only when the limit dropped images and none were added at all. Example:
     * 12 in-size picks with 10 free slots add 10 and send nothing, because the count was only
     * trimmed.
     */
    private fun emitSelectionFeedback(selection: SelectionFilterResult, addedCount: Int) {
        if (selection.oversizedCount > 0) {
            _errorEvent.tryEmit(
                context.getString(
                    R.string.batch_toast_images_skipped_too_large,
                    selection.oversizedCount,
                    MAX_INPUT_SIZE
                )
            )
        }
        if (addedCount == 0 && selection.trimmedByCountLimit) {
            _errorEvent.tryEmit(context.getString(R.string.toast_max_images_allowed))
        }
    }

    /**
     * Reads only the header: with inJustDecodeBounds the decode allocates no pixels and fills
     * outWidth and outHeight. A stream that can't be opened, or any exception, gives 0×0. Runs on
     * IO because the content resolver may block.
     */
    private suspend fun getImageSize(uri: Uri): ImageSize = withContext(Dispatchers.IO) {
        try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                val options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeStream(inputStream, null, options)
                ImageSize(options.outWidth, options.outHeight)
            } ?: ImageSize(0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            ImageSize(0, 0)
        }
    }

    /**
     * Load a Bitmap from a Uri
     */
    private suspend fun loadBitmap(uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
        try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            Log.e(TAG, "loadBitmap failed", throwable)
            null
        }
    }

    /**
     * Reads the bounds of each Uri in order, one at a time. Oversized images are still counted
     * after the limit is hit, so the size text covers the whole pick; in-size images past the
     * limit only set the flag. A Uri whose bounds read as 0×0 passes the size check. Example:
     * limit 2 and picks [ok, 3000 px, ok, ok] give 2 images, oversizedCount 1 and trimmed true.
     */
    private suspend fun prepareSelectableImages(
        uris: List<Uri>,
        maxAcceptedCount: Int
    ): SelectionFilterResult {
        // A zero or negative allowance accepts nothing and reads no bounds. The flag is set only
        // if something was picked, so an empty pick stays silent.
        if (maxAcceptedCount <= 0) {
            return SelectionFilterResult(
                images = emptyList(),
                oversizedCount = 0,
                trimmedByCountLimit = uris.isNotEmpty()
            )
        }

        val acceptedImages = ArrayList<PreparedBatchImage>()
        var oversizedCount = 0
        var trimmedByCountLimit = false

        for (uri in uris) {
            val size = getImageSize(uri)
            if (size.width > MAX_INPUT_SIZE || size.height > MAX_INPUT_SIZE) {
                oversizedCount++
                continue
            }

            if (acceptedImages.size >= maxAcceptedCount) {
                trimmedByCountLimit = true
                continue
            }

            acceptedImages += PreparedBatchImage(uri = uri, size = size)
        }

        return SelectionFilterResult(
            images = acceptedImages,
            oversizedCount = oversizedCount,
            trimmedByCountLimit = trimmedByCountLimit
        )
    }

    /**
     * The single source of item state. Every writer replaces the list with a mapped copy, matching
     * by id. A write for an id that was deleted meanwhile changes nothing.
     */
    private val _imageItems = MutableStateFlow<List<BatchImageItem>>(emptyList())
    val imageItems: StateFlow<List<BatchImageItem>> = _imageItems.asStateFlow()

    /**
     * Carries one-off texts, mode notices as well as errors. tryEmit never suspends: with no
     * collector the text is lost, and when the single extra slot is full the new text is dropped.
     */
    private val _errorEvent = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val errorEvent: SharedFlow<String> = _errorEvent.asSharedFlow()

    private val _isProcessing = MutableStateFlow(false)
    val isProcessing: StateFlow<Boolean> = _isProcessing.asStateFlow()
    
    /**
     * True only while cancelProcessing waits for the job to end.
     */
    private val _isStopping = MutableStateFlow(false)
    val isStopping: StateFlow<Boolean> = _isStopping.asStateFlow()
    
    /**
     * Guards saveAllCompleted against a second run; single saves use each item's own isSaving flag
     * instead.
     */
    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    /**
     * A position in the batch snapshot, not an id. It is set before each eligible item and reset
     * to 0 when a run starts.
     */
    private val _currentIndex = MutableStateFlow(0)
    val currentIndex: StateFlow<Int> = _currentIndex.asStateFlow()
    
    // Current processing progress (0-1)
    private val _currentProgress = MutableStateFlow(0f)
    /**
     * processImage writes it in steps: 0.1 after preparing, 0.2 to 0.9 during tiles, 0.9 after
     * upscaling and 1 at the end. It returns to 0 when a run ends or is cancelled.
     */
    val currentProgress: StateFlow<Float> = _currentProgress.asStateFlow()
    
    // Current processing stage (Loading, Processing, Saving)
    private val _currentStage = MutableStateFlow("")
    /**
     * Holds plain English literals set in this class, not resource strings. It is cleared to empty
     * when a run, a cancel or a gallery save ends.
     */
    val currentStage: StateFlow<String> = _currentStage.asStateFlow()
    
    // Minimum interval between progress updates (ms)
    private val progressUpdateInterval = 100L
    
    /**
     * Time of the last forwarded tile update. It carries over between items and is never reset, so
     * a new item's first callback is compared with the previous item's last update.
     */
    private var lastProgressUpdateTime = 0L
    
    // Processing job handle (used to cancel on exit)
    private var processingJob: Job? = null
    
    // Current NCNNImageProcessor instance (reference for cancellation)
    private var currentProcessor: NCNNImageProcessor? = null

    /**
     * Process a single image.
     * Returns false if the image could not be loaded or upscaled.
     */
    private suspend fun processImage(
        item: BatchImageItem,
        processor: NCNNImageProcessor
    ): Boolean {
        // One item runs through these steps: it is marked PROCESSING, decoded, shrunk by
        // ImageResizer, upscaled in tiles and capped at MAX_OUTPUT_SIZE. The result is then
        // written as a JPEG to the cache, and the item is marked COMPLETED with that file's Uri,
        // or FAILED. Four local references track every bitmap; each is nulled once its bitmap is
        // recycled or handed on. The finally block recycles whatever is still held on any exit,
        // including cancellation, which is rethrown rather than recorded as FAILED.
        var originalBitmap: Bitmap? = null
        var resizedBitmap: Bitmap? = null
        var enlargedBitmap: Bitmap? = null
        var finalBitmap: Bitmap? = null
        
        try {
            Log.d(TAG, "processImage: Starting for item ${item.id}")
            
            // Update status to processing
            updateItemStatus(item.id, BatchStatus.PROCESSING, progress = 0f)
            _currentStage.value = "Loading image..." // Loading image
            
            // Load the original bitmap
            originalBitmap = loadBitmap(item.originalImageUri)
            // Returns false without touching the processor. The batch loop treats this like an
            // upscaling failure, so with Vulkan active a load failure also spends the one-time CPU
            // fallback.
            if (originalBitmap == null) {
                Log.e(TAG, "processImage: Failed to load bitmap")
                updateItemStatus(item.id, BatchStatus.FAILED, progress = 0f, errorMessage = "Failed to load image")
                return false
            }
            
            _currentStage.value = "Preparing..."
            // Resize if needed before upscaling
            resizedBitmap = ImageResizer.resizeForProcessing(
                originalBitmap,
                item.scale
            )
            
            // Recycle the original if it was resized
            if (resizedBitmap != originalBitmap) {
                // When ImageResizer returns a new bitmap, the original is no longer needed. When
                // it returns the same object, recycling here would destroy the input to be
                // upscaled.
                originalBitmap.recycle()
            }
            
            // Update progress
            _currentProgress.value = 0.1f
            
            // Process with NCNNImageProcessor.enlargeImage
            Log.d(TAG, "processImage: About to call enlargeImage with scale=${item.scale}")
            _currentStage.value = "Processing..."
            
            // Map tile progress to 0.2-0.9 for the UI
            // Throttle updates by time and by 10% steps
            val result = processor.enlargeImage(
                inputBitmap = resizedBitmap,
                scale = item.scale,
                enableTileMode = true,
                tileSize = BATCH_TILE_SIZE
            ) { processed: Int, total: Int ->
                val now = System.currentTimeMillis()
                // The tile fraction is squeezed into 0.2 to 0.9. Example: 5 of 10 tiles gives 0.2
                // + 0.5 × 0.7 = 0.55.
                val mappedProgress = 0.2f + (processed.toFloat() / total) * 0.7f  // Map to 0.2-0.9
                val lastProgressValue = _currentProgress.value
                // Progress is compared in whole percents grouped by tens. Moving from 0.48 to 0.55
                // goes from step 4 to step 5, which forces an update even within 100 ms.
                val lastProgressInt = (lastProgressValue * 100).toInt()
                val currentProgressInt = (mappedProgress * 100).toInt()
                
                // Update if at least 100 ms have passed, or progress crossed into a new 10% step, or it is near the end
                if (now - lastProgressUpdateTime >= progressUpdateInterval || 
                    currentProgressInt / 10 > lastProgressInt / 10 ||  // Crossed a 10% step
                    currentProgressInt >= 89) {  // The last portion before finishing
                    // Overall progress and the item's own progress are written together, so one
                    // throttle governs both.
                    _currentProgress.value = mappedProgress
                    updateItemProgress(item.id, mappedProgress)
                    lastProgressUpdateTime = now
                }
            }
            
            // A failed Result becomes null, so an error inside enlargeImage is reported with the
            // generic resource message below rather than its own text.
            enlargedBitmap = result.getOrNull()
            
            Log.d(TAG, "processImage: enlargeImage returned, result=${enlargedBitmap != null}")
            // A bitmap with zero width or height is treated the same as no result.
            if (enlargedBitmap == null || enlargedBitmap.width == 0 || enlargedBitmap.height == 0) {
                updateItemStatus(
                    item.id,
                    BatchStatus.FAILED,
                    progress = 0f,
                    errorMessage = context.getString(R.string.batch_offline_failed_use_single_online)
                )
                return false
            }
            
            _currentProgress.value = 0.9f
            
            // Downscale the output if it exceeds MAX_OUTPUT_SIZE
            finalBitmap = if (enlargedBitmap.width > MAX_OUTPUT_SIZE || enlargedBitmap.height > MAX_OUTPUT_SIZE) {
                _currentStage.value = "Resizing output..." // Resizing output
                // resizeBitmapToFit recycles its input when it returns a copy, so the isRecycled
                // check below keeps that bitmap from being touched again.
                val resized = resizeBitmapToFit(enlargedBitmap, MAX_OUTPUT_SIZE)
                // Recycle the pre-resize bitmap
                if (enlargedBitmap != resizedBitmap && !enlargedBitmap.isRecycled) {
                    enlargedBitmap.recycle()
                }
                // Cleared so neither the later cleanup nor the finally block sees the old
                // reference.
                enlargedBitmap = null
                resized
            } else {
                enlargedBitmap
            }
            
            _currentStage.value = "Saving..."
            // Save to a temporary JPEG file
            val tempUri = withContext(Dispatchers.IO) {
                try {
                    // Writes into cacheDir/batch_results, the folder clearAll empties. The file
                    // name joins the item id and the current time, so a rerun of the same item
                    // creates a new file instead of overwriting the old one.
                    val cacheDir = context.cacheDir
                    val tempDir = File(cacheDir, "batch_results")
                    if (!tempDir.exists()) tempDir.mkdirs()
                    
                    // Save as JPEG (95% quality)
                    val imageFile = File(tempDir, "batch_${item.id}_${System.currentTimeMillis()}.jpg")
                    // Any exception while opening or writing the file makes this block yield null.
                    // That null marks the item FAILED below instead of throwing.
                    imageFile.outputStream().use { out ->
                        finalBitmap!!.compress(Bitmap.CompressFormat.JPEG, 95, out)
                    }
                    
                    // A file Uri to the cache copy. It becomes the item's outputUri, which the
                    // gallery saves later read.
                    Uri.fromFile(imageFile)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to save temp file", e)
                    null
                }
            }
            
            // Recycle finalBitmap (if it is not resizedBitmap)
            if (finalBitmap != resizedBitmap && finalBitmap != null && !finalBitmap.isRecycled) {
                finalBitmap.recycle()
            }
            // When no output cap applied, finalBitmap and enlargedBitmap are the same object;
            // clearing both keeps the finally block from recycling it a second time.
            if (finalBitmap == enlargedBitmap) {
                enlargedBitmap = null
            }
            finalBitmap = null
            
            // Update status to completed; outputUri now points to the temporary file
            if (tempUri != null) {
                // outputUri is set only here. Every other status write passes null, so it clears
                // any earlier output.
                updateItemStatus(item.id, BatchStatus.COMPLETED, progress = 1f, outputUri = tempUri)
            } else {
                updateItemStatus(item.id, BatchStatus.FAILED, progress = 0f, errorMessage = "Failed to save temp file")
            }
            
            // Free the resized input bitmap (if it is not enlargedBitmap)
            if (resizedBitmap != null && resizedBitmap != enlargedBitmap && !resizedBitmap.isRecycled) {
                resizedBitmap.recycle()
            }
            resizedBitmap = null
            
            _currentProgress.value = 1f
            // True only when the temp file was written; the batch loop uses this as the signal to
            // stop retrying.
            return tempUri != null
            
        } catch (e: Throwable) {
            // Cancellation is rethrown untouched, so the item keeps PROCESSING until a cancel
            // method turns it into CANCELLED.
            if (e is CancellationException) throw e
            Log.e(TAG, "processImage failed", e)
            // Any other error marks the item FAILED with the exception text, or with the resource
            // message when the exception has no text.
            val errorMsg = e.message ?: context.getString(R.string.batch_offline_failed_use_single_online)
            updateItemStatus(item.id, BatchStatus.FAILED, progress = 0f, errorMessage = errorMsg)
            return false
        } finally {
            // Ensure all bitmaps are freed
            if (finalBitmap != null && finalBitmap != resizedBitmap && !finalBitmap.isRecycled) {
                finalBitmap.recycle()
            }
            if (enlargedBitmap != null && enlargedBitmap != resizedBitmap && !enlargedBitmap.isRecycled) {
                enlargedBitmap.recycle()
            }
            if (resizedBitmap != null && !resizedBitmap.isRecycled) {
                resizedBitmap.recycle()
            }
            // originalBitmap may be the same object as resizedBitmap; the isRecycled check covers
            // that case.
            if (originalBitmap != null && !originalBitmap.isRecycled) {
                originalBitmap.recycle()
            }
        }
    }
    
    /**
     * Resize a bitmap so its dimensions do not exceed the given value.
     */
    private fun resizeBitmapToFit(bitmap: Bitmap, maxSize: Int): Bitmap {
        // Scales both sides by the smaller ratio, so the larger side lands on maxSize. Example:
        // 20000×10000 with 16000 gives min(0.8, 1.6) = 0.8, so 16000×8000. toInt truncates, so a
        // side can come out one pixel short. The input is recycled whenever a new bitmap is
        // returned, so callers must not use it afterwards.
        val width = bitmap.width
        val height = bitmap.height
        
        if (width <= maxSize && height <= maxSize) {
            return bitmap // No resize needed
        }
        
        val scale = minOf(maxSize.toFloat() / width, maxSize.toFloat() / height)
        val newWidth = (width * scale).toInt()
        val newHeight = (height * scale).toInt()
        
        val resized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
        
        // Recycle the original bitmap unless it is the same one
        if (resized != bitmap) {
            bitmap.recycle()
        }
        
        return resized
    }


    /**
     * Update the progress for the specified item.
     */
    private fun updateItemProgress(itemId: String, progress: Float) {
        // Only progress changes; status, error text and output stay as they were.
        _imageItems.update { items -> items.map {
            if (it.id == itemId) {
                it.copy(progress = progress)
            } else {
                it
            }
        } }
    }

    /**
     * Sets isSaved and, by default, clears isSaving in one copy, so a finished save never leaves
     * the item marked busy.
     */
    private fun updateItemSavedState(itemId: String, isSaved: Boolean, isSaving: Boolean = false) {
        _imageItems.update { items -> items.map {
            if (it.id == itemId) {
                it.copy(isSaved = isSaved, isSaving = isSaving)
            } else {
                it
            }
        } }
    }

    private fun updateItemSavingState(itemId: String, isSaving: Boolean) {
        _imageItems.update { items -> items.map {
            if (it.id == itemId) {
                it.copy(isSaving = isSaving)
            } else {
                it
            }
        } }
    }

    /**
     * Replaces status, progress, errorMessage and outputUri together. Omitted arguments are null,
     * so a status change clears any earlier error text and output Uri; for example, marking
     * PROCESSING drops the link to the previous run's file.
     */
    private fun updateItemStatus(
        itemId: String,
        status: BatchStatus,
        progress: Float,
        errorMessage: String? = null,
        outputUri: Uri? = null
    ) {
        _imageItems.update { items -> items.map {
            if (it.id == itemId) {
                it.copy(
                    status = status,
                    progress = progress,
                    errorMessage = errorMessage,
                    outputUri = outputUri
                )
            } else {
                it
            }
        } }
    }

    /**
     * Appends to the current list. The free slot count is fixed before any bounds are read. Ids
     * and names continue from the list size: with 3 items, two new ones get ids starting with 3-
     * and 4- and the names Image 4 and Image 5.
     */
    fun addImages(uris: List<Uri>) {
        viewModelScope.launch {
            val currentCount = _imageItems.value.size
            // Check the limit
            if (currentCount >= MAX_BATCH_IMAGES) {
                Log.d(TAG, "Cannot add more images: already at limit ${MAX_BATCH_IMAGES}")
                // A full list sends the text without reading any bounds.
                _errorEvent.tryEmit(context.getString(R.string.toast_max_images_allowed))
                return@launch
            }
            
            // Only take images up to the limit
            val allowedCount = MAX_BATCH_IMAGES - currentCount
            val currentItems = _imageItems.value
            val startIndex = currentItems.size
            
            val prepared = prepareSelectableImages(
                uris = uris,
                maxAcceptedCount = allowedCount
            )

            // The index prefix keeps the ids from one call distinct even when the millisecond
            // repeats. Every new item starts PENDING at scale 4.
            val newItems = prepared.images.mapIndexed { index, preparedImage ->
                BatchImageItem(
                    id = "${startIndex + index}-${System.currentTimeMillis()}",
                    originalImageUri = preparedImage.uri,
                    originalImageName = "Image ${startIndex + index + 1}",
                    imageSize = preparedImage.size,
                    status = BatchStatus.PENDING,
                    scale = 4,
                    progress = 0f
                )
            }

            // Appended to the list as it is now: items deleted, added or updated while the sizes
            // were read stay as they are.
            _imageItems.update { it + newItems }
            Log.d(TAG, "Added ${newItems.size} images, total: ${_imageItems.value.size}")

            emitSelectionFeedback(prepared, newItems.size)
        }
    }

    /**
     * Stops a run without waiting. The processor is asked to stop, the job is cancelled and the
     * flags are reset at once, so the job may still be unwinding its finally block when these
     * values change. In-flight items become CANCELLED, a status startBatchProcessing accepts on
     * the next run.
     */
    fun cancelForBackground() {
        currentProcessor?.cancel()
        processingJob?.cancel()
        currentProcessor = null

        _imageItems.update { items -> items.map { item ->
            if (item.status == BatchStatus.PROCESSING) {
                item.copy(status = BatchStatus.CANCELLED)
            } else {
                item
            }
        } }

        _isProcessing.value = false
        _currentProgress.value = 0f
        _currentStage.value = ""
    }
    
    /**
     * Cancel all in-progress tasks
     */
    fun cancelProcessing() {
        // Unlike cancelForBackground, this waits with cancelAndJoin until the job has run its
        // finally block, which releases the processor, before it marks items and clears the flags.
        // isStopping is exposed while it waits. The processor is cancelled before the join.
        viewModelScope.launch {
            _isStopping.value = true
            
            // Cancel the NCNNImageProcessor task
            currentProcessor?.cancel()
            
            // Wait for the processing job to complete
            processingJob?.cancelAndJoin()
            
            // Clear references
            currentProcessor = null
            
            // Update all processing items to CANCELLED
            _imageItems.update { items -> items.map { item ->
                if (item.status == BatchStatus.PROCESSING) {
                    item.copy(status = BatchStatus.CANCELLED)
                } else {
                    item
                }
            } }
            
            // Reset processing flags
            _isProcessing.value = false
            _currentProgress.value = 0f
            _currentStage.value = ""
            _isStopping.value = false
        }
    }

    /**
     * Clear all images and cached files
     */
    fun clearAll() {
        // Delete the batch_results directory
        try {
            // Deletes every temp result file and then empties the list, so no item is left
            // pointing at a removed file. A file error is logged and the list is still cleared.
            val tempDir = File(context.cacheDir, "batch_results")
            if (tempDir.exists()) {
                tempDir.deleteRecursively()
                Log.d(TAG, "Cleared batch directory: ${tempDir.absolutePath}")
            }
            // Recreate an empty directory
            tempDir.mkdirs()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear batch directory: ${e.message}")
        }
        
        _imageItems.value = emptyList()
    }

    /**
     * Removes by id only; the item's temp file stays in the cache until clearAll. A running batch
     * still processes the item from its snapshot, but the status writes for that id change
     * nothing.
     */
    fun deleteImage(itemId: String) {
        _imageItems.update { items -> items.filter { it.id != itemId } }
    }

    /**
     * Replaces the whole list rather than appending, so the full MAX_BATCH_IMAGES allowance
     * applies and numbering restarts at 0 and Image 1. Temp files of the replaced items stay in
     * the cache.
     */
    fun loadImages(uris: List<Uri>) {
        viewModelScope.launch {
            val prepared = prepareSelectableImages(
                uris = uris,
                maxAcceptedCount = MAX_BATCH_IMAGES
            )
            val newItems = prepared.images.mapIndexed { index, preparedImage ->
                BatchImageItem(
                    id = "$index-${System.currentTimeMillis()}",
                    originalImageUri = preparedImage.uri,
                    originalImageName = "Image ${index + 1}",
                    imageSize = preparedImage.size,
                    status = BatchStatus.PENDING,
                    scale = 4,
                    progress = 0f
                )
            }
            _imageItems.value = newItems

            emitSelectionFeedback(prepared, newItems.size)
        }
    }

    /**
     * Clean up resources
     */
    override fun onCleared() {
        // Cancelling the job does not call the processor's own cancel, so it is called directly as
        // well.
        super.onCleared()
        currentProcessor?.cancel()
        processingJob?.cancel()
        currentProcessor = null
    }

    /**
     * Save all completed images to the gallery.
     */
    fun saveAllCompleted(onResult: (successCount: Int, failCount: Int) -> Unit) {
        // Prevent duplicate clicks
        if (_isSaving.value) {
            Log.d(TAG, "Already saving, ignoring duplicate click")
            return
        }
        
        // Copies each completed temp file to the gallery, one after another. Items already saved
        // count as successes without a second copy. Failures are counted and not retried, and the
        // saved flag is set only on success. onResult gets (0, 0) when nothing is completed. The
        // finally block resets isSaving and the stage on every exit, the early return included.
        viewModelScope.launch {
            _isSaving.value = true
            _currentStage.value = "Saving to gallery..."
            
            try {
                // Only COMPLETED items with an output Uri are taken. Items that are FAILED or
                // still PENDING are not counted as failures.
                val completedItems = _imageItems.value.filter { 
                    it.status == BatchStatus.COMPLETED && it.outputUri != null
                }
                
                if (completedItems.isEmpty()) {
                    onResult(0, 0)
                    return@launch
                }
                
                Log.d(TAG, "Saving ${completedItems.size} completed images to gallery")
                var successCount = 0
                var failCount = 0
                
                completedItems.forEachIndexed { index, item ->
                    // Skip already saved items
                    if (item.isSaved) {
                        Log.d(TAG, "Image ${index + 1} already saved, skipping")
                        successCount++
                        return@forEachIndexed
                    }
                    
                    try {
                        _currentStage.value = "Saving ${index + 1}/${completedItems.size}..."
                        Log.d(TAG, "Saving image ${index + 1}/${completedItems.size}")
                        
                        // Each file name carries the item's scale and the current time; the 50 ms
                        // pause below also keeps consecutive names apart.
                        val result = imageSaveHelper.saveUriToGallery(
                            sourceUri = item.outputUri!!,
                            fileName = "Batch_${item.scale}x_${System.currentTimeMillis()}.jpg"
                        )
                        
                        if (result.isSuccess) {
                            successCount++
                            updateItemSavedState(item.id, true)
                            Log.d(TAG, "Image ${index + 1} saved successfully")
                        } else {
                            failCount++
                            Log.e(TAG, "Image ${index + 1} save failed: ${result.exceptionOrNull()?.message}")
                        }
                        
                        // Short delay (50 ms) between consecutive saves
                        if (index < completedItems.size - 1) {
                            delay(50)
                        }
                        
                    } catch (e: Exception) {
                        failCount++
                        e.printStackTrace()
                        Log.e(TAG, "Image ${index + 1} exception: ${e.message}")
                    }
                }
                
                Log.d(TAG, "Save completed: $successCount success, $failCount failed")
                onResult(successCount, failCount)
                
            } finally {
                _isSaving.value = false
                _currentStage.value = ""
            }
        }
    }
    /**
     * Save a single image to the gallery.
     * Includes an `isSaving` guard against rapid double taps.
     */
    fun saveImage(itemId: String, onResult: (Boolean) -> Unit) {
        // Checks run in order. A missing item, an unfinished item or a missing output gives false;
        // an item already being saved gives false; an already saved item gives true without
        // copying. The item's isSaving is set before the copy and cleared on every outcome.
        viewModelScope.launch {
            try {
                val item = _imageItems.value.find { it.id == itemId }
                if (item == null || item.status != BatchStatus.COMPLETED || item.outputUri == null) {
                    onResult(false)
                    return@launch
                }
                
                // Prevent concurrent saves of the same item
                if (item.isSaving) {
                    Log.d(TAG, "Image is being saved: $itemId")
                    onResult(false)
                    return@launch
                }
                
                // Skip if already saved
                if (item.isSaved) {
                    Log.d(TAG, "Image already saved: $itemId")
                    onResult(true)
                    return@launch
                }
                
                updateItemSavingState(itemId, true)
                
                val result = imageSaveHelper.saveUriToGallery(
                    sourceUri = item.outputUri!!,
                    fileName = "Batch_${item.scale}x_${System.currentTimeMillis()}.jpg"
                )
                
                if (result.isSuccess) {
                    updateItemSavedState(itemId, true, false)
                    Log.d(TAG, "Image saved successfully: $itemId")
                    onResult(true)
                } else {
                    updateItemSavingState(itemId, false)
                    Log.e(TAG, "Image save failed: ${result.exceptionOrNull()?.message}")
                    onResult(false)
                }
                
            } catch (e: Exception) {
                e.printStackTrace()
                updateItemSavingState(itemId, false)
                onResult(false)
            }
        }
    }

    /**
     * Processes a snapshot of the list in order, taking only PENDING, FAILED or CANCELLED items,
     * so COMPLETED items are never redone. One processor serves all items, and the model is
     * reloaded only when an item's scale differs from the loaded one: scales 4, 4, 2 load twice.
     * Each item gets at most two attempts. The second happens only if Vulkan was active and this
     * run's single CPU fallback is unused; after that, every remaining item runs on CPU.
     */
    fun startBatchProcessing() {
        // While a batch runs, a second call does nothing.
        if (_isProcessing.value) return

        try {
            Log.d(TAG, "Starting batch processing for ${_imageItems.value.size} images")

            // Runs on the processor's own dispatcher. `_isProcessing` is set before the launch, so
            // a second tap before the coroutine starts meets the guard above.
            _isProcessing.value = true
            processingJob = viewModelScope.launch(NCNNImageProcessor.processingDispatcher) {
                var processor: NCNNImageProcessor? = null
                // Vulkan is chosen only when the backend is available and
                // shouldPreferBatchCpuSafeMode is false.
                var useVulkan = NCNNImageProcessor.shouldUseVulkanBackend() &&
                    !NCNNImageProcessor.shouldPreferBatchCpuSafeMode(context)

                try {
                    _isProcessing.value = true
                    _currentIndex.value = 0
                    // Announces the chosen mode. The middle text is used when
                    // shouldPreferBatchCpuSafeMode is why Vulkan is off; the last is used when the
                    // Vulkan backend itself is unavailable.
                    _errorEvent.tryEmit(
                        context.getString(
                            when {
                                useVulkan -> R.string.batch_smart_mode_vulkan
                                NCNNImageProcessor.shouldPreferBatchCpuSafeMode(context) ->
                                    R.string.batch_safe_mode_enabled
                                else -> R.string.batch_recommend_single_online
                            }
                        )
                    )

                    // Taken once: items added during the run are not processed, and later status
                    // changes are not seen by the eligibility check.
                    val itemsSnapshot = _imageItems.value
                    Log.d(TAG, "Processing ${itemsSnapshot.size} items")

                    var cpuFallbackUsed = false
                    // Scale of the currently loaded model, -1 when none is loaded
                    var loadedScale = -1

                    itemsSnapshot.forEachIndexed { index, item ->
                        Log.d(TAG, "Item $index: status=${item.status}")

                        if (!(item.status == BatchStatus.PENDING ||
                                item.status == BatchStatus.FAILED ||
                                item.status == BatchStatus.CANCELLED)
                        ) {
                            return@forEachIndexed
                        }

                        _currentIndex.value = index
                        var processedItem = false
                        var attempts = 0

                        // At most two passes per item; a success breaks out at once.
                        while (attempts < 2 && !processedItem) {
                            attempts += 1
                            // Created when first needed and kept for later items. currentProcessor
                            // mirrors it so the cancel methods and onCleared can reach it.
                            val activeProcessor = processor ?: NCNNImageProcessor(context).also {
                                processor = it
                                currentProcessor = it
                            }

                            val initSuccess =
                                if (loadedScale != item.scale) {
                                    _currentStage.value =
                                        if (useVulkan) "Loading model with Vulkan..." else "Loading model in safe mode..."
                                    // loadedScale changes only on success. A failed init leaves -1
                                    // or the old scale, so the next attempt initializes again.
                                    activeProcessor.initialize(item.scale, useVulkan).also { success ->
                                        if (success) loadedScale = item.scale
                                    }
                                } else {
                                    true
                                }

                            // When init fails, processImage is not called and the item keeps its
                            // earlier status until the block below marks it FAILED.
                            if (initSuccess) {
                                Log.d(TAG, "Processing item $index, useVulkan=$useVulkan")
                                if (processImage(item, activeProcessor)) {
                                    processedItem = true
                                    break
                                }
                            }

                            // Fall back to CPU once, only when Vulkan was in use
                            if (!useVulkan || cpuFallbackUsed) {
                                // processImage has already recorded its own failures, so only a
                                // failed model init needs a status written here.
                                if (!initSuccess) {
                                    updateItemStatus(
                                        item.id,
                                        BatchStatus.FAILED,
                                        progress = 0f,
                                        errorMessage = context.getString(R.string.batch_offline_failed_use_single_online)
                                    )
                                }
                                // With no fallback left, the item stays failed and the loop moves
                                // to the next item.
                                break
                            }

                            // Switches the rest of the run to CPU. The Vulkan processor is
                            // released and a fresh one replaces it, and loadedScale -1 forces the
                            // next attempt to initialize the model again.
                            activeProcessor.release()
                            processor = NCNNImageProcessor(context)
                            currentProcessor = processor
                            _errorEvent.tryEmit(context.getString(R.string.batch_fallback_to_cpu))
                            useVulkan = false
                            cpuFallbackUsed = true
                            loadedScale = -1
                        }
                    }

                    // Reached only after every item has been visited. On cancellation this is
                    // skipped, and the cancel methods reset these flags instead.
                    _isProcessing.value = false
                    _currentProgress.value = 0f
                    _currentStage.value = ""
                    Log.d(TAG, "Batch processing completed")
                } catch (throwable: Throwable) {
                    // Rethrown so the job ends as cancelled. Any other error stops the whole batch
                    // with a generic notice.
                    if (throwable is CancellationException) throw throwable
                    Log.e(TAG, "Error in batch processing launch", throwable)
                    _isProcessing.value = false
                    _currentProgress.value = 0f
                    _currentStage.value = ""
                    _errorEvent.tryEmit("Batch processing failed, please try again")
                } finally {
                    // Releases whichever processor is current, the CPU one after a fallback, on
                    // every exit.
                    processor?.release()
                    currentProcessor = null
                }
            }
        } catch (t: Throwable) {
            // Covers only the synchronous part of the call; errors inside the launched coroutine
            // are handled by its own catch.
            if (t is CancellationException) throw t
            Log.e(TAG, "Error starting batch processing", t)
        }
    }

    /**
     * Changes only the scale. Status and output are kept, so a COMPLETED item keeps its old output
     * and the next run does not pick it up again.
     */
    fun updateScale(itemId: String, newScale: Int) {
        _imageItems.update { currentItems -> currentItems.map { item ->
            if (item.id == itemId) {
                item.copy(scale = newScale)
            } else item
        } }
    }
}
