/*
 * Runs each declared VideoItem operation against SQLite through the RoomDatabase passed to the
 * constructor. Writes share one pattern: check for a suspending transaction, begin a transaction,
 * run a prepared statement per item, mark success, then end. An exception skips the success mark,
 * so the whole batch rolls back. Reads bind their argument, map each cursor row into a new
 * VideoItem column by column, and close the cursor. findAll instead wraps its query in LiveData
 * that re-runs whenever the VideoItem table changes.
 */
package com.quanevex.screen.recorder.database.video;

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

public final class VideoItemDao_Impl implements VideoItemDao {
  /**
   * Database that every adapter and statement below is bound to, and whose transactions wrap each
   * write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VideoItem> __insertionAdapterOfVideoItem;

  private final EntityDeletionOrUpdateAdapter<VideoItem> __deletionAdapterOfVideoItem;

  private final EntityDeletionOrUpdateAdapter<VideoItem> __updateAdapterOfVideoItem;

  /**
   * One compiled delete-by-id statement, reused across calls; deleteById acquires it and must
   * release it after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public VideoItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order in the SQL fixes the bind indexes below: ID is 1, NAME is 2, and so on
    // through VIDEO_HEIGHT at 8.
    this.__insertionAdapterOfVideoItem = new EntityInsertionAdapter<VideoItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next key. A nonzero id is
        // inserted as given, and OR ABORT fails the statement if that id already exists. For
        // example, a new item with id 0 gets a fresh id, while inserting id 5 twice throws on the
        // second insert.
        return "INSERT OR ABORT INTO `VideoItem` (`ID`,`NAME`,`PATH`,`CREATE_TIME`,`UPDATE_TIME`,`FROM_RECORDER`,`VIDEO_WIDTH`,`VIDEO_HEIGHT`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoItem value) {
        stmt.bindLong(1, value.id);
        // A null string has to go through bindNull; the text columns accept NULL.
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
        final int _tmp;
        // The boolean is stored as an integer, 1 for true and 0 for false; reads turn any nonzero
        // value back into true.
        _tmp = value.fromRecorder ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.videoWidth);
        stmt.bindLong(8, value.videoHeight);
      }
    };
    // Deletion matches on ID only, so the other fields of the passed item play no part.
    this.__deletionAdapterOfVideoItem = new EntityDeletionOrUpdateAdapter<VideoItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VideoItem` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoItem value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfVideoItem = new EntityDeletionOrUpdateAdapter<VideoItem>(__db) {
      @Override
      public String createQuery() {
        // Every column, ID included, is rewritten from the item. The row is found by the same id,
        // bound again at index 9, so an item whose id has no row changes nothing.
        return "UPDATE OR ABORT `VideoItem` SET `ID` = ?,`NAME` = ?,`PATH` = ?,`CREATE_TIME` = ?,`UPDATE_TIME` = ?,`FROM_RECORDER` = ?,`VIDEO_WIDTH` = ?,`VIDEO_HEIGHT` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoItem value) {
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
        final int _tmp;
        _tmp = value.fromRecorder ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.videoWidth);
        stmt.bindLong(8, value.videoHeight);
        stmt.bindLong(9, value.id);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from VideoItem where ID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final VideoItem... videoItems) {
    // Rejects the call when a suspending transaction is active and this thread is not inside a
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in one transaction. If any insert aborts, the exception skips
      // setTransactionSuccessful, and endTransaction rolls back the earlier rows of the batch too.
      __insertionAdapterOfVideoItem.insert(videoItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final VideoItem... videoItems) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once per item and sums the changed rows, which this method drops; an item
      // with no matching row is simply skipped.
      __deletionAdapterOfVideoItem.handleMultiple(videoItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final VideoItem[] videoItems) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same batch rule as insert: one failing update rolls back every update in the call.
      __updateAdapterOfVideoItem.handleMultiple(videoItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts and released in finally, after
    // endTransaction, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Deleting an id that has no row removes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<VideoItem>> findAll() {
    final String _sql = "select * from VideoItem order by UPDATE_TIME desc";
    // The query is acquired once here and reused on every re-run of the callable below; it is
    // released only when that callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the VideoItem table, and false means the query runs outside a
    // transaction. While the LiveData is observed, each committed write to the table triggers
    // call() again and posts a fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"VideoItem"}, false, new Callable<List<VideoItem>>() {
      @Override
      public List<VideoItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of select * does not matter; a
          // missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "PATH");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATE_TIME");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME");
          final int _cursorIndexOfFromRecorder = CursorUtil.getColumnIndexOrThrow(_cursor, "FROM_RECORDER");
          final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_WIDTH");
          final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_HEIGHT");
          // Sized to the row count; an empty table yields an empty list, not null.
          final List<VideoItem> _result = new ArrayList<VideoItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoItem _item;
            _item = new VideoItem();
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
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFromRecorder);
            _item.fromRecorder = _tmp != 0;
            _item.videoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
            _item.videoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query once the callable is garbage-collected, because the LiveData may
      // re-run it any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public VideoItem findById(final int id) {
    final String _sql = "select * from VideoItem where ID = ?";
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
      final int _cursorIndexOfFromRecorder = CursorUtil.getColumnIndexOrThrow(_cursor, "FROM_RECORDER");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_WIDTH");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_HEIGHT");
      final VideoItem _result;
      // Only the first row is read, and no row gives null. ID is the primary key, so at most one
      // row matches.
      if(_cursor.moveToFirst()) {
        _result = new VideoItem();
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
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromRecorder);
        _result.fromRecorder = _tmp != 0;
        _result.videoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
        _result.videoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to the pool whether the mapping succeeds or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VideoItem findByPath(final String path) {
    final String _sql = "select * from VideoItem where PATH = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path is bound as SQL NULL, and PATH = NULL is never true, so the lookup then returns
    // null.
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
      final int _cursorIndexOfFromRecorder = CursorUtil.getColumnIndexOrThrow(_cursor, "FROM_RECORDER");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_WIDTH");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_HEIGHT");
      final VideoItem _result;
      // PATH carries no unique constraint here, so when several rows share a path, the first one
      // the cursor returns is used.
      if(_cursor.moveToFirst()) {
        _result = new VideoItem();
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
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromRecorder);
        _result.fromRecorder = _tmp != 0;
        _result.videoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
        _result.videoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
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
   * No type converters are needed, since every column is a primitive, a boolean or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
