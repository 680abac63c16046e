/*
 * Room database that gives access to history records through its DAO.
 */
package com.app.aiimglarger.data.local

import androidx.room.RoomDatabase
import com.app.aiimglarger.data.local.dao.HistoryDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun historyDao(): HistoryDao
}
