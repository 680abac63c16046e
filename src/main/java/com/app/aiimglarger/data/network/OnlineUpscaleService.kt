/*
 * Runs one online upscale job for a bitmap and reports its progress as a flow of processing
 * phases. processImage uploads through the remote client, polls the task status every few seconds
 * until a result URL appears, then downloads that URL with the local OkHttp client and decodes a
 * size-capped bitmap. The phases arrive in order: Uploading, Processing, Downloading, then
 * Completed. Any error other than cancellation ends the flow with a Failed phase, whose message
 * localizeUserFacingError maps to a string resource.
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
import kotlin.math.ceil
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class OnlineUpscaleService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val remoteClient: OnlineUpscaleRemoteClient
) {
    companion object {
        private const val TAG = "OnlineUpscaleService"
        /**
         * The loop re-checks elapsed time before each status call, with a 3-second pause between
         * calls. If status calls took no time, this would allow at most 41 checks (0 s through 120
         * s).
         */
        private const val MAX_CHECK_TIMEOUT = 120_000L
        private const val CHECK_INTERVAL = 3_000L
        private const val UPLOAD_TIMEOUT = 120_000L
        const val TYPE_ENLARGER = 0
    }

    /**
     * The upload timeout value is reused here as the read and write timeout for the result
     * download.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(UPLOAD_TIMEOUT, TimeUnit.MILLISECONDS)
        .writeTimeout(UPLOAD_TIMEOUT, TimeUnit.MILLISECONDS)
        .build()

    fun processImage(
        bitmap: Bitmap,
        username: String,
        scaleRadio: Int
    ): Flow<PhotoAIService.ProcessingPhase> = channelFlow {
        try {
            send(PhotoAIService.ProcessingPhase.Uploading(0f))

            // The progress callback is not a suspend function, so it uses trySend. If the channel
            // cannot take an update at that moment, the update is dropped rather than stalling the
            // upload.
            val taskCode = remoteClient.uploadImage(bitmap, username, scaleRadio) { progress ->
                trySend(PhotoAIService.ProcessingPhase.Uploading(progress))
            }

            // The explicit 100 makes sure the final upload value is emitted even if the callback's
            // last update was dropped.
            send(PhotoAIService.ProcessingPhase.Uploading(100f))
            send(PhotoAIService.ProcessingPhase.Processing(taskCode))

            val resultUrl = checkStatusWithPolling(taskCode, scaleRadio)

            send(PhotoAIService.ProcessingPhase.Downloading(0f))

            // The callback only forwards progress after it has moved at least 5 points, or once it
            // is near completion. For example, raw values 3, 7 and 12 emit 7 (7−0≥5) and then 12
            // (12−7=5); 3 is skipped.
            var lastReportedProgress = 0f
            val downloadResult = downloadImage(resultUrl) { progress ->
                if (progress - lastReportedProgress >= 5f || progress >= 99.9f) {
                    lastReportedProgress = progress
                    trySend(PhotoAIService.ProcessingPhase.Downloading(progress))
                }
            }

            send(PhotoAIService.ProcessingPhase.Downloading(100f))
            send(
                PhotoAIService.ProcessingPhase.Completed(
                    bitmap = downloadResult.bitmap,
                    resultUrl = resultUrl,
                    actualWidth = downloadResult.actualWidth,
                    actualHeight = downloadResult.actualHeight,
                    imageData = downloadResult.imageData
                )
            )

        } catch (e: Throwable) {
            // Cancellation is rethrown so that a collector stopping the flow is not turned into a
            // Failed phase.
            if (e is CancellationException) throw e
            Log.e(TAG, "处理失败: ${e.message}", e)
            send(PhotoAIService.ProcessingPhase.Failed(localizeUserFacingError(e.message)))
        }
    }

    /**
     * Returns the server status paired with the image URL. Only "success" makes the URL meaningful
     * for the polling loop.
     */
    suspend fun checkStatusOnce(taskCode: String, scaleRadio: Int?): Pair<String, String> =
        remoteClient.checkStatusOnce(taskCode, scaleRadio)

    private suspend fun checkStatusWithPolling(taskCode: String, scaleRadio: Int): String = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()

        Log.i(TAG, "⏳ 开始轮询 - taskCode: $taskCode")

        while (System.currentTimeMillis() - startTime <= MAX_CHECK_TIMEOUT) {
            val (status, imageUrl) = checkStatusOnce(taskCode, scaleRadio)
            // Any status not listed here, such as an in-progress value, falls through to the delay
            // and the next check.
            when (status) {
                "success" -> return@withContext imageUrl
                "failed", "removed" -> throw Exception("服务器处理失败: $status")
                "error" -> throw Exception("服务器返回错误")
                "nsfw" -> throw Exception("内容不符合要求")
            }
            delay(CHECK_INTERVAL)
        }

        // This message matches the timeout branch of localizeUserFacingError, so the user sees the
        // timeout string.
        throw Exception("处理超时（2分钟）")
    }

    /**
     * bitmap may be downsampled, while actualWidth and actualHeight keep the undecoded image's
     * dimensions and imageData keeps the full downloaded bytes.
     */
    internal data class DownloadResult(
        val bitmap: Bitmap,
        val actualWidth: Int,
        val actualHeight: Int,
        val imageData: ByteArray
    )

    private suspend fun downloadImage(
        url: String,
        progressCallback: (Float) -> Unit
    ): DownloadResult = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).get().build()

        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            throw Exception("下载失败: HTTP ${response.code}")
        }

        val body = response.body ?: throw Exception("图片数据为空")
        val contentLength = body.contentLength()

        /**
         * A known positive length lets the body be read in 8 KB chunks with percentage progress.
         * For example, 4096 bytes read of 16384 reports 25. An unknown or zero length reads
         * everything at once and reports no progress.
         */
        val bytes = if (contentLength > 0) {
            val source = body.source()
            val buffer = ByteArrayOutputStream()
            val data = ByteArray(8192)
            var total = 0L
            var count: Int

            // also assigns count before the comparison, so each loop pass uses the byte count from
            // the read that just happened.
            while (source.read(data).also { count = it } != -1) {
                buffer.write(data, 0, count)
                total += count
                progressCallback(total * 100f / contentLength)
            }
            buffer.toByteArray()
        } else {
            body.bytes()
        }

        // Read the original dimensions first, then decode downsampled to fit the max size
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        /**
         * A bounds-only decode returns no bitmap but fills outWidth and outHeight. For undecodable
         * data these end up −1, which yields a sample size of 1; the second decode then returns
         * null and throws.
         */
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        val originalWidth = options.outWidth
        val originalHeight = options.outHeight

        val maxTextureSize = 2048
        val sampleSize = calculateInSampleSize(originalWidth, originalHeight, maxTextureSize)

        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
        }
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOptions)
            ?: throw Exception("图片解码失败 - 数据可能不是有效的图片格式")

        return@withContext DownloadResult(
            bitmap = bitmap,
            actualWidth = originalWidth,
            actualHeight = originalHeight,
            imageData = bytes
        )
    }

    /**
     * Returns 1 when the longer side already fits; otherwise it returns the ratio rounded up. For
     * example, a longest side of 4096 with max 2048 gives 2, and 5000 gives ceil(2.44) = 3.
     */
    internal fun calculateInSampleSize(width: Int, height: Int, maxDimension: Int): Int {
        val maxSide = max(width, height)
        if (maxSide <= maxDimension) {
            return 1
        }
        return ceil(maxSide.toDouble() / maxDimension).toInt()
    }

    private fun containsChinese(value: String): Boolean {
        return value.any { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }
    }

    private fun isChineseLocale(): Boolean {
        // Only the first configured locale is checked, and only its language code. So both Chinese
        // regional variants count as a Chinese locale.
        val locale = context.resources.configuration.locales[0]
        return locale?.language == Locale.CHINESE.language
    }

    /**
     * Maps raw exception text to a user-facing string. Branches are tested top to bottom and the
     * first match wins, so "download failed: timeout" yields the timeout message, not the network
     * one.
     */
    private fun localizeUserFacingError(rawMessage: String?): String {
        val message = rawMessage?.trim().orEmpty()
        if (message.isBlank()) {
            return context.getString(R.string.error_online_processing_failed)
        }

        // English keywords are matched on the lowercased text, and Chinese keywords on the
        // original text.
        val lower = message.lowercase()
        val mapped = when {
            lower.contains("timeout") || message.contains("超时") ->
                context.getString(R.string.error_online_processing_timeout)

            lower.contains("auth") ||
                lower.contains("unauthorized") ||
                lower.contains("invalid api key") ||
                message.contains("接口鉴权失败") ||
                message.contains("请求参数无效") ||
                message.contains("缺少 data_enc") ||
                lower.contains("missing data_enc") ||
                message.contains("缺少任务号") ||
                lower.contains("missing task code") ||
                lower.contains("missing code") ||
                message.contains("上游处理失败") ->
                context.getString(R.string.error_online_processing_failed)

            // The lowercased "http " catches status-code messages such as the one downloadImage
            // throws for an unsuccessful response.
            lower.contains("network") ||
                lower.contains("http ") ||
                lower.contains("upload failed") ||
                lower.contains("status failed") ||
                lower.contains("request failed") ||
                lower.contains("download failed") ||
                message.contains("上传失败") ||
                message.contains("下载失败") ||
                message.contains("检查状态失败") ||
                message.contains("响应体为空") ||
                message.contains("图片数据为空") ||
                message.contains("服务器返回错误") ->
                context.getString(R.string.error_online_network_failed)

            lower.contains("processing failed") ||
                lower.contains("invalid image") ||
                lower.contains("image data is empty") ||
                message.contains("服务器处理失败") ||
                message.contains("图片解码失败") ||
                lower.contains("image decode failed") ->
                context.getString(R.string.error_online_processing_failed)

            // Untranslated Chinese text is hidden behind the generic message for non-Chinese
            // locales. Any other unmatched message is shown as is.
            containsChinese(message) && !isChineseLocale() ->
                context.getString(R.string.error_online_processing_failed)

            else -> message
        }

        return mapped
    }
}
