/*
 * Room access to the history_records table. The two flow queries emit the whole matching list,
 * newest createTime first, and emit again whenever the table changes. The other methods are
 * one-shot suspending reads and writes, and HistoryDao_Impl carries each of them out.
 */
package com.app.aiimglarger.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.app.aiimglarger.data.model.HistoryRecord
import com.app.aiimglarger.data.model.PhotoAIType
import kotlinx.coroutines.flow.Flow

@Dao
interface HistoryDao {
    @Query("SELECT * FROM history_records ORDER BY createTime DESC")
    fun getAllRecords(): Flow<List<HistoryRecord>>

    @Query("SELECT * FROM history_records WHERE type = :type ORDER BY createTime DESC")
    fun getRecordsByType(type: PhotoAIType): Flow<List<HistoryRecord>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM history_records WHERE id = :id")
    suspend fun getRecordById(id: String): HistoryRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecord(record: HistoryRecord)

    /**
     * Matches the row by primary key, so a record whose id is not stored changes nothing.
     */
    @Update
    suspend fun updateRecord(record: HistoryRecord)

    @Delete
    suspend fun deleteRecord(record: HistoryRecord)

    /**
     * Removes every record in one statement, whatever its status.
     */
    @Query("DELETE FROM history_records")
    suspend fun deleteAllRecords()

    /** Records still waiting or processing on the server. */
    @Query("SELECT * FROM history_records WHERE status IN ('WAITING', 'PROCESSING') ORDER BY createTime DESC")
    suspend fun getPendingRecords(): List<HistoryRecord>
}
