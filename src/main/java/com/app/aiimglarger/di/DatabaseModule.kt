/*
 * Provides the Room database as a singleton stored in the file app_database, and hands out its
 * HistoryDao.
 */
package com.app.aiimglarger.di

import android.content.Context
import androidx.room.Room
import com.app.aiimglarger.data.local.AppDatabase
import com.app.aiimglarger.data.local.dao.HistoryDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    /** Room finds the generated `AppDatabase_Impl` by name; version 5, no migrations. */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "app_database").build()

    /**
     * Not scoped, but each call asks the same singleton database for its DAO.
     */
    @Provides
    fun provideHistoryDao(database: AppDatabase): HistoryDao = database.historyDao()
}
