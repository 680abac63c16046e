/*
 * Walks one history record through its life in AppGraph's repository: created from a 300x150
 * bitmap, listed by type and in full, updated with a status and result URL, then deleted. It also
 * checks the files the record owns: the thumbnail exists after creation, and deleting removes both
 * the thumbnail and the original file.
 */
package com.app.aiimglarger.data.repository

import android.graphics.Bitmap
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.testing.AppGraph
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryRepositoryTest {
    @Test fun recordsAreCreatedListedUpdatedAndDeleted() = runBlocking {
        val repository = AppGraph().history

        val bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888)
        // A new record starts as PROCESSING, with createTime set at creation.
        val id = repository.createRecord(bitmap, "task-1", PhotoAIType.RETOUCH, originalWidth = 300, originalHeight = 150)

        val byType = repository.getRecordsByType(PhotoAIType.RETOUCH).first()
        assertEquals(listOf(id), byType.map { it.id })
        // The type filter keeps this RETOUCH record out of the ENHANCE list.
        assertTrue(repository.getRecordsByType(PhotoAIType.ENHANCE).first().isEmpty())
        val record = repository.getAllRecords().first().single()
        assertEquals(ProcessingStatus.PROCESSING, record.status)
        // Within one minute of now, which leaves room for a slow test host.
        assertTrue(System.currentTimeMillis() - record.createTime < 60_000)
        assertTrue(File(record.thumbnailPath).exists())

        repository.updateStatus(id, ProcessingStatus.SUCCESS, "http://127.0.0.1/result.png")
        val updated = repository.getRecordById(id)!!
        assertEquals(ProcessingStatus.SUCCESS, updated.status)
        // getRecordById returns the stored values after updateStatus, not the ones from creation.
        assertEquals("http://127.0.0.1/result.png", updated.resultUrl)

        repository.deleteRecord(updated)
        assertNull(repository.getRecordById(id))
        assertFalse(File(record.thumbnailPath).exists())
        assertFalse(File(record.originalPath).exists())
    }
}
