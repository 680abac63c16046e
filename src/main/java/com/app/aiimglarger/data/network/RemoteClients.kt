/*
 * Sends image jobs to the online servers as sealed JSON. SealedJsonApi encodes the bitmap as PNG,
 * adds it to the request fields, seals the whole JSON with the cipher function it was given, and
 * posts it, reporting progress as the body is written. LegacyPhotoAIRemoteClient and
 * RealPlksrU2RemoteClient each wrap one SealedJsonApi under their own path.
 * LegacyOnlineUpscaleRemoteClient forwards online enlarge to a PhotoAIRemoteClient using the
 * enlarge type.
 */
package com.app.aiimglarger.data.network

import android.graphics.Bitmap
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Posts `{"data_enc": sealed payload}` to the server's `upload` and `status` endpoints under [baseUrl].
 * Upload answers `{"code"}`, status answers `{"status", "url"}`, an error `{"error"}`.
 */
internal class SealedJsonApi(
    private val baseUrl: String,
    private val seal: (String) -> String
) {
    private val gson = Gson()
    /**
     * Reads and writes may each take up to 120 seconds before the call fails with a timeout.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * Suspends until the server answers. A missing or blank code throws, as does any failure
     * raised by post.
     */
    suspend fun upload(bitmap: Bitmap, fields: Map<String, Any?>, onProgress: (Float) -> Unit): String {
        // PNG is lossless, so Bitmap.compress ignores the quality of 100 and the server receives
        // the exact pixels.
        val png = ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.toByteArray()
        }
        // With Map plus, the right-hand pair wins, so an "image" key in fields would be
        // overwritten.
        val payload = fields + ("image" to Base64.getEncoder().encodeToString(png))
        val answer = post("upload", payload, onProgress)
        return answer.get("code")?.asString?.takeIf { it.isNotBlank() }
            ?: throw Exception("Upload failed: missing task code")
    }

    suspend fun status(fields: Map<String, Any?>): Pair<String, String> {
        val answer = post("status", fields, null)
        // A missing status throws. A missing or JSON-null url becomes an empty string instead.
        val status = answer.get("status")?.asString ?: throw Exception("Status failed: no status")
        val url = answer.get("url")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        return status to url
    }

    /**
     * Runs the blocking OkHttp call on the IO dispatcher, so callers may suspend from the main
     * thread.
     */
    private suspend fun post(path: String, fields: Map<String, Any?>, onProgress: ((Float) -> Unit)?): JsonObject =
        withContext(Dispatchers.IO) {
            // Serialises the fields, seals that text, then wraps it, so the body holds only the
            // data_enc key.
            val body = gson.toJson(mapOf("data_enc" to seal(gson.toJson(fields)))).toByteArray()
            val request = Request.Builder().url("$baseUrl/$path").post(ProgressBody(body, onProgress)).build()
            // use closes the response even when parsing fails or the error below is thrown.
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // A body that is not a JSON object gives null instead of throwing, so the error
                // falls back to the HTTP code.
                val json = runCatching { gson.fromJson(text, JsonObject::class.java) }.getOrNull()
                if (!response.isSuccessful || json == null) {
                    // Prefers the server's own error text; otherwise the message names the status,
                    // as in "Request failed: HTTP 502".
                    val error = json?.get("error")?.asString ?: "HTTP ${response.code}"
                    throw Exception("Request failed: $error")
                }
                json
            }
        }

    private class ProgressBody(private val bytes: ByteArray, private val onProgress: ((Float) -> Unit)?) : RequestBody() {
        override fun contentType() = "application/json".toMediaType()
        override fun contentLength() = bytes.size.toLong()
        /**
         * Writes in 16 KiB chunks and reports after each one; a 40,000-byte body reports 40.96,
         * then 81.92, then 100.
         */
        override fun writeTo(sink: BufferedSink) {
            var written = 0
            while (written < bytes.size) {
                val count = minOf(CHUNK, bytes.size - written)
                sink.write(bytes, written, count)
                written += count
                onProgress?.invoke(written * 100f / bytes.size)
            }
        }
    }

    private companion object {
        const val CHUNK = 16 * 1024
    }
}

/** PhotoAI jobs (enlarge, enhance, retouch) under `/api/PhotoAI` of the configured server. */
class LegacyPhotoAIRemoteClient(
    private val requestCipher: PhotoAIRequestCipher
) : PhotoAIRemoteClient {
    /**
     * Reads the server settings itself, so its base URL follows the same system properties as the
     * injected config.
     */
    private val api = SealedJsonApi(AppProductConfig.fromSettings().baseUrl + "/api/PhotoAI", requestCipher::encrypt)

    override suspend fun uploadImage(
        bitmap: Bitmap,
        type: Int,
        username: String,
        scaleRadio: Int?,
        onProgress: (Float) -> Unit
    ): String = api.upload(bitmap, mapOf("type" to type, "username" to username, "scaleRadio" to scaleRadio), onProgress)

    override suspend fun checkStatusOnce(taskCode: String, type: Int, scaleRadio: Int?): Pair<String, String> =
        api.status(mapOf("code" to taskCode, "type" to type, "scaleRadio" to scaleRadio))
}

/** Online enlarge under `/api/upscale` of [appProductConfig]'s server. */
class RealPlksrU2RemoteClient(
    appProductConfig: AppProductConfig,
    appProductCipher: AppProductCipher
) : OnlineUpscaleRemoteClient {
    private val api = SealedJsonApi(appProductConfig.baseUrl + "/api/upscale", appProductCipher::encrypt)

    /**
     * Always sends the enlarge type from OnlineUpscaleService, with a non-null scale.
     */
    override suspend fun uploadImage(
        bitmap: Bitmap,
        username: String,
        scaleRadio: Int,
        onProgress: (Float) -> Unit
    ): String = api.upload(bitmap, mapOf("type" to OnlineUpscaleService.TYPE_ENLARGER, "username" to username, "scaleRadio" to scaleRadio), onProgress)

    /**
     * Unlike the PhotoAI client, status requests here send no type.
     */
    override suspend fun checkStatusOnce(taskCode: String, scaleRadio: Int?): Pair<String, String> =
        api.status(mapOf("code" to taskCode, "scaleRadio" to scaleRadio))
}

/** Online enlarge through the PhotoAI server's enlarge job. */
class LegacyOnlineUpscaleRemoteClient(
    private val photoAIRemoteClient: PhotoAIRemoteClient
) : OnlineUpscaleRemoteClient {
    /**
     * Passes the enlarge type through, so the PhotoAI server runs an enlarge job.
     */
    override suspend fun uploadImage(
        bitmap: Bitmap,
        username: String,
        scaleRadio: Int,
        onProgress: (Float) -> Unit
    ): String = photoAIRemoteClient.uploadImage(bitmap, PhotoAIService.TYPE_ENLARGER, username, scaleRadio, onProgress)

    override suspend fun checkStatusOnce(taskCode: String, scaleRadio: Int?): Pair<String, String> =
        photoAIRemoteClient.checkStatusOnce(taskCode, PhotoAIService.TYPE_ENLARGER, scaleRadio)
}
