/*
 * Keeps a Room table of image-processing history plus three folders under the app's files
 * directory: small thumbnails, scaled originals and cached result images. createRecord writes both
 * scaled copies of the input bitmap and then inserts a PROCESSING record. refreshFromServer later
 * polls each pending record once through one of two services and maps the returned status string;
 * on success it stores the result URL and hands it to cacheResultIfNeeded. Result files are
 * written to a .tmp file first and then moved into place, under a Mutex kept per record id.
 * Deletion removes the files first and the database rows after.
 */
package com.app.aiimglarger.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.app.aiimglarger.data.local.dao.HistoryDao
import com.app.aiimglarger.data.model.HistoryRecord
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.data.network.OnlineUpscaleService
import com.app.aiimglarger.data.network.PhotoAIService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * History repository.
 *
 * Records are kept in Room; thumbnails, scaled originals and cached
 * result images are stored as local files.
 */
@Singleton
class HistoryRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val historyDao: HistoryDao,
    private val onlineUpscaleService: OnlineUpscaleService,
    private val photoAIService: PhotoAIService
) {

    companion object {
        /**
         * Pending records older than this (6 hours) are marked CANCELLED locally
         * instead of being queried on the server.
         */
        const val SERVER_IMAGE_TTL_MS = 6L * 60 * 60 * 1000L
        private const val TAG = "HistoryRepository"
        /**
         * Folder names are relative to context.filesDir; the two sizes bound the longer side of a
         * saved image, in pixels.
         */
        private const val THUMBNAIL_DIR = "history_thumbnails"
        private const val THUMBNAIL_SIZE = 200
        private const val ORIGINAL_DIR = "history_originals"
        private const val ORIGINAL_SIZE = 1024
        private const val RESULT_DIR = "history_results"
    }

    /**
     * Filled lazily by cacheResultIfNeeded. The ConcurrentMap form of getOrPut stores only one
     * Mutex per key, so concurrent calls for the same id queue on the same lock.
     */
    private val resultCacheLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * Thumbnail directory, created on demand
     */
    private fun getThumbnailDir(): File {
        val dir = File(context.filesDir, THUMBNAIL_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Saves a thumbnail scaled to at most THUMBNAIL_SIZE
     */
    private suspend fun saveThumbnail(bitmap: Bitmap, id: String): String = withContext(Dispatchers.IO) {
        // scaleThumbnail can return the caller's bitmap itself. That is why the finally block
        // recycles only a newly created copy, which matters because createRecord reuses the same
        // bitmap for saveOriginal right after.
        val thumbnail = scaleThumbnail(bitmap)
        val file = File(getThumbnailDir(), "$id.jpg")

        // Unlike saveOriginal, there is no catch here. A write failure propagates out of
        // createRecord before the record is inserted.
        try {
            FileOutputStream(file).use { out ->
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out)
            }
            file.absolutePath
        } finally {
            if (thumbnail !== bitmap) {
                thumbnail.recycle()
            }
        }
    }

    private fun scaleThumbnail(source: Bitmap): Bitmap {
        val maxWidth = THUMBNAIL_SIZE
        val maxHeight = THUMBNAIL_SIZE

        // Images already within 200x200 are stored as they are and never enlarged.
        if (source.width <= maxWidth && source.height <= maxHeight) {
            return source
        }

        // For example, 4000x3000 gives ratio 0.05 and a 200x150 thumbnail. For 10000x20, the
        // height 0.4 truncates to 0 and is lifted to 1 by coerceAtLeast.
        val ratio = maxWidth.toFloat() / maxOf(source.width, source.height)
        val newWidth = (source.width * ratio).toInt().coerceAtLeast(1)
        val newHeight = (source.height * ratio).toInt().coerceAtLeast(1)

        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true)
    }

    /**
     * Deletes a stored file, ignoring errors
     */
    private fun deleteThumbnailFile(path: String) {
        // Used for all three kinds of stored file, not only thumbnails. A missing file just makes
        // delete return false.
        try {
            File(path).delete()
        } catch (_: Exception) { }
    }

    /**
     * Original image directory, created on demand
     */
    private fun getOriginalDir(): File {
        val dir = File(context.filesDir, ORIGINAL_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Result cache directory, created on demand
     */
    private fun getResultDir(): File {
        val dir = File(context.filesDir, RESULT_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Saves a copy of the original scaled to at most ORIGINAL_SIZE; returns "" on failure
     */
    private suspend fun saveOriginal(bitmap: Bitmap, id: String): String = withContext(Dispatchers.IO) {
        val scaled = scaleOriginal(bitmap)
        val file = File(getOriginalDir(), "${id}_orig.jpg")

        // A failure returns "", which createRecord stores as originalPath; deleteRecord skips
        // empty paths.
        try {
            FileOutputStream(file).use { out ->
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }
            file.absolutePath
        } catch (e: Exception) {
            Log.w(TAG, "保存原图失败: ${e.message}")
            ""
        } finally {
            if (scaled !== bitmap) {
                scaled.recycle()
            }
        }
    }

    private fun scaleOriginal(source: Bitmap): Bitmap {
        val maxSize = ORIGINAL_SIZE
        // For example, 2048x1536 gives ratio 0.5 and a 1024x768 copy. Anything whose longer side
        // is 1024 or less is returned unchanged.
        if (maxOf(source.width, source.height) <= maxSize) {
            return source
        }

        val ratio = maxSize.toFloat() / maxOf(source.width, source.height)
        val newWidth = (source.width * ratio).toInt().coerceAtLeast(1)
        val newHeight = (source.height * ratio).toInt().coerceAtLeast(1)

        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true)
    }

    /**
     * Stores the result image locally (from the given bytes or by downloading it)
     * and saves its path in the record. Runs under a per-record lock.
     */
    suspend fun cacheResultIfNeeded(
        id: String,
        resultUrl: String,
        imageData: ByteArray? = null
    ): HistoryRecord? = withContext(Dispatchers.IO) {
        // With neither a URL nor bytes there is nothing to cache, so the current row is returned
        // without taking the lock.
        if (resultUrl.isBlank() && (imageData == null || imageData.isEmpty())) {
            return@withContext historyDao.getRecordById(id)
        }

        val lock = resultCacheLocks.getOrPut(id) { Mutex() }
        lock.withLock {
            // Returns null if the record was deleted before the lock was acquired.
            val record = historyDao.getRecordById(id) ?: return@withContext null
            // A cached file is reused only if it exists and is non-empty. A missing or zero-length
            // file falls through and is written again.
            if (!record.localResultPath.isNullOrBlank() &&
                File(record.localResultPath).let { it.exists() && it.length() > 0L }
            ) {
                return@withContext record
            }

            // The extension always comes from the URL, even when bytes are supplied; a blank URL
            // yields jpg.
            val extension = inferFileExtension(resultUrl)
            val cachedPath = when {
                // Supplied bytes take precedence over downloading the URL.
                imageData != null && imageData.isNotEmpty() -> saveResultBytesAtomically(
                    id,
                    imageData,
                    extension
                )
                resultUrl.isNotBlank() -> downloadResultAtomically(id, resultUrl, extension)
                else -> ""
            }
            // On a write or download failure the record is left untouched, and a fresh read is
            // returned.
            if (cachedPath.isBlank()) {
                return@withContext historyDao.getRecordById(id)
            }

            // Re-reads the row after the slow file I/O so that changes made meanwhile, for example
            // by updateStatus, which does not use this lock, are kept. Only localResultPath is
            // replaced.
            val latestRecord = historyDao.getRecordById(id) ?: return@withContext null
            val updated = latestRecord.copy(localResultPath = cachedPath)
            historyDao.updateRecord(updated)
            Log.d(TAG, "结果图已缓存到本地: id=$id")
            updated
        }
    }

    private fun downloadResultAtomically(recordId: String, resultUrl: String, extension: String): String {
        val resultDir = getResultDir()
        val file = File(resultDir, "${recordId}_result.$extension")
        val tempFile = File(resultDir, "${recordId}_result.$extension.tmp")
        // The file name depends only on the record id. A complete file left by an earlier call is
        // therefore reused even if its path never reached the database.
        if (file.exists() && file.length() > 0L) {
            return file.absolutePath
        }

        var connection: HttpURLConnection? = null
        return try {
            // Clears a leftover temp file from an interrupted earlier attempt before writing a new
            // one.
            if (tempFile.exists()) {
                tempFile.delete()
            }
            connection = (URL(resultUrl).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15000
                readTimeout = 60000
                instanceFollowRedirects = true
            }
            // Any non-2xx code throws into the catch below, which deletes the temp file and
            // returns "".
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException("HTTP ${connection.responseCode}")
            }
            connection.inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                    // Syncs to disk before the move, so the final name never points at data that
                    // has not been flushed.
                    output.fd.sync()
                }
            }
            moveTempFileIntoPlace(tempFile, file)
            file.absolutePath
        } catch (e: Exception) {
            Log.w(TAG, "下载结果缓存失败: ${e.message}")
            tempFile.delete()
            ""
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Same temp-then-move scheme as downloadResultAtomically, with the bytes already in memory.
     */
    private fun saveResultBytesAtomically(recordId: String, imageData: ByteArray, extension: String): String {
        val resultDir = getResultDir()
        val file = File(resultDir, "${recordId}_result.$extension")
        val tempFile = File(resultDir, "${recordId}_result.$extension.tmp")
        if (file.exists() && file.length() > 0L) {
            return file.absolutePath
        }

        return try {
            if (tempFile.exists()) {
                tempFile.delete()
            }
            FileOutputStream(tempFile).use { output ->
                output.write(imageData)
                output.fd.sync()
            }
            moveTempFileIntoPlace(tempFile, file)
            file.absolutePath
        } catch (e: Exception) {
            Log.w(TAG, "写入结果缓存失败: ${e.message}")
            tempFile.delete()
            ""
        }
    }

    private fun moveTempFileIntoPlace(tempFile: File, finalFile: File) {
        // Removes the target first because File.renameTo may refuse to replace an existing file.
        // If the rename still fails, copying with overwrite and then deleting the temp file
        // reaches the same end state.
        if (finalFile.exists()) {
            finalFile.delete()
        }
        if (!tempFile.renameTo(finalFile)) {
            tempFile.copyTo(finalFile, overwrite = true)
            tempFile.delete()
        }
    }

    private fun inferFileExtension(source: String): String {
        return when (source.substringBefore('?').substringBefore('#').substringAfterLast('.', "")
            .lowercase()) {
            "png" -> "png"
            "webp" -> "webp"
            else -> "jpg"
        }
    }

    /**
     * Creates a PROCESSING record and stores its thumbnail and scaled original
     */
    suspend fun createRecord(
        thumbnail: Bitmap,
        code: String,
        type: PhotoAIType,
        scaleRadio: Int? = null,
        originalWidth: Int = 0,
        originalHeight: Int = 0
    ): String = withContext(Dispatchers.IO) {
        // The random id also prefixes the file names, giving "<id>.jpg" for the thumbnail and
        // "<id>_orig.jpg" for the original.
        val id = UUID.randomUUID().toString()
        val thumbnailPath = saveThumbnail(thumbnail, id)
        // The same input bitmap is scaled a second time, to at most 1024 pixels on its longer
        // side. Neither save recycles it.
        val originalPath = saveOriginal(thumbnail, id)

        val record = HistoryRecord(
            id = id,
            code = code,
            type = type,
            status = ProcessingStatus.PROCESSING,
            thumbnailPath = thumbnailPath,
            originalPath = originalPath,
            scaleRadio = scaleRadio,
            originalWidth = originalWidth,
            originalHeight = originalHeight
        )

        // The row is inserted only after both files are written. Fields not passed above take the
        // defaults of HistoryRecord.
        historyDao.insertRecord(record)
        Log.d(TAG, "创建历史记录: id=$id, code=$code, type=$type")
        id
    }

    /**
     * All records (Flow)
     */
    fun getAllRecords(): Flow<List<HistoryRecord>> {
        return historyDao.getAllRecords()
    }

    /**
     * Records of one feature type (Flow)
     */
    fun getRecordsByType(type: PhotoAIType): Flow<List<HistoryRecord>> {
        return historyDao.getRecordsByType(type)
    }

    /**
     * Single record by id
     */
    suspend fun getRecordById(id: String): HistoryRecord? {
        return historyDao.getRecordById(id)
    }

    /**
     * Updates the status; the result URL is kept when none is given
     */
    suspend fun updateStatus(id: String, status: ProcessingStatus, resultUrl: String? = null) {
        // Only a null resultUrl keeps the stored value, so updateStatus(id, FAILED) preserves an
        // earlier URL. An unknown id is silently ignored.
        withContext(Dispatchers.IO) {
            val record = historyDao.getRecordById(id) ?: return@withContext
            val updated = record.copy(
                status = status,
                resultUrl = resultUrl ?: record.resultUrl
            )
            historyDao.updateRecord(updated)
            Log.d(TAG, "更新历史记录状态: id=$id, status=$status")
        }
    }

    /**
     * Queries the server once for every pending record and updates it.
     *
     * - Records older than SERVER_IMAGE_TTL_MS are marked CANCELLED without a query.
     * - ENLARGER, UPSCALE and BATCH_UPSCALE go through the online upscale service,
     *   the other types through the photo AI service.
     * - On success with a result URL the result image is cached locally.
     */
    suspend fun refreshFromServer(username: String = "android_user") {
        // Records are handled one after another. A failure on one is logged and the loop moves on
        // to the next.
        withContext(Dispatchers.IO) {
            Log.d(TAG, "🔄 开始刷新历史记录...")

            // Pending records only
            val localProcessingRecords = historyDao.getPendingRecords()

            if (localProcessingRecords.isEmpty()) {
                Log.d(TAG, "无未完成记录，跳过")
                return@withContext
            }

            Log.d(TAG, "共 ${localProcessingRecords.size} 条未完成记录，逐个查询状态")

            var updatedCount = 0
            // Taken once for the whole pass. For example, a record created 7 hours earlier is
            // 25,200,000 ms old, which exceeds 21,600,000, so it is cancelled without a query.
            val now = System.currentTimeMillis()

            localProcessingRecords.forEach { record ->
                // Too old to query: cancel locally
                if (now - record.createTime > SERVER_IMAGE_TTL_MS) {
                    historyDao.updateRecord(
                        record.copy(status = ProcessingStatus.CANCELLED)
                    )
                    updatedCount++
                    Log.w(TAG, "⏰ code=${record.code} 超过6小时仍未完成，本地标记为 CANCELLED")
                    return@forEach
                }

                try {
                    val isOnlineEnhance = when (record.type) {
                        PhotoAIType.ENLARGER, PhotoAIType.UPSCALE, PhotoAIType.BATCH_UPSCALE ->
                            true
                        else -> false
                    }

                    // The action code is sent only on the photoAIService path. ENHANCE, SHARPEN
                    // and FILTER send 1, RETOUCH sends 3, and other types send their own
                    // serialNumber.
                    val actionType = when (record.type) {
                        PhotoAIType.ENLARGER, PhotoAIType.UPSCALE, PhotoAIType.BATCH_UPSCALE -> 0
                        PhotoAIType.ENHANCE, PhotoAIType.SHARPEN, PhotoAIType.FILTER -> 1
                        PhotoAIType.RETOUCH -> 3
                        else -> record.type.serialNumber
                    }

                    // Query status
                    val (status, resultUrl) = if (isOnlineEnhance) {
                        onlineUpscaleService.checkStatusOnce(record.code, record.scaleRadio)
                    } else {
                        photoAIService.checkStatusOnce(record.code, actionType, record.scaleRadio)
                    }

                    // Map the server status string; unknown values leave the record unchanged
                    val newStatus = when (status) {
                        "success" -> ProcessingStatus.SUCCESS
                        "failed" -> ProcessingStatus.FAILED
                        "timeout" -> ProcessingStatus.CANCELLED
                        "removed" -> ProcessingStatus.CANCELLED
                        "processing" -> ProcessingStatus.PROCESSING
                        "waiting" -> ProcessingStatus.WAITING
                        else -> null
                    }

                    // The URL is stored before downloading, so the record is SUCCESS with its URL
                    // even if caching fails. A success with a blank URL falls to the next branch
                    // instead and is not cached.
                    if (newStatus == ProcessingStatus.SUCCESS && resultUrl.isNotBlank()) {
                        updateStatus(record.id, ProcessingStatus.SUCCESS, resultUrl)
                        cacheResultIfNeeded(record.id, resultUrl)
                        updatedCount++
                        Log.d(
                            TAG,
                            "更新 code=${record.code}: ${record.status} -> SUCCESS, url=$resultUrl"
                        )
                    } else if (newStatus != null && (
                            newStatus != record.status ||
                                (resultUrl.isNotBlank() && resultUrl != record.resultUrl)
                            )
                    ) {
                        // A blank URL from the server keeps the stored one.
                        val updatedResultUrl = resultUrl.ifBlank { record.resultUrl }
                        historyDao.updateRecord(
                            record.copy(
                                status = newStatus,
                                resultUrl = updatedResultUrl
                            )
                        )
                        updatedCount++
                        Log.d(
                            TAG,
                            "更新 code=${record.code}: ${record.status} -> $newStatus, url=$updatedResultUrl"
                        )
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "查询 code=${record.code} 失败: ${e.message}")
                }
            }

            // The count includes local cancellations as well as status or URL changes.
            Log.i(TAG, "✅ 刷新完成，共更新 $updatedCount 条记录")
        }
    }

    /**
     * Deletes all records and their local files
     */
    suspend fun deleteAllRecords() {
        // Remove all stored files
        val thumbnailDir = getThumbnailDir()
        // The getter has just created the folder if it was absent, so this check passes.
        // deleteRecursively removes the folder itself, and the getters recreate it on the next
        // save.
        if (thumbnailDir.exists()) {
            thumbnailDir.deleteRecursively()
        }
        val originalDir = getOriginalDir()
        if (originalDir.exists()) {
            originalDir.deleteRecursively()
        }
        val resultDir = getResultDir()
        if (resultDir.exists()) {
            resultDir.deleteRecursively()
        }

        // Then the database rows
        historyDao.deleteAllRecords()
    }

    /**
     * Deletes one record and its local files
     */
    suspend fun deleteRecord(record: HistoryRecord) {
        // thumbnailPath is not checked for empty because saveThumbnail either returns a path or
        // throws. The other two paths are skipped when empty, that is, when no original was saved
        // or no result was cached.
        deleteThumbnailFile(record.thumbnailPath)
        if (record.originalPath.isNotEmpty()) {
            deleteThumbnailFile(record.originalPath)
        }
        if (record.localResultPath.isNotEmpty()) {
            deleteThumbnailFile(record.localResultPath)
        }
        // The row is removed after its files, matching the order used in deleteAllRecords.
        historyDao.deleteRecord(record)
    }
}
