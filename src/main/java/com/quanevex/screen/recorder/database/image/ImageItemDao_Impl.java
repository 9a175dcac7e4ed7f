/*
 * Implements ImageItemDao on Room. The constructor builds three statement adapters: insert, delete
 * by ID and full-row update by ID. Insert and update share bindColumns for the six columns. Each
 * write method runs its adapter inside a transaction of its own. findAll returns a LiveData that
 * reruns the ordered select whenever the ImageItem table changes.
 */
package com.quanevex.screen.recorder.database.image;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ImageItemDao_Impl implements ImageItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ImageItem> __insertionAdapterOfImageItem;

  private final EntityDeletionOrUpdateAdapter<ImageItem> __deletionAdapterOfImageItem;

  private final EntityDeletionOrUpdateAdapter<ImageItem> __updateAdapterOfImageItem;

  public ImageItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImageItem = new EntityInsertionAdapter<ImageItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite assign the id of a new item (id 0).
        return "INSERT OR ABORT INTO `ImageItem` (`ID`,`NAME`,`PATH`,`CREATE_TIME`,`UPDATE_TIME`,`FROM_RECORDER`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageItem value) {
        // Placeholder 1 receives the id, so an item with id 0 becomes NULL through nullif and gets
        // a new key.
        bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfImageItem = new EntityDeletionOrUpdateAdapter<ImageItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ImageItem` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageItem value) {
        // Only ID is bound, so a delete matches on the primary key alone and ignores every other
        // field.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfImageItem = new EntityDeletionOrUpdateAdapter<ImageItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ImageItem` SET `ID` = ?,`NAME` = ?,`PATH` = ?,`CREATE_TIME` = ?,`UPDATE_TIME` = ?,`FROM_RECORDER` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageItem value) {
        bindColumns(stmt, value);
        // Position 7 is the WHERE ID, bound to the same id as position 1, so the row keeps its key
        // while every other column is overwritten.
        stmt.bindLong(7, value.id);
      }
    };
  }

  // Binds the six columns in table order: ID, NAME, PATH, CREATE_TIME, UPDATE_TIME, FROM_RECORDER.
  private static void bindColumns(SupportSQLiteStatement stmt, ImageItem value) {
    stmt.bindLong(1, value.id);
    // NAME and PATH may be null; they are stored as SQL NULL and read back as null in findAll.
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
    // The boolean is stored as 1 or 0; findAll reads any non-zero value as true.
    stmt.bindLong(6, value.fromRecorder ? 1 : 0);
  }

  @Override
  public void insert(final ImageItem... imageItems) {
    __db.assertNotSuspendingTransaction();
    // All items of one call share a transaction. If any insert aborts, for example on a duplicate
    // ID, setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageItem.insert(imageItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertForId(final ImageItem imageItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is taken inside try, so the finally block commits the transaction before the id
      // reaches the caller.
      long _result = __insertionAdapterOfImageItem.insertAndReturnId(imageItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ImageItem... imageItems) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The delete runs once per item; an item with no matching row simply affects nothing.
      __deletionAdapterOfImageItem.handleMultiple(imageItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ImageItem[] imageItems) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An item whose id has no row changes nothing; the others in the batch are still updated.
      __updateAdapterOfImageItem.handleMultiple(imageItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<ImageItem>> findAll() {
    final String _sql = "select * from ImageItem order by CREATE_TIME desc";
    // The query has no bind arguments, hence the count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData runs this callable while it has active observers, and runs it again after each
    // write to the ImageItem table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ImageItem"}, false, new Callable<List<ImageItem>>() {
      @Override
      public List<ImageItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name once per run, so the column order of select * does not
          // matter; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "PATH");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATE_TIME");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME");
          final int _cursorIndexOfFromRecorder = CursorUtil.getColumnIndexOrThrow(_cursor, "FROM_RECORDER");
          final List<ImageItem> _result = new ArrayList<ImageItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageItem _item = new ImageItem();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.name = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
            _item.path = _cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.fromRecorder = _cursor.getInt(_cursorIndexOfFromRecorder) != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when reading a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is finalized, because the LiveData may
        // rerun it any number of times until then.
        _statement.release();
      }
    });
  }

  /**
   * No type converters are needed: every field maps directly to an SQLite type.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
