/*
 * Backs a detail screen for one stored processing record: on creation it loads the record from the
 * repository, publishes its status and result URL, and, if the job is still waiting or processing,
 * checks a remote status every three seconds until it reaches a final state or five minutes pass.
 * Status changes found while polling are written back to the repository, and the result is cached
 * locally when possible. The screen can also request a pair of downsampled bitmaps for comparison,
 * and can save the result image to the shared Pictures collection; saving is gated by a purchase
 * check and uses up a credit only after the write finishes. All state is exposed as read-only
 * StateFlows backed by private mutable ones, and onCleared cancels polling and recycles the
 * comparison bitmaps.
 */
package com.app.aiimglarger.presentation.history

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.aiimglarger.data.billing.CreditsManager
import com.app.aiimglarger.data.billing.PurchaseManager
import com.app.aiimglarger.data.model.HistoryRecord
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.data.network.OnlineUpscaleService
import com.app.aiimglarger.data.network.PhotoAIService
import com.app.aiimglarger.data.repository.HistoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * HistoryDetailViewModel —— 历史详情页 ViewModel
 *
 * 核心功能：
 * 1. 加载记录详情，对比原图/处理图
 * 2. 未完成任务（WAITING/PROCESSING）自动轮询 API 状态
 * 3. 轮询成功后自动加载新图到界面
 * 4. 展示处理进度
 */
