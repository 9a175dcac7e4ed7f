/*
 * Implements the recycle-bin DAO on top of a RoomDatabase. The constructor prepares one statement
 * per write: an insert, a delete by ID, a full-row update by ID, and a shared delete-by-ID
 * statement. Each write method wraps its statement in a transaction that is rolled back unless
 * setTransactionSuccessful is reached. Reads bind their arguments to a pooled RoomSQLiteQuery,
 * walk the cursor, and map each row onto a new RecycleVideoItem by looking columns up by name.
 * findAll instead hands its query to the invalidation tracker, which reruns it whenever the table
 * changes.
 */
package com.quanevex.screen.recorder.database.recycle_video;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class RecycleVideoItemDao_Impl implements RecycleVideoItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecycleVideoItem> __insertionAdapterOfRecycleVideoItem;

  private final EntityDeletionOrUpdateAdapter<RecycleVideoItem> __deletionAdapterOfRecycleVideoItem;

  private final EntityDeletionOrUpdateAdapter<RecycleVideoItem> __updateAdapterOfRecycleVideoItem;

  /**
   * Reused across deleteById calls; it must be acquired before each use and released afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public RecycleVideoItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecycleVideoItem = new EntityInsertionAdapter<RecycleVideoItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an ID of 0 into NULL so SQLite assigns the next row ID. For example,
        // a new item with id 0 gets a fresh ID, while an image row with id -3 keeps -3. OR ABORT
        // makes a duplicate ID throw.
        return "INSERT OR ABORT INTO `RecycleVideoItem` (`ID`,`NAME`,`PATH`,`CREATE_TIME`,`UPDATE_TIME`,`ADD_TIME`,`FROM_RECORDER`,`VIDEO_WIDTH`,`VIDEO_HEIGHT`,`IS_VIDEO`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecycleVideoItem value) {
        stmt.bindLong(1, value.id);
        // Null strings must go through bindNull, so NAME and PATH can be stored as NULL.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.path);
        }
        stmt.bindLong(4, value.createTime);
        stmt.bindLong(5, value.updateTime);
        stmt.bindLong(6, value.addTime);
        final int _tmp;
        // SQLite has no boolean type, so flags are stored as 1 or 0 and read back as true when
        // non-zero.
        _tmp = value.fromRecorder ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.videoWidth);
        stmt.bindLong(9, value.videoHeight);
        final int _tmp_1;
        _tmp_1 = value.isVideo ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
      }
    };
    this.__deletionAdapterOfRecycleVideoItem = new EntityDeletionOrUpdateAdapter<RecycleVideoItem>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by ID alone, so the other fields of the passed item have no effect on
        // which row is deleted.
        return "DELETE FROM `RecycleVideoItem` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecycleVideoItem value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfRecycleVideoItem = new EntityDeletionOrUpdateAdapter<RecycleVideoItem>(__db) {
      @Override
      public String createQuery() {
        // Every column, ID included, is rewritten, and the row is located by the item's ID. An
        // item whose ID is not in the table changes nothing.
        return "UPDATE OR ABORT `RecycleVideoItem` SET `ID` = ?,`NAME` = ?,`PATH` = ?,`CREATE_TIME` = ?,`UPDATE_TIME` = ?,`ADD_TIME` = ?,`FROM_RECORDER` = ?,`VIDEO_WIDTH` = ?,`VIDEO_HEIGHT` = ?,`IS_VIDEO` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecycleVideoItem value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.path);
        }
        stmt.bindLong(4, value.createTime);
        stmt.bindLong(5, value.updateTime);
        stmt.bindLong(6, value.addTime);
        final int _tmp;
        _tmp = value.fromRecorder ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.videoWidth);
        stmt.bindLong(9, value.videoHeight);
        final int _tmp_1;
        _tmp_1 = value.isVideo ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        // Parameter 11 feeds the WHERE clause. Since it carries the same value as parameter 1,
        // update can never move a row to a different ID.
        stmt.bindLong(11, value.id);
      }
    };
    // Statement for deleteById, compiled once and handed out again while no other call holds it.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from RecycleVideoItem where ID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(RecycleVideoItem... videoItem) {
    // Guards against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // All items go in one transaction. If any insert aborts, the exception skips
    // setTransactionSuccessful, and endTransaction then rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecycleVideoItem.insert(videoItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RecycleVideoItem... videoItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per item. Items whose ID is absent affect zero rows
      // without an error.
      __deletionAdapterOfRecycleVideoItem.handleMultiple(videoItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(RecycleVideoItem[] videoItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each item is applied by ID in turn within one transaction, so a failure on a later item
      // also undoes the earlier updates of the batch.
      __updateAdapterOfRecycleVideoItem.handleMultiple(videoItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(int id) {
    __db.assertNotSuspendingTransaction();
    // The bind must happen after acquire and before execution. Releasing in the finally block lets
    // the next call reuse the statement even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Deleting an ID that does not exist affects zero rows and does not throw.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<RecycleVideoItem>> findAll() {
    final String _sql = "select * from RecycleVideoItem order by UPDATE_TIME desc";
    // The query has no arguments, hence 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData reruns the Callable whenever a write invalidates the RecycleVideoItem table, so
    // observers get a fresh list after each insert, delete or update. The false argument means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"RecycleVideoItem"}, false, new Callable<List<RecycleVideoItem>>() {
      @Override
      public List<RecycleVideoItem> call() throws Exception {
        // The cursor is opened and closed on each rerun, but the same statement object is kept
        // across all reruns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, so a missing column throws instead
          // of reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "PATH");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATE_TIME");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ADD_TIME");
          final int _cursorIndexOfFromRecorder = CursorUtil.getColumnIndexOrThrow(_cursor, "FROM_RECORDER");
          final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_WIDTH");
          final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_HEIGHT");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_VIDEO");
          // An empty table gives a count of 0 and so an empty list, never null.
          final List<RecycleVideoItem> _result = new ArrayList<RecycleVideoItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecycleVideoItem _item;
            _item = new RecycleVideoItem();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _item.path = null;
            } else {
              _item.path = _cursor.getString(_cursorIndexOfPath);
            }
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.addTime = _cursor.getLong(_cursorIndexOfAddTime);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFromRecorder);
            _item.fromRecorder = _tmp != 0;
            _item.videoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
            _item.videoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVideo);
            _item.isVideo = _tmp_1 != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Because the statement serves every rerun, it is only returned to the pool when the
        // Callable itself is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public RecycleVideoItem findById(int id) {
    final String _sql = "select * from RecycleVideoItem where ID = ?";
    // One bind slot, for the ID.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "PATH");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATE_TIME");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ADD_TIME");
      final int _cursorIndexOfFromRecorder = CursorUtil.getColumnIndexOrThrow(_cursor, "FROM_RECORDER");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_WIDTH");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_HEIGHT");
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_VIDEO");
      final RecycleVideoItem _result;
      // Only the first row is read; with ID as primary key there is at most one. When no row
      // matches, the result is null.
      if(_cursor.moveToFirst()) {
        _result = new RecycleVideoItem();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _result.path = null;
        } else {
          _result.path = _cursor.getString(_cursorIndexOfPath);
        }
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.addTime = _cursor.getLong(_cursorIndexOfAddTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromRecorder);
        _result.fromRecorder = _tmp != 0;
        _result.videoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
        _result.videoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVideo);
        _result.isVideo = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RecycleVideoItem findByPath(String path) {
    final String _sql = "select * from RecycleVideoItem where PATH = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path binds NULL, and PATH = NULL is never true in SQL, so findByPath(null) always
    // returns null.
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "PATH");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATE_TIME");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ADD_TIME");
      final int _cursorIndexOfFromRecorder = CursorUtil.getColumnIndexOrThrow(_cursor, "FROM_RECORDER");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_WIDTH");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_HEIGHT");
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_VIDEO");
      final RecycleVideoItem _result;
      // PATH is not the key here, so when several rows share a path, the first row the cursor
      // gives is returned; the query sets no order.
      if(_cursor.moveToFirst()) {
        _result = new RecycleVideoItem();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _result.path = null;
        } else {
          _result.path = _cursor.getString(_cursorIndexOfPath);
        }
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.addTime = _cursor.getLong(_cursorIndexOfAddTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromRecorder);
        _result.fromRecorder = _tmp != 0;
        _result.videoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
        _result.videoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVideo);
        _result.isVideo = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * All columns are ints, longs, booleans or strings, which need no type converters, so the list
   * is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
