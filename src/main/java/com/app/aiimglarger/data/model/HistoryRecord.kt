package com.app.aiimglarger.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One online job in the history, stored in the `history_records` table.
 * [type] and [status] are stored by name (see Converters).
 */
@Entity(tableName = "history_records")
data class HistoryRecord(
    @PrimaryKey val id: String,
    val code: String,
    val type: PhotoAIType,
    val status: ProcessingStatus,
    val thumbnailPath: String,
    @ColumnInfo(defaultValue = "") val originalPath: String = "",
    val resultUrl: String? = null,
    @ColumnInfo(defaultValue = "") val localResultPath: String = "",
    val scaleRadio: Int? = null,
    val createTime: Long = System.currentTimeMillis(),
    @ColumnInfo(defaultValue = "0") val originalWidth: Int = 0,
    @ColumnInfo(defaultValue = "0") val originalHeight: Int = 0
)