@HiltViewModel
class HistoryDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val historyRepository: HistoryRepository,
    private val onlineUpscaleService: OnlineUpscaleService,
    private val photoAIService: PhotoAIService,
    private val creditsManager: CreditsManager,
    private val purchaseManager: PurchaseManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    companion object {
        private const val TAG = "HistoryDetailVM"
    }

    /** 从导航参数获取记录 ID */
    val recordId: String = savedStateHandle.get<String>("recordId") ?: ""

    /** 当前记录（可被轮询更新） */
    private val _record = MutableStateFlow<HistoryRecord?>(null)
    /**
     * Replaced when polling succeeds and again when caching returns an updated record, so
     * observers may see two emissions for one success.
     */
    val record: StateFlow<HistoryRecord?> = _record.asStateFlow()

    /** 当前状态（轮询中实时更新） */
    private val _currentStatus = MutableStateFlow(ProcessingStatus.WAITING)
    /**
     * Starts as WAITING, before the record loads, so the screen shows a pending state rather than
     * a blank one.
     */
    val currentStatus: StateFlow<ProcessingStatus> = _currentStatus.asStateFlow()

    /** 当前结果 URL（轮询成功后更新） */
    private val _currentResultUrl = MutableStateFlow<String?>(null)
    val currentResultUrl: StateFlow<String?> = _currentResultUrl.asStateFlow()

    /** 是否正在轮询 */
    private val _isPolling = MutableStateFlow(false)
    val isPolling: StateFlow<Boolean> = _isPolling.asStateFlow()

    /** 轮询进度 0~1 */
    private val _pollingProgress = MutableStateFlow(0f)
    /**
     * Coarse rather than measured: polling only ever sets 0, 0.1 for "waiting" or 0.35 for
     * "processing".
     */
    val pollingProgress: StateFlow<Float> = _pollingProgress.asStateFlow()

    /** 错误信息 */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** 保存结果状态 */
    private val _saveState = MutableStateFlow<SaveState>(SaveState.Idle)
    val saveState: StateFlow<SaveState> = _saveState.asStateFlow()

    /** 缓存的对比位图，值为 Pair<原图, 结果图> */
    private val _compareBitmaps = MutableStateFlow<Pair<Bitmap, Bitmap>?>(null)
    val compareBitmaps: StateFlow<Pair<Bitmap, Bitmap>?> = _compareBitmaps.asStateFlow()

    /** 原图和结果图的真实尺寸（不受内存采样影响），值为 Pair<原图尺寸, 结果图尺寸> */
    private val _compareRealSizes = MutableStateFlow<Pair<Pair<Int, Int>, Pair<Int, Int>>?>(null)
    /**
     * Sizes are taken from the decoded bounds before sampling, so a 5000-pixel-wide image still
     * reports 5000 here even though its bitmap is smaller.
     */
    val compareRealSizes: StateFlow<Pair<Pair<Int, Int>, Pair<Int, Int>>?> = _compareRealSizes.asStateFlow()

    /** 标记正在加载对比图 */
    private val _isLoadingCompare = MutableStateFlow(false)
    val isLoadingCompare: StateFlow<Boolean> = _isLoadingCompare.asStateFlow()

    /**
     * Kept so a second startPollingIfNeeded call can detect a running poll, and so onCleared can
     * cancel it.
     */
    private var pollingJob: Job? = null

    /**
     * Normal path is Idle, then Saving, then Success or Error; NoCredits, and Error for a missing
     * source, are set without passing through Saving, and clearSaveState returns to Idle.
     */
    enum class SaveState { Idle, Saving, Success, NoCredits, Error }

    /** 去掉 URL query/fragment 后推断结果的扩展名。 */
    private fun inferFileExtension(source: String): String {
        // Query and fragment are removed first so that "…/img.PNG?sig=1" becomes "…/img.PNG" and
        // yields "png"; a name with no dot, or any other suffix, falls back to "jpg".
        val cleaned = source.substringBefore('?').substringBefore('#')
        return when (cleaned.substringAfterLast('.', "").lowercase()) {
            "png" -> "png"
            "webp" -> "webp"
            "jpg", "jpeg" -> "jpg"
            else -> "jpg"
        }
    }

    /** 根据推断出的扩展名生成对应的 MIME 类型。 */
    private fun inferMimeType(source: String): String {
        // Reuses the extension mapping, so the MIME type always agrees with the file suffix chosen
        // in saveImage.
        return when (inferFileExtension(source)) {
            "png" -> "image/png"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }
    }

    init {
        loadRecord()
    }

    /** 加载记录并根据状态决定是否轮询 */
    private fun loadRecord() {
        viewModelScope.launch {
            val rec = historyRepository.getRecordById(recordId)
            if (rec != null) {
                _record.value = rec
                _currentStatus.value = rec.status
                _currentResultUrl.value = rec.resultUrl

                // Runs before polling so that an already finished record whose cached file is
                // missing gets re-cached; for unfinished records it does nothing.
                warmLocalResultIfNeeded(rec)

                // 如果任务未完成，启动轮询
                startPollingIfNeeded(rec)
            }
        }
    }

    /** 根据状态启动轮询 */
    private fun startPollingIfNeeded(rec: HistoryRecord) {
        // Only WAITING and PROCESSING can still change on the server; every other status is
        // treated as final.
        if (rec.status != ProcessingStatus.WAITING && rec.status != ProcessingStatus.PROCESSING) return
        // Prevents a second concurrent poll for the same record.
        if (pollingJob?.isActive == true) return

        // 区分 upscale 与其他类型的轮询端点
        val isUpscale = rec.type == PhotoAIType.ENLARGER ||
                        rec.type == PhotoAIType.UPSCALE ||
                        rec.type == PhotoAIType.BATCH_UPSCALE
        // Groups the record types into the integer code passed to photoAIService; it is used only
        // on the non-upscale branch below.
        val rawTypeInt = when (rec.type) {
            PhotoAIType.ENLARGER, PhotoAIType.UPSCALE, PhotoAIType.BATCH_UPSCALE -> 0
            PhotoAIType.ENHANCE, PhotoAIType.SHARPEN, PhotoAIType.FILTER -> 1
            PhotoAIType.RETOUCH -> 3
            else -> rec.type.serialNumber
        }

        pollingJob = viewModelScope.launch {
            _isPolling.value = true
            _pollingProgress.value = 0f

            Log.d(TAG, "\u25b6\ufe0f \u5f00\u59cb\u8f6e\u8be2: code=${rec.code}")

            try {
                // 最长轮询 5 分钟，每 3 秒查询一次状态
                val deadline = System.currentTimeMillis() + 300_000L
                // With a three-second delay before each check, this allows at most about 100
                // checks, fewer when the network calls are slow.
                while (System.currentTimeMillis() < deadline) {
                    delay(3_000)
                    val (status, url) = if (isUpscale) {
                        onlineUpscaleService.checkStatusOnce(rec.code, rec.scaleRadio)
                    } else {
                        photoAIService.checkStatusOnce(rec.code, rawTypeInt, rec.scaleRadio)
                    }
                    Log.d(TAG, "  轮询结果: status=$status, url=$url")

                    // An unrecognised status string changes nothing, and the loop simply checks
                    // again.
                    when (status) {
                        "success" -> {
                            _currentStatus.value = ProcessingStatus.SUCCESS
                            _currentResultUrl.value = url
                            // Persisted first, so the stored record is marked SUCCESS even if
                            // caching the file below fails.
                            historyRepository.updateStatus(rec.id, ProcessingStatus.SUCCESS, url)

                            // Falls back to the record captured at launch if the flow was somehow
                            // cleared.
                            _record.value = (_record.value ?: rec).copy(
                                status = ProcessingStatus.SUCCESS,
                                resultUrl = url
                            )

                            // Returns an updated record, presumably with a local path, or null;
                            // only a non-null result replaces the flow value.
                            historyRepository.cacheResultIfNeeded(rec.id, url)
                                ?.let { updated -> _record.value = updated }

                            _isPolling.value = false
                            _pollingProgress.value = 0f
                            Log.d(TAG, "✅ 轮询成功: url=$url")
                            return@launch
                        }
                        "failed" -> {
                            _currentStatus.value = ProcessingStatus.FAILED
                            historyRepository.updateStatus(rec.id, ProcessingStatus.FAILED)
                            _isPolling.value = false
                            Log.d(TAG, "❌ 轮询失败")
                            return@launch
                        }
                        "processing" -> {
                            _currentStatus.value = ProcessingStatus.PROCESSING
                            _pollingProgress.value = 0.35f
                        }
                        "waiting" -> {
                            _currentStatus.value = ProcessingStatus.WAITING
                            _pollingProgress.value = 0.1f
                        }
                        "removed", "timeout" -> {
                            // "removed" and "timeout" from the server are both stored as
                            // CANCELLED, which stops further polling on later visits.
                            _currentStatus.value = ProcessingStatus.CANCELLED
                            historyRepository.updateStatus(rec.id, ProcessingStatus.CANCELLED)
                            _isPolling.value = false
                            Log.d(TAG, "🗑️ 任务已删除/超时")
                            return@launch
                        }
                    }
                }

                // Reached only when the deadline passes with no final status; the stored status is
                // left unchanged, so polling resumes the next time this screen loads the record.
                _isPolling.value = false
                Log.w(TAG, "⏰ 轮询 5 分钟超时")

            } catch (e: CancellationException) {
                // Reached when onCleared cancels pollingJob; the flag is reset and the exception
                // is not rethrown.
                _isPolling.value = false
                Log.d(TAG, "\ud83d\uded1 轮询已取消")
            } catch (e: Exception) {
                _isPolling.value = false
                // Any other failure, such as a network error, ends polling for this session and is
                // shown through errorMessage.
                _errorMessage.value = e.message ?: "Failed to check status"
                Log.e(TAG, "轮询异常", e)
            }
        }
    }

    /**
     * 检查本地缓存，若本地文件丢失则重新缓存远程 URL。
     * 仅在 SUCCESS 且持久化路径缺失时触发缓存。
     */
    private fun warmLocalResultIfNeeded(rec: HistoryRecord) {
        // A null, blank or non-existent path all count as "no local file".
        val hasLocalFile = rec.localResultPath?.takeIf { it.isNotBlank() }?.let { path ->
            File(path).exists()
        } ?: false

        if (rec.status == ProcessingStatus.SUCCESS && !rec.resultUrl.isNullOrBlank() && !hasLocalFile) {
            viewModelScope.launch {
                historyRepository.cacheResultIfNeeded(rec.id, rec.resultUrl)
                    ?.let { updated -> _record.value = updated }
            }
        }
    }

    /** 重置保存状态，回到初始值 */
    fun clearSaveState() {
        _saveState.value = SaveState.Idle
    }

    /** 清除错误提示 */
    fun clearError() {
        _errorMessage.value = null
    }

    /** 清除对比位图与对比尺寸 */
    fun clearCompare() {
        _compareBitmaps.value = null
        _compareRealSizes.value = null
    }

    /**
     * 加载对比图（异步，不阻塞 UI 线程）
     * 优化：使用 inSampleSize 降低内存占用，避免 OOM
     *
     * @param localResultPath 本地缓存结果路径（存在时优先从本地文件加载，不触发下载）
     */
    fun loadCompareImages(originalPath: String, resultUrl: String?, localResultPath: String = "") {
        // Skips a call while an earlier load is still marked as running.
        if (_isLoadingCompare.value) return

        // Original pixel size stored in the history record; falls back to BitmapFactory bounds.
        val recordDims: Pair<Int, Int>? = _record.value?.let {
            if (it.originalWidth > 0 && it.originalHeight > 0) Pair(it.originalWidth, it.originalHeight) else null
        }

        viewModelScope.launch(Dispatchers.IO) {
            _isLoadingCompare.value = true
            try {
                // 1. 加载原图（按需采样降内存）
                val bounds1 = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(originalPath, bounds1)
                val srcW1 = bounds1.outWidth; val srcH1 = bounds1.outHeight
                // Sample factor is the long side divided by 2048, rounded down: 5000 px gives 2,
                // while 3000 px gives 1.46, which becomes 1, so images up to 4095 px are decoded
                // at full size.
                val scale1 = if (max(srcW1, srcH1) > 2048) (max(srcW1, srcH1).toFloat() / 2048).toInt().coerceAtLeast(1) else 1
                val opts1 = BitmapFactory.Options().apply { inSampleSize = scale1 }
                val originalBitmap = BitmapFactory.decodeFile(originalPath, opts1)

                // 2. 读取结果图数据：优先从本地缓存文件读取，否则从网络下载
                val localFile = localResultPath.takeIf { it.isNotBlank() }
                    ?.let { File(it) }
                    ?.takeIf { it.exists() && it.length() > 0L }
                // A local file is used only if it exists and is non-empty; otherwise the result is
                // downloaded into memory.
                val bytes = if (localFile != null) {
                    localFile.readBytes()
                } else {
                    // Leaves without publishing anything; the finally block still clears the
                    // loading flag.
                    if (resultUrl.isNullOrBlank()) return@launch
                    val connection = URL(resultUrl).openConnection() as HttpURLConnection
                    connection.apply {
                        connectTimeout = 15_000
                        readTimeout = 60_000
                    }
                    try {
                        connection.inputStream.use { it.readBytes() }
                    } finally {
                        connection.disconnect()
                    }
                }

                // 3. 解码结果图（按需采样降内存）
                val bounds2 = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // Bounds-only decode of the same bytes; its width and height feed both the sample
                // factor and the reported real size.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds2)
                val srcW2 = bounds2.outWidth; val srcH2 = bounds2.outHeight
                val scale2 = if (max(srcW2, srcH2) > 2048) (max(srcW2, srcH2).toFloat() / 2048).toInt().coerceAtLeast(1) else 1
                val opts2 = BitmapFactory.Options().apply { inSampleSize = scale2 }
                val result = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts2)

                // If either decode returns null, the previous comparison state is left untouched
                // and nothing is published.
                if (originalBitmap != null && result != null) {
                    _compareBitmaps.value = Pair(originalBitmap, result)
                    // Prefer the size stored in the record; otherwise use the decoded bounds.
                    _compareRealSizes.value = Pair(
                        recordDims ?: Pair(srcW1, srcH1),
                        Pair(srcW2, srcH2)
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope actually stops the coroutine instead
                // of being logged as a load failure.
                throw e  // 协程取消异常必须向上传播
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load compare images: ${e.message}")
            } finally {
                // Always cleared, including on early return and on error, so later calls are not
                // blocked.
                _isLoadingCompare.value = false
            }
        }
    }

    /** ViewModel 销毁时取消轮询并回收对比位图。 */
    override fun onCleared() {
        super.onCleared()
        pollingJob?.cancel()
        _compareBitmaps.value?.let { pair ->
            val (a, b) = pair
            // The screen must not draw these bitmaps after this point, which is why the flow is
            // set to null right after.
            if (!a.isRecycled) a.recycle()
            if (!b.isRecycled) b.recycle()
        }
        _compareBitmaps.value = null
    }

    /**
     * 保存处理后的图片到相册。
     *
     * IO 线程执行：写入 MediaStore → 先占位 (IS_PENDING=1) → 写完标记完成 (IS_PENDING=0)。
     * 优先拷贝本地缓存文件，否则流式下载结果图，不解码 Bitmap。
     *
     * 保存成功后扣减积分。
     */
    fun saveImage() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
            // 0. 前置检查是否允许保存
            if (!purchaseManager.canSave(creditsManager)) {
                _saveState.value = SaveState.NoCredits
                return@launch
            }

            val rec = _record.value
            val localFile = rec?.localResultPath
                ?.takeIf { it.isNotBlank() }
                ?.let { File(it) }
                ?.takeIf { it.exists() && it.length() > 0L }
            // Prefers the URL found by polling in this session over the one stored in the record.
            val resultUrl = _currentResultUrl.value ?: rec?.resultUrl
            if (localFile == null && resultUrl.isNullOrBlank()) {
                _saveState.value = SaveState.Error
                return@launch
            }

            _saveState.value = SaveState.Saving

            if (localFile != null) {
                // 1a. 优先保存结果图的持久化缓存，避免重复下载
                Log.d(TAG, "💾 从本地缓存保存: ${localFile.absolutePath}")
            } else {
                // 1b. 没有本地缓存时退化为重新下载结果图（流式下载，不解码 Bitmap）
                Log.d(TAG, "⬇️ 开始下载并保存（流拷贝，不解码 Bitmap）: $resultUrl")
            }

            // 2. 准备 MediaStore ContentValues（含 IS_PENDING 占位）
            val sourceName = localFile?.name ?: resultUrl.orEmpty()
            val ext = inferFileExtension(sourceName)
            val mime = inferMimeType(sourceName)

            val contentValues = ContentValues().apply {
                // A millisecond timestamp keeps names distinct between saves.
                put(MediaStore.Images.Media.DISPLAY_NAME, "aienlarge_${System.currentTimeMillis()}.$ext")
                put(MediaStore.Images.Media.MIME_TYPE, mime)
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/AIEnlarger")
                // 标记为 pending，写入期间媒体库不会显示不完整文件
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }

            // A null URI means the gallery entry could not be created; the save fails before any
            // data is transferred.
            val uri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
            ) ?: run {
                _saveState.value = SaveState.Error
                return@launch
            }

            // Everything after the insert runs here so that any failure removes the placeholder
            // entry.
            try {
                // 3. 写入图片数据（localFile 流式拷贝，resultUrl 流式下载）
                if (localFile != null) {
                    context.contentResolver.openOutputStream(uri)?.use { os ->
                        FileInputStream(localFile).use { it.copyTo(os) }
                    }
                } else {
                    // Streams straight from the connection into the gallery output without
                    // decoding, keeping memory use flat for large results.
                    val connection = URL(resultUrl).openConnection() as HttpURLConnection
                    connection.apply {
                        connectTimeout = 15_000
                        readTimeout = 60_000
                    }
                    try {
                        context.contentResolver.openOutputStream(uri)?.use { os ->
                            connection.inputStream.use { it.copyTo(os) }
                        }
                    } finally {
                        connection.disconnect()
                    }
                }

                // 4. 标记写入完成，媒体库可见
                contentValues.clear()
                // Only IS_PENDING is updated here; the other columns were set at insert and are
                // not sent again.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                context.contentResolver.update(uri, contentValues, null, null)

                // 5. 写入成功后扣减积分
                creditsManager.consumeCredit()

                // Set only after the credit is consumed, so Success always means the image is
                // visible and the credit has been used.
                _saveState.value = SaveState.Success
                Log.d(TAG, "✅ 保存成功")
            } catch (e: Throwable) {
                // 写入失败时删除占位条目
                context.contentResolver.delete(uri, null, null)
                // Rethrown so that the outer handler sets Error, or passes cancellation on after
                // the placeholder is deleted.
                throw e
            }
            } catch (e: CancellationException) {
                // Cancellation is passed on rather than reported as a save error.
                throw e
            } catch (e: Throwable) {
                Log.e(TAG, "保存失败", e)
                _saveState.value = SaveState.Error
            }
        }
    }
}
