/*
 * Builds and maintains the SQLite store behind DataBase, which has three tables of video, image
 * and recycled-video records. createOpenHelper hands a RoomOpenHelper delegate to the configured
 * open-helper factory, so table creation, callback dispatch, migration hooks and schema validation
 * all run when the database is opened. createInvalidationTracker registers the same three table
 * names so observers hear of writes, and clearAllTables empties them in one transaction. The three
 * DAO getters each build their DAO once per database instance and pass it this object, so every
 * DAO shares its open helper and transactions.
 */
package com.quanevex.screen.recorder.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.quanevex.screen.recorder.database.image.ImageItemDao;
import com.quanevex.screen.recorder.database.image.ImageItemDao_Impl;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoItemDao;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoItemDao_Impl;
import com.quanevex.screen.recorder.database.video.VideoItemDao;
import com.quanevex.screen.recorder.database.video.VideoItemDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataBase_Impl extends DataBase {
  // Created on the first getVideoItemDao call. It is volatile so that the unsynchronized first
  // check in the getter sees a fully constructed instance published by another thread.
  private volatile VideoItemDao _videoItemDao;

  // Cached the same way as _videoItemDao, by getRecycleVideoItemDao.
  private volatile RecycleVideoItemDao _recycleVideoItemDao;

  // Cached the same way as _videoItemDao, by getImageItemDao.
  private volatile ImageItemDao _imageItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 4. The first string passed after it is the same identity
    // hash that createAllTables writes into room_master_table, and Room compares the two on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // VIDEO_WIDTH and VIDEO_HEIGHT default to 720, so inserts that omit them still satisfy NOT
        // NULL. onValidateSchema expects the same defaults, so changing only one side makes
        // validation fail on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoItem` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `NAME` TEXT, `PATH` TEXT, `CREATE_TIME` INTEGER NOT NULL, `UPDATE_TIME` INTEGER NOT NULL, `FROM_RECORDER` INTEGER NOT NULL, `VIDEO_WIDTH` INTEGER NOT NULL DEFAULT 720, `VIDEO_HEIGHT` INTEGER NOT NULL DEFAULT 720)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ImageItem` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `NAME` TEXT, `PATH` TEXT, `CREATE_TIME` INTEGER NOT NULL, `UPDATE_TIME` INTEGER NOT NULL, `FROM_RECORDER` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecycleVideoItem` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `NAME` TEXT, `PATH` TEXT, `CREATE_TIME` INTEGER NOT NULL, `UPDATE_TIME` INTEGER NOT NULL, `ADD_TIME` INTEGER NOT NULL, `FROM_RECORDER` INTEGER NOT NULL, `VIDEO_WIDTH` INTEGER NOT NULL DEFAULT 720, `VIDEO_HEIGHT` INTEGER NOT NULL DEFAULT 720, `IS_VIDEO` INTEGER NOT NULL DEFAULT 0)");
        // INSERT OR REPLACE on a fixed id keeps the table to a single row, even if creation runs
        // again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fadfec007e56d4b77a9fe62d031c93f9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // These drops run on a destructive migration, and the registered callbacks are notified
        // only after all three tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `VideoItem`");
        _db.execSQL("DROP TABLE IF EXISTS `ImageItem`");
        _db.execSQL("DROP TABLE IF EXISTS `RecycleVideoItem`");
        // The null check covers a database built with no callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored first, so the invalidation tracker setup and the callbacks that
        // follow run against this open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // This Room helper removes full-text-search sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table check builds the expected columns, reads the live table, and returns a
        // failure on the first mismatch. ID is the only column with primary-key position 1; every
        // other column has position 0. The initial capacity of 8 equals the column count.
        final HashMap<String, TableInfo.Column> _columnsVideoItem = new HashMap<String, TableInfo.Column>(8);
        _columnsVideoItem.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("PATH", new TableInfo.Column("PATH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("CREATE_TIME", new TableInfo.Column("CREATE_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("UPDATE_TIME", new TableInfo.Column("UPDATE_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("FROM_RECORDER", new TableInfo.Column("FROM_RECORDER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is stored as the text "720" to match the DEFAULT clause in the CREATE
        // statement, because TableInfo compares defaults as SQL text.
        _columnsVideoItem.put("VIDEO_WIDTH", new TableInfo.Column("VIDEO_WIDTH", "INTEGER", true, 0, "720", TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("VIDEO_HEIGHT", new TableInfo.Column("VIDEO_HEIGHT", "INTEGER", true, 0, "720", TableInfo.CREATED_FROM_ENTITY));
        // The table has no foreign keys or indices. Adding an index in SQL without adding it here
        // would make validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoItem = new TableInfo("VideoItem", _columnsVideoItem, _foreignKeysVideoItem, _indicesVideoItem);
        final TableInfo _existingVideoItem = TableInfo.read(_db, "VideoItem");
        // For example, if an older file lacks VIDEO_HEIGHT, the table that is read has seven
        // columns, equals returns false, and the message prints both the expected and the found
        // descriptions.
        if (! _infoVideoItem.equals(_existingVideoItem)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoItem(com.quanevex.screen.recorder.database.video.VideoItem).\n"
                  + " Expected:\n" + _infoVideoItem + "\n"
                  + " Found:\n" + _existingVideoItem);
        }
        // ImageItem has only six columns: there are no size columns here, unlike the two video
        // tables.
        final HashMap<String, TableInfo.Column> _columnsImageItem = new HashMap<String, TableInfo.Column>(6);
        _columnsImageItem.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageItem.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageItem.put("PATH", new TableInfo.Column("PATH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageItem.put("CREATE_TIME", new TableInfo.Column("CREATE_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageItem.put("UPDATE_TIME", new TableInfo.Column("UPDATE_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageItem.put("FROM_RECORDER", new TableInfo.Column("FROM_RECORDER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageItem = new TableInfo("ImageItem", _columnsImageItem, _foreignKeysImageItem, _indicesImageItem);
        final TableInfo _existingImageItem = TableInfo.read(_db, "ImageItem");
        if (! _infoImageItem.equals(_existingImageItem)) {
          return new RoomOpenHelper.ValidationResult(false, "ImageItem(com.quanevex.screen.recorder.database.image.ImageItem).\n"
                  + " Expected:\n" + _infoImageItem + "\n"
                  + " Found:\n" + _existingImageItem);
        }
        // This table has ten columns, the video columns plus ADD_TIME and IS_VIDEO.
        final HashMap<String, TableInfo.Column> _columnsRecycleVideoItem = new HashMap<String, TableInfo.Column>(10);
        _columnsRecycleVideoItem.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecycleVideoItem.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecycleVideoItem.put("PATH", new TableInfo.Column("PATH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecycleVideoItem.put("CREATE_TIME", new TableInfo.Column("CREATE_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecycleVideoItem.put("UPDATE_TIME", new TableInfo.Column("UPDATE_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecycleVideoItem.put("ADD_TIME", new TableInfo.Column("ADD_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecycleVideoItem.put("FROM_RECORDER", new TableInfo.Column("FROM_RECORDER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecycleVideoItem.put("VIDEO_WIDTH", new TableInfo.Column("VIDEO_WIDTH", "INTEGER", true, 0, "720", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecycleVideoItem.put("VIDEO_HEIGHT", new TableInfo.Column("VIDEO_HEIGHT", "INTEGER", true, 0, "720", TableInfo.CREATED_FROM_ENTITY));
        // IS_VIDEO defaults to 0, matching its DEFAULT 0 in the CREATE statement.
        _columnsRecycleVideoItem.put("IS_VIDEO", new TableInfo.Column("IS_VIDEO", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecycleVideoItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecycleVideoItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecycleVideoItem = new TableInfo("RecycleVideoItem", _columnsRecycleVideoItem, _foreignKeysRecycleVideoItem, _indicesRecycleVideoItem);
        final TableInfo _existingRecycleVideoItem = TableInfo.read(_db, "RecycleVideoItem");
        if (! _infoRecycleVideoItem.equals(_existingRecycleVideoItem)) {
          return new RoomOpenHelper.ValidationResult(false, "RecycleVideoItem(com.quanevex.screen.recorder.database.recycle_video.RecycleVideoItem).\n"
                  + " Expected:\n" + _infoRecycleVideoItem + "\n"
                  + " Found:\n" + _existingRecycleVideoItem);
        }
        // This is reached only when all three tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fadfec007e56d4b77a9fe62d031c93f9", "3cae55c2f965917eb33045a01279e929");
    // The file name comes from the configuration. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration chooses the SQLite implementation. The open callback wired
    // in above runs when that helper first opens the database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because this schema has no full-text-search shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the created tables, or writes to an unlisted table would not notify
    // observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VideoItem","ImageItem","RecycleVideoItem");
  }

  @Override
  public void clearAllTables() {
    // Main-thread calls are rejected, since three deletes, a checkpoint and a VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `VideoItem`");
      _db.execSQL("DELETE FROM `ImageItem`");
      _db.execSQL("DELETE FROM `RecycleVideoItem`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally rolls the deletes back if an exception skipped
      // setTransactionSuccessful.
      super.endTransaction();
      // A full WAL checkpoint copies pending pages into the main file before VACUUM compacts it.
      // The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an enclosing transaction is
      // still open, for example when this method is called from inside another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface is mapped to the converter classes its implementation reports. Room uses
    // this map to check that every required converter was supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(VideoItemDao.class, VideoItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecycleVideoItemDao.class, RecycleVideoItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ImageItemDao.class, ImageItemDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty because no auto-migration specs exist for this schema.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The empty list means this database offers no automatic migrations, so any upgrade path must
    // come from the configuration.
    return Arrays.asList();
  }

  @Override
  public VideoItemDao getVideoItemDao() {
    // The fast path returns the cached DAO without locking. On a miss, the field is checked again
    // under the lock, so two racing threads still create only one instance.
    if (_videoItemDao != null) {
      return _videoItemDao;
    } else {
      synchronized(this) {
        if(_videoItemDao == null) {
          _videoItemDao = new VideoItemDao_Impl(this);
        }
        return _videoItemDao;
      }
    }
  }

  @Override
  public RecycleVideoItemDao getRecycleVideoItemDao() {
    // This getter uses the same double-checked creation as getVideoItemDao.
    if (_recycleVideoItemDao != null) {
      return _recycleVideoItemDao;
    } else {
      synchronized(this) {
        if(_recycleVideoItemDao == null) {
          _recycleVideoItemDao = new RecycleVideoItemDao_Impl(this);
        }
        return _recycleVideoItemDao;
      }
    }
  }

  @Override
  public ImageItemDao getImageItemDao() {
    // This getter uses the same double-checked creation as getVideoItemDao.
    if (_imageItemDao != null) {
      return _imageItemDao;
    } else {
      synchronized(this) {
        if(_imageItemDao == null) {
          _imageItemDao = new ImageItemDao_Impl(this);
        }
        return _imageItemDao;
      }
    }
  }
}
