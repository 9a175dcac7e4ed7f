/*
 * Implements MusicDao over a RoomDatabase with five text columns, netPath being the one GIFEntity
 * lacks. The constructor prepares an insertion adapter and a deletion adapter that every call
 * reuses. Each write runs inside its own transaction. getAll turns each cursor row into a
 * MusicEntity, field by field.
 */
package com.bradalio.newvideo.creator.material.bean.music;

import android.database.Cursor;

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

public final class MusicDao_Impl implements MusicDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MusicEntity> __insertionAdapterOfMusicEntity;

  private final EntityDeletionOrUpdateAdapter<MusicEntity> __deletionAdapterOfMusicEntity;

  public MusicDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 to 5 line up with path, icon, uid, name, netPath as listed in the INSERT, so
    // the two must change together. Null fields go in as SQL NULL.
    this.__insertionAdapterOfMusicEntity = new EntityInsertionAdapter<MusicEntity>(__db) {
      @Override
      public String createQuery() {
        // A second insert with an existing uid aborts with an exception rather than overwriting
        // the row.
        return "INSERT OR ABORT INTO `MusicEntity` (`path`,`icon`,`uid`,`name`,`netPath`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicEntity value) {
        if (value.path == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.path);
        }
        if (value.icon == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.icon);
        }
        if (value.uid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.uid);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.netPath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.netPath);
        }
      }
    };
    this.__deletionAdapterOfMusicEntity = new EntityDeletionOrUpdateAdapter<MusicEntity>(__db) {
      @Override
      public String createQuery() {
        // Only uid is bound, so an entity with stale other fields still deletes the right row. A
        // null uid matches nothing.
        return "DELETE FROM `MusicEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicEntity value) {
        if (value.uid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uid);
        }
      }
    };
  }

  @Override
  public void insertAll(MusicEntity... users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An aborted row throws past setTransactionSuccessful, so endTransaction undoes the whole
      // batch, not just the failing row.
      __insertionAdapterOfMusicEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MusicEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An unknown uid deletes zero rows without any error.
      __deletionAdapterOfMusicEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MusicEntity> getAll() {
    final String _sql = "SELECT * FROM MusicEntity";
    // Zero arguments are bound because the query has no placeholders; the statement is released in
    // finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // netPath is resolved the same way as the four shared columns; if the column is absent, this
      // lookup throws.
      final int _cursorIndexOfNetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "netPath");
      // Pre-sized to the cursor's row count; an empty table returns an empty list.
      final List<MusicEntity> _result = new ArrayList<MusicEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MusicEntity _item;
        _item = new MusicEntity();
        // isNull is checked first so that SQL NULL becomes a Java null field.
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item.path = null;
        } else {
          _item.path = _cursor.getString(_cursorIndexOfPath);
        }
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _item.icon = null;
        } else {
          _item.icon = _cursor.getString(_cursorIndexOfIcon);
        }
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _item.uid = null;
        } else {
          _item.uid = _cursor.getString(_cursorIndexOfUid);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfNetPath)) {
          _item.netPath = null;
        } else {
          _item.netPath = _cursor.getString(_cursorIndexOfNetPath);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every column is a String, so the list of converters is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
