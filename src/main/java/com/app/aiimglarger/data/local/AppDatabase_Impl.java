/*
 * Implements the Room database holding one table, history_records, and hands out its HistoryDao.
 * createOpenDelegate supplies the schema at version 5: createAllTables builds a new file,
 * dropAllTables clears it for a destructive rebuild, and onValidateSchema compares the table on
 * disk with the expected definition. The invalidation tracker watches only history_records.
 * historyDao creates the DAO lazily and reuses it afterwards.
 */
package com.app.aiimglarger.data.local;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.app.aiimglarger.data.local.dao.HistoryDao;
import com.app.aiimglarger.data.local.dao.HistoryDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用整体本地数据库实例
 * 【业务职责】：由 Room 编译期自动生成，不可手写修改。聚集该数据库下所有的表定义和 DAO 工厂操作。
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written once under the lock in historyDao and read without it; volatile makes a published DAO
  // reference visible to other threads fully constructed.
  private volatile HistoryDao _historyDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The first string is the same identity hash that createAllTables stores in room_master_table,
    // and 5 is the schema version Room compares with the file's version to decide whether
    // migration is needed.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(5, "229f35d75f57a46ee75c213fdf053f2d", "a857fdbec72538f2d2728b109de5b03a") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Column defaults here must stay identical to the default values given in
        // onValidateSchema, since a differing default fails validation; only resultUrl and
        // scaleRadio are nullable.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `history_records` (`id` TEXT NOT NULL, `code` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `thumbnailPath` TEXT NOT NULL, `originalPath` TEXT NOT NULL DEFAULT '', `resultUrl` TEXT, `localResultPath` TEXT NOT NULL DEFAULT '', `scaleRadio` INTEGER, `createTime` INTEGER NOT NULL, `originalWidth` INTEGER NOT NULL DEFAULT 0, `originalHeight` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed row key keeps a single identity row even if this runs again
        // after the schema is rebuilt.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '229f35d75f57a46ee75c213fdf053f2d')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only history_records is dropped; room_master_table stays, and its row is overwritten
        // when createAllTables runs again.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `history_records`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Prepares the invalidation tracker on each opened connection so that writes to
        // history_records can be reported to observers.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Capacity 12 matches the twelve columns put below; each column gives name, type, not-null
        // flag, primary key position (1 only for id) and default value text.
        final Map<String, TableInfo.Column> _columnsHistoryRecords = new HashMap<String, TableInfo.Column>(12);
        _columnsHistoryRecords.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryRecords.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryRecords.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryRecords.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryRecords.put("thumbnailPath", new TableInfo.Column("thumbnailPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryRecords.put("originalPath", new TableInfo.Column("originalPath", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryRecords.put("resultUrl", new TableInfo.Column("resultUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryRecords.put("localResultPath", new TableInfo.Column("localResultPath", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryRecords.put("scaleRadio", new TableInfo.Column("scaleRadio", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryRecords.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryRecords.put("originalWidth", new TableInfo.Column("originalWidth", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryRecords.put("originalHeight", new TableInfo.Column("originalHeight", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysHistoryRecords = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesHistoryRecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryRecords = new TableInfo("history_records", _columnsHistoryRecords, _foreignKeysHistoryRecords, _indicesHistoryRecords);
        // Reads the live table structure; equals compares columns, foreign keys and indices, so an
        // extra column, a changed nullability or a different default on disk all give a mismatch.
        final TableInfo _existingHistoryRecords = TableInfo.read(connection, "history_records");
        if (!_infoHistoryRecords.equals(_existingHistoryRecords)) {
          // A false result carries the expected and found descriptions so the failure message
          // shows exactly which part of the schema differs.
          return new RoomOpenDelegate.ValidationResult(false, "history_records(com.app.aiimglarger.data.model.HistoryRecord).\n"
                  + " Expected:\n" + _infoHistoryRecords + "\n"
                  + " Found:\n" + _existingHistoryRecords);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views exist, so history_records is the only name the tracker observes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history_records");
  }

  @Override
  public void clearAllTables() {
    // false says there are no foreign keys to handle while clearing, matching the empty foreign
    // key set used in validation.
    super.performClear(false, "history_records");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO is mapped to the converter classes it reports; HistoryDao_Impl decides which, if
    // any.
    _typeConvertersMap.put(HistoryDao.class, HistoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    // Returns an empty list, so no automatic migration is offered, and the passed specs map is not
    // used.
    return _autoMigrations;
  }

  @Override
  @NonNull
  public HistoryDao historyDao() {
    // Fast path without locking once the DAO exists; the second null check inside the lock stops
    // two threads from each creating a HistoryDao_Impl.
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDao_Impl(this);
        }
        return _historyDao;
      }
    }
  }
}
