/*
 * Runs an image through a remote enhancement task and reports each stage as a flow of
 * ProcessingPhase values. processImage drives the steps in order: PhotoAIRemoteClient uploads the
 * image and returns a task code. checkStatusWithPolling then repeats checkStatusOnce until the
 * server reports success and gives back an output URL. downloadImage fetches that URL with its own
 * OkHttp client and decodes a preview bitmap whose longest side is reduced toward 2048 pixels. Any
 * failure except cancellation is caught once in processImage and becomes a Failed phase whose text
 * comes from localizeUserFacingError.
 */
package com.app.aiimglarger.data.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.app.aiimglarger.R
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * PhotoAI 高清放大服务
 * 功能：图片上传 → 轮询状态 → 下载结果（含最终分辨率信息）
 */
class PhotoAIService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val remoteClient: PhotoAIRemoteClient
) {
    /**
     * The TYPE_ values are passed unchanged as the type argument of both the upload call and the
     * status calls.
     */
    companion object {
        const val TYPE_ENLARGER = 0
        const val TYPE_SHARPEN = 1
        const val TYPE_RETOUCH = 3

        private const val TAG = "PhotoAIService"
        private const val BASE_URL = "https://app.vheer.com/api/PhotoAI"
        /**
         * All three values are milliseconds: 4 s between polls, a 120 s socket read and write
         * limit, and 5 min of total polling.
         */
        private const val CHECK_INTERVAL = 4000L
        private const val UPLOAD_TIMEOUT = 120000L
        private const val MAX_CHECK_TIMEOUT = 300000L
    }

    /**
     * Only downloadImage uses this client; the read timeout limits each single read from the
     * socket, not the whole download.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(UPLOAD_TIMEOUT, TimeUnit.MILLISECONDS)
        .writeTimeout(UPLOAD_TIMEOUT, TimeUnit.MILLISECONDS)
        .build()

    /**
     * 处理阶段密封类
     */
    sealed class ProcessingPhase {
        // Both Uploading and Downloading carry a percentage from 0 to 100, not a fraction.
        data class Uploading(val progress: Float) : ProcessingPhase()
        data class Processing(val taskCode: String) : ProcessingPhase()
        data class Downloading(val progress: Float) : ProcessingPhase()
        // actualWidth and actualHeight are the full size of the downloaded file and exceed the
        // bitmap's size when it was downsampled; imageData keeps the undecoded bytes.
        data class Completed(
            val bitmap: Bitmap,
            val resultUrl: String,
            val actualWidth: Int = bitmap.width,
            val actualHeight: Int = bitmap.height,
            val imageData: ByteArray = ByteArray(0)
        ) : ProcessingPhase()
        data class Failed(val error: String) : ProcessingPhase()
        object Cancelled : ProcessingPhase()
    }

    /**
     * 处理图片的 Flow 方法（支持进度反馈）
     */
    fun processImage(
        bitmap: Bitmap,
        type: Int,
        username: String,
        scaleRadio: Int? = null
    ): Flow<ProcessingPhase> = channelFlow {
        try {
            // 1. 上传图片
            send(ProcessingPhase.Uploading(0f))
            // The progress callback is not suspending, so it uses trySend, which never waits; a
            // value the channel cannot take at once is dropped.
            val taskCode = uploadImage(bitmap, type, username, scaleRadio) { progress ->
                trySend(ProcessingPhase.Uploading(progress))
            }
            // This is sent explicitly, so 100 is always reported even if the callbacks never
            // reached it.
            send(ProcessingPhase.Uploading(100f))

            // 2. 轮询等待完成
            send(ProcessingPhase.Processing(taskCode))
            val outputS3URL = checkStatusWithPolling(taskCode, type, scaleRadio)

            // 3. 下载结果 + 解码
            send(ProcessingPhase.Downloading(0f))
            // For example, reports at 3, 5.2 and 10.1 emit only 5.2, because 10.1 − 5.2 = 4.9 is
            // under 5; anything at or above 99.9 is always emitted.
            var downloadLastReported = 0f
            val downloadResult = downloadImage(outputS3URL) { progress ->
                // 节流：每次变化 >= 5% 或接近完成时才通知
                if (progress - downloadLastReported >= 5f || progress >= 99.9f) {
                    downloadLastReported = progress
                    trySend(ProcessingPhase.Downloading(progress))
                }
            }
            send(ProcessingPhase.Downloading(100f))

            // 4. 完成
            send(ProcessingPhase.Completed(
                bitmap = downloadResult.bitmap,
                resultUrl = outputS3URL,
                actualWidth = downloadResult.actualWidth,
                actualHeight = downloadResult.actualHeight,
                imageData = downloadResult.imageData
            ))

        } catch (e: Throwable) {
            // Cancellation is rethrown so that a cancelled collector ends the flow instead of
            // receiving a Failed phase.
            if (e is CancellationException) throw e
            Log.e(TAG, "处理失败: ${e.message}", e)
            send(ProcessingPhase.Failed(localizeUserFacingError(e.message)))
        }
    }

    /**
     * 上传图片到服务器
     */
    private suspend fun uploadImage(
        bitmap: Bitmap,
        type: Int,
        username: String,
        scaleRadio: Int?,
        onProgress: (Float) -> Unit
    ): String {
        return remoteClient.uploadImage(bitmap, type, username, scaleRadio, onProgress)
    }

    /**
     * 轮询检查处理状态
     */
    private suspend fun checkStatusWithPolling(
        taskCode: String,
        type: Int,
        scaleRadio: Int?
    ): String = withContext(Dispatchers.IO) {

        Log.i(TAG, "⏳ 开始轮询 - taskCode: $taskCode")

        // The deadline is measured from here, so the time spent on status requests and delays
        // counts toward the 5 minutes.
        val startTime = System.currentTimeMillis()

        while (true) {
            val elapsed = System.currentTimeMillis() - startTime

            // The limit is checked before each request, so one last check can still start just
            // under 5 minutes.
            if (elapsed > MAX_CHECK_TIMEOUT) {
                throw Exception("处理超时（5分钟）")
            }

            // The first value is the status word and the second is the output URL, which is used
            // only on "success".
            val (status, outputURL) = checkStatusOnce(taskCode, type, scaleRadio)

            when (status) {
                "success" -> {
                    Log.i(TAG, "✅ 处理完成")
                    return@withContext outputURL
                }
                "failed", "removed" -> {
                    throw Exception("服务器处理失败: $status")
                }
                "error" -> {
                    throw Exception("服务器返回错误")
                }
                "processing", "waiting" -> {
                    Log.d(TAG, "   服务器处理中 [$status]... (${elapsed / 1000}s)")
                    delay(CHECK_INTERVAL)
                }
                else -> {
                   // Unrecognised statuses are treated like "processing", so only the timeout ends
                   // a run that never reaches a known final state.
                   Log.w(TAG, "   未知状态: $status，继续等待")
                   delay(CHECK_INTERVAL)
                }
            }
        }
        @Suppress("UNREACHABLE_CODE")
        throw IllegalStateException("polling ended without a result")
    }

    /**
     * 检查一次状态
     */
    suspend fun checkStatusOnce(
        taskCode: String,
        type: Int,
        scaleRadio: Int?
    ): Pair<String, String> {
        return remoteClient.checkStatusOnce(taskCode, type, scaleRadio)
    }

    private data class DownloadResult(
        val bitmap: Bitmap,
        val actualWidth: Int,
        val actualHeight: Int,
        val imageData: ByteArray
    )

    /**
     * Example: 5000×3000 with a limit of 2048 gives ceil(5000 / 2048) = ceil(2.44) = 3.
     */
    private fun calculateInSampleSize(width: Int, height: Int, maxDimension: Int): Int {
        val maxSize = maxOf(width, height)
        if (maxSize <= maxDimension) return 1
        return kotlin.math.ceil(maxSize.toDouble() / maxDimension).toInt()
    }

    /**
     * 下载图片（含进度回调 + 分辨率提取）
     */
    private suspend fun downloadImage(
        url: String,
        onProgress: (Float) -> Unit
    ): DownloadResult = withContext(Dispatchers.IO) {

        Log.i(TAG, "📥 下载图片")
        Log.d(TAG, "   URL: $url")

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        // execute() blocks the thread, which is why this function runs inside Dispatchers.IO.
        val response = client.newCall(request).execute()

        // The message includes "HTTP ", which localizeUserFacingError maps to the network-failure
        // text.
        if (!response.isSuccessful) {
            val errorMsg = "下载失败: HTTP ${response.code}"
            throw Exception(errorMsg)
        }

        val body = response.body ?: throw Exception("图片数据为空")

        // 已知长度时分块读取并回调进度，否则一次性读取
        val contentLength = body.contentLength()
        val imageData: ByteArray
        // contentLength is −1 when the length is unknown; both that and 0 fall through to a single
        // body.bytes() read with no progress reports.
        if (contentLength > 0) {
            val source = body.source()
            val outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            var bytesRead: Int
            var totalRead = 0L
            while (source.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
                totalRead += bytesRead
                // Example: after 8192 of 81920 bytes the reported progress is 10.
                onProgress(totalRead * 100f / contentLength)
            }
            imageData = outputStream.toByteArray()
        } else {
            imageData = body.bytes()
        }

        Log.d(TAG, "   下载数据大小: ${imageData.size / 1024}KB")
        Log.d(TAG, "   Content-Type: ${response.header("Content-Type")}")

        // 先读取尺寸，再按需降采样解码
        val options = BitmapFactory.Options().apply {
            // This pass reads only the header into options; it allocates no pixels and returns no
            // bitmap.
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeByteArray(imageData, 0, imageData.size, options)
        // If the bytes are not a decodable image, these are −1, the sample size stays 1, and the
        // full decode below returns null and throws.
        val actualWidth = options.outWidth
        val actualHeight = options.outHeight

        // 预览最长边限制为 2048
        val maxPreviewDimension = 2048
        val inSampleSize = calculateInSampleSize(actualWidth, actualHeight, maxPreviewDimension)
        Log.d(TAG, "   实际尺寸: ${actualWidth}×${actualHeight}, inSampleSize: $inSampleSize")

        val decodeOptions = BitmapFactory.Options()
        decodeOptions.inSampleSize = inSampleSize
        val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size, decodeOptions)
            ?: throw Exception("图片解码失败 - 数据可能不是有效的图片格式")

        Log.i(TAG, "✅ 下载完成 - 实际尺寸: ${actualWidth}×${actualHeight}, 预览: ${bitmap.width}×${bitmap.height}")

        return@withContext DownloadResult(
            bitmap = bitmap,
            actualWidth = actualWidth,
            actualHeight = actualHeight,
            imageData = imageData
        )
    }

    private fun isChineseLocale(): Boolean {
        // Only the first (primary) locale is checked, by comparing its language code with Chinese.
        val locale = context.resources.configuration.locales[0]
        return locale?.language == Locale.CHINESE.language
    }

    private fun containsChinese(text: String): Boolean {
        // True if at least one character belongs to the Han script.
        return text.any { char -> Character.UnicodeScript.of(char.code) == Character.UnicodeScript.HAN }
    }

    private fun localizeUserFacingError(rawMessage: String?): String {
        // A null, empty or whitespace-only message falls back to the generic processing-failed
        // string.
        val message = rawMessage?.trim().orEmpty()
        if (message.isBlank()) {
            return context.getString(R.string.error_online_processing_failed)
        }

        val lower = message.lowercase(Locale.ROOT)

        // Branch order matters: a message containing both "timeout" and "http " is reported as a
        // timeout. The poller's "处理超时" message lands here, its "服务器返回错误" maps to the network text,
        // and "服务器处理失败" maps to processing failed.
        val localizedMessage = when {
            lower.contains("timeout") || message.contains("超时") -> {
                context.getString(R.string.error_online_processing_timeout)
            }
            lower.contains("network") ||
                lower.contains("http ") ||
                lower.contains("upload failed") ||
                lower.contains("download failed") ||
                message.contains("上传失败") ||
                message.contains("下载失败") ||
                message.contains("检查状态失败") ||
                message.contains("响应体为空") ||
                message.contains("服务器返回错误") -> {
                context.getString(R.string.error_online_network_failed)
            }
            lower.contains("processing failed") ||
                message.contains("服务器处理失败") ||
                message.contains("图片解码失败") ||
                lower.contains("image decode failed") -> {
                context.getString(R.string.error_online_processing_failed)
            }
            // 非中文 locale 下，若错误信息含中文，统一替换为本地化提示。
            containsChinese(message) && !isChineseLocale() -> {
                context.getString(R.string.error_online_processing_failed)
            }
            else -> message
        }

        return localizedMessage
    }

}
