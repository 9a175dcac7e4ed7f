/*
 * Room database for three tables: GIFEntity, StickerEntity and MusicEntity. Each table has a text
 * uid as its primary key, and MusicEntity also has netPath. createOpenHelper builds a
 * RoomOpenHelper at schema version 2 whose delegate creates, drops, opens and validates these
 * tables, and hands it to the configured SQLite helper factory. The DAO getters each make their
 * DAO once, on first use. createInvalidationTracker registers the same three tables so observers
 * hear of writes. The DDL in createAllTables, the column lists in onValidateSchema, and the table
 * names in dropAllTables, clearAllTables and the tracker have to change together.
 */
package com.bradalio.newvideo.creator.material;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bradalio.newvideo.creator.material.bean.gif.GIFDao;
import com.bradalio.newvideo.creator.material.bean.gif.GIFDao_Impl;
import com.bradalio.newvideo.creator.material.bean.music.MusicDao;
import com.bradalio.newvideo.creator.material.bean.music.MusicDao_Impl;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerDao;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand (no Room compiler): Room.databaseBuilder looks this class up by name.
 * Version 1 held GIFEntity and StickerEntity; DBInstance's migration 1-2 adds MusicEntity.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MaterialDatabase_Impl extends MaterialDatabase {
  // volatile lets the unlocked fast path in the getter see a fully built DAO.
  private volatile GIFDao _gIFDao;

  private volatile MusicDao _musicDao;

  private volatile StickerDao _stickerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version; opening a database at an older version makes Room run migrations up
    // to it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only uid is NOT NULL, and it is the primary key; the other columns take nulls.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GIFEntity` (`path` TEXT, `icon` TEXT, `uid` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StickerEntity` (`path` TEXT, `icon` TEXT, `uid` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`uid`))");
        // Must stay the same statement as DBInstance's Migration12.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MusicEntity` (`path` TEXT, `icon` TEXT, `uid` TEXT NOT NULL, `name` TEXT, `netPath` TEXT, PRIMARY KEY(`uid`))");
        // room_master_table keeps the identity hash that Room compares on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same hash is passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '29ecf1bb56a80c439b1deb7c49242d26')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration; the registered callbacks are told after the tables are
        // gone.
        _db.execSQL("DROP TABLE IF EXISTS `GIFEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `StickerEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MusicEntity`");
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
        // The database is stored before the invalidation tracker is set up on it, and before the
        // callbacks run.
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
        // Runs before any migration, as RoomOpenHelper calls it.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column gives name, type, not-null, primary key position (1 for uid, 0 for the rest)
        // and a null default. A mismatch returns false with the expected and found tables, which
        // makes the open fail.
        final HashMap<String, TableInfo.Column> _columnsGIFEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsGIFEntity.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGIFEntity.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGIFEntity.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGIFEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGIFEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGIFEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGIFEntity = new TableInfo("GIFEntity", _columnsGIFEntity, _foreignKeysGIFEntity, _indicesGIFEntity);
        final TableInfo _existingGIFEntity = TableInfo.read(_db, "GIFEntity");
        if (! _infoGIFEntity.equals(_existingGIFEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "GIFEntity(com.bradalio.newvideo.creator.material.bean.gif.GIFEntity).\n"
                  + " Expected:\n" + _infoGIFEntity + "\n"
                  + " Found:\n" + _existingGIFEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsStickerEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsStickerEntity.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerEntity.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerEntity.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerEntity = new TableInfo("StickerEntity", _columnsStickerEntity, _foreignKeysStickerEntity, _indicesStickerEntity);
        final TableInfo _existingStickerEntity = TableInfo.read(_db, "StickerEntity");
        if (! _infoStickerEntity.equals(_existingStickerEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "StickerEntity(com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity).\n"
                  + " Expected:\n" + _infoStickerEntity + "\n"
                  + " Found:\n" + _existingStickerEntity);
        }
        // Five columns because of netPath, which is nullable like the other non-key columns.
        final HashMap<String, TableInfo.Column> _columnsMusicEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsMusicEntity.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMusicEntity.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMusicEntity.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMusicEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMusicEntity.put("netPath", new TableInfo.Column("netPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMusicEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMusicEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMusicEntity = new TableInfo("MusicEntity", _columnsMusicEntity, _foreignKeysMusicEntity, _indicesMusicEntity);
        final TableInfo _existingMusicEntity = TableInfo.read(_db, "MusicEntity");
        if (! _infoMusicEntity.equals(_existingMusicEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "MusicEntity(com.bradalio.newvideo.creator.material.bean.music.MusicEntity).\n"
                  + " Expected:\n" + _infoMusicEntity + "\n"
                  + " Found:\n" + _existingMusicEntity);
        }
        // Reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "29ecf1bb56a80c439b1deb7c49242d26", "bb76906d3cc2a64c030a239d29788f4f");
    // Opens the file named in the configuration and lets the RoomOpenHelper callback handle
    // create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the created tables for change notifications to fire.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "GIFEntity","StickerEntity","MusicEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is cleared or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `GIFEntity`");
      _db.execSQL("DELETE FROM `StickerEntity`");
      _db.execSQL("DELETE FROM `MusicEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoints the WAL after the transaction ends. VACUUM cannot run inside a transaction,
      // which is why it checks inTransaction first.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters its implementation needs.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(GIFDao.class, GIFDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MusicDao.class, MusicDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StickerDao.class, StickerDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations; migrations come only from the builder.
    return Arrays.asList();
  }

  @Override
  public GIFDao gifDao() {
    // Fast path without the lock once the DAO exists.
    if (_gIFDao != null) {
      return _gIFDao;
    } else {
      synchronized(this) {
        // Checked again inside the lock, so two racing threads create only one DAO.
        if(_gIFDao == null) {
          _gIFDao = new GIFDao_Impl(this);
        }
        return _gIFDao;
      }
    }
  }

  @Override
  public MusicDao musicDao() {
    if (_musicDao != null) {
      return _musicDao;
    } else {
      synchronized(this) {
        if(_musicDao == null) {
          _musicDao = new MusicDao_Impl(this);
        }
        return _musicDao;
      }
    }
  }

  @Override
  public StickerDao stickerDao() {
    if (_stickerDao != null) {
      return _stickerDao;
    } else {
      synchronized(this) {
        if(_stickerDao == null) {
          _stickerDao = new StickerDao_Impl(this);
        }
        return _stickerDao;
      }
    }
  }
}
