/*
 * Carries out each HistoryDao query on Room's SQLite connections. Three entity adapters hold the
 * insert, delete and update statements. __bindAll and __readList map a HistoryRecord to and from
 * its twelve columns in one fixed order. Writes and one-shot reads run through
 * DBUtil.performSuspending, while the two list queries become flows through FlowUtil.createFlow,
 * which watch history_records. Type and status pass through Converters as text, so the stored
 * values and those converters must stay in step.
 */
package com.app.aiimglarger.data.local.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.app.aiimglarger.data.local.Converters;
import com.app.aiimglarger.data.model.HistoryRecord;
import com.app.aiimglarger.data.model.PhotoAIType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Implementation of {@link HistoryDao} in the form Room's compiler generates; Room's processor
 * is not run in this build.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryDao_Impl implements HistoryDao {
  // The database whose connections every query and adapter runs on.
  private final RoomDatabase __db;

  // Turns the type and status enums into the text stored in their columns and back; one instance
  // serves every bind and every read.
  private final Converters __converters = new Converters();

  private final EntityInsertAdapter<HistoryRecord> __insertAdapterOfHistoryRecord;

  private final EntityDeleteOrUpdateAdapter<HistoryRecord> __deleteAdapterOfHistoryRecord;

  private final EntityDeleteOrUpdateAdapter<HistoryRecord> __updateAdapterOfHistoryRecord;

  // Builds the three adapters once. Each supplies its SQL and binds a record's values to the ?
  // placeholders by 1-based position.
  public HistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfHistoryRecord = new EntityInsertAdapter<HistoryRecord>() {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE carries out the REPLACE conflict strategy: saving a record whose id
        // already exists overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `history_records` (`id`,`code`,`type`,`status`,`thumbnailPath`,`originalPath`,`resultUrl`,`localResultPath`,`scaleRadio`,`createTime`,`originalWidth`,`originalHeight`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final HistoryRecord entity) {
        __bindAll(statement, entity);
      }
    };
    this.__deleteAdapterOfHistoryRecord = new EntityDeleteOrUpdateAdapter<HistoryRecord>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the primary key picks the row, so the other fields of the record passed in do not
        // matter.
        return "DELETE FROM `history_records` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final HistoryRecord entity) {
        statement.bindText(1, entity.getId());
      }
    };
    this.__updateAdapterOfHistoryRecord = new EntityDeleteOrUpdateAdapter<HistoryRecord>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The id is set to itself and matched again in the WHERE clause. OR ABORT makes a
        // constraint failure abort this statement.
        return "UPDATE OR ABORT `history_records` SET `id` = ?,`code` = ?,`type` = ?,`status` = ?,`thumbnailPath` = ?,`originalPath` = ?,`resultUrl` = ?,`localResultPath` = ?,`scaleRadio` = ?,`createTime` = ?,`originalWidth` = ?,`originalHeight` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final HistoryRecord entity) {
        __bindAll(statement, entity);
        // Parameter 13 is the WHERE id, which comes after the twelve SET values bound by
        // __bindAll; updating record "a" binds "a" at both 1 and 13.
        statement.bindText(13, entity.getId());
      }
    };
  }

  // Binds the twelve columns in the order the INSERT and UPDATE column lists name them, so
  // changing that order or one list alone puts values in the wrong columns. Only resultUrl and
  // scaleRadio may be null, so only they get bindNull.
  private void __bindAll(@NonNull final SQLiteStatement statement, @NonNull final HistoryRecord entity) {
    statement.bindText(1, entity.getId());
    statement.bindText(2, entity.getCode());
    statement.bindText(3, __converters.fromPhotoAIType(entity.getType()));
    statement.bindText(4, __converters.fromProcessingStatus(entity.getStatus()));
    statement.bindText(5, entity.getThumbnailPath());
    statement.bindText(6, entity.getOriginalPath());
    if (entity.getResultUrl() == null) {
      statement.bindNull(7);
    } else {
      statement.bindText(7, entity.getResultUrl());
    }
    statement.bindText(8, entity.getLocalResultPath());
    if (entity.getScaleRadio() == null) {
      statement.bindNull(9);
    } else {
      // The Int scale is widened to the long that SQLite stores.
      statement.bindLong(9, entity.getScaleRadio());
    }
    statement.bindLong(10, entity.getCreateTime());
    statement.bindLong(11, entity.getOriginalWidth());
    statement.bindLong(12, entity.getOriginalHeight());
  }

  @Override
  @Nullable
  public Object insertRecord(final HistoryRecord record, final Continuation<? super Unit> $completion) {
    // The flags are read-only false and in-transaction true, so the insert runs inside a write
    // transaction and the call suspends until it commits.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfHistoryRecord.insert(_connection, record);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  @Nullable
  public Object updateRecord(final HistoryRecord record, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfHistoryRecord.handle(_connection, record);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  @Nullable
  public Object deleteRecord(final HistoryRecord record, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfHistoryRecord.handle(_connection, record);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  @NonNull
  public Flow<List<HistoryRecord>> getAllRecords() {
    final String _sql = "SELECT * FROM history_records ORDER BY createTime DESC";
    // The array names the watched table: any write to history_records makes the flow run this
    // query again and emit a fresh list.
    return FlowUtil.createFlow(__db, false, new String[] {"history_records"}, (_connection) -> {
      // Each run prepares its own statement, and the finally block closes it even when reading
      // throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        return __readList(_stmt);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @NonNull
  public Flow<List<HistoryRecord>> getRecordsByType(final PhotoAIType type) {
    final String _sql = "SELECT * FROM history_records WHERE type = ? ORDER BY createTime DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"history_records"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Binds the same text the converter stores, so the filter compares like with like.
        _stmt.bindText(1, __converters.fromPhotoAIType(type));
        return __readList(_stmt);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @Nullable
  public Object getRecordById(final String id, final Continuation<? super HistoryRecord> $completion) {
    final String _sql = "SELECT * FROM history_records WHERE id = ?";
    // Runs as a read (true) without a transaction (false).
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindText(1, id);
        final List<HistoryRecord> _rows = __readList(_stmt);
        // id is the primary key, so at most one row comes back; an empty result becomes null,
        // which matches the nullable return type.
        return _rows.isEmpty() ? null : _rows.get(0);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @Nullable
  public Object deleteAllRecords(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM history_records";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step executes the DELETE, which returns no rows.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @Nullable
  public Object getPendingRecords(final Continuation<? super List<HistoryRecord>> $completion) {
    // Matches the literal text stored for WAITING and PROCESSING, so renaming those enum constants
    // would stop this query from finding such records.
    final String _sql = "SELECT * FROM history_records WHERE status IN ('WAITING', 'PROCESSING') ORDER BY createTime DESC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        return __readList(_stmt);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  private List<HistoryRecord> __readList(@NonNull final SQLiteStatement _stmt) {
    // Looks up each column by name once, before the loop, so the column order of SELECT * does not
    // matter; a missing column throws.
    final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
    final int _cursorIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
    final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
    final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
    final int _cursorIndexOfThumbnailPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnailPath");
    final int _cursorIndexOfOriginalPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originalPath");
    final int _cursorIndexOfResultUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resultUrl");
    final int _cursorIndexOfLocalResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localResultPath");
    final int _cursorIndexOfScaleRadio = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scaleRadio");
    final int _cursorIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
    final int _cursorIndexOfOriginalWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originalWidth");
    final int _cursorIndexOfOriginalHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originalHeight");
    final List<HistoryRecord> _result = new ArrayList<HistoryRecord>();
    // step() moves to the next row and returns false after the last one, so an empty table yields
    // an empty list, never null.
    while (_stmt.step()) {
      // The arguments follow HistoryRecord's parameter order. Nullable columns are checked with
      // isNull first, and stored longs are narrowed to Int for scaleRadio and the two sizes.
      _result.add(new HistoryRecord(
          _stmt.getText(_cursorIndexOfId),
          _stmt.getText(_cursorIndexOfCode),
          __converters.toPhotoAIType(_stmt.getText(_cursorIndexOfType)),
          __converters.toProcessingStatus(_stmt.getText(_cursorIndexOfStatus)),
          _stmt.getText(_cursorIndexOfThumbnailPath),
          _stmt.getText(_cursorIndexOfOriginalPath),
          _stmt.isNull(_cursorIndexOfResultUrl) ? null : _stmt.getText(_cursorIndexOfResultUrl),
          _stmt.getText(_cursorIndexOfLocalResultPath),
          _stmt.isNull(_cursorIndexOfScaleRadio) ? null : (int) _stmt.getLong(_cursorIndexOfScaleRadio),
          _stmt.getLong(_cursorIndexOfCreateTime),
          (int) _stmt.getLong(_cursorIndexOfOriginalWidth),
          (int) _stmt.getLong(_cursorIndexOfOriginalHeight)));
    }
    return _result;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Declares no converter classes for Room to supply, since this DAO builds its own Converters.
    return Collections.emptyList();
  }
}
