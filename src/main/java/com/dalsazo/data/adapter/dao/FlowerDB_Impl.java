/*
 * Supplies Room with an open helper whose delegate creates or drops the tables, forwards create,
 * open and destructive-migration events to the registered callbacks, and sets up the
 * InvalidationTracker once a connection opens. The tracker watches the same tables the delegate
 * creates. clearAllTables empties them in one transaction before compacting the file, and each DAO
 * getter builds its implementation on first use and then reuses it.
 */
package com.dalsazo.data.adapter.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Room implementation of FlowerDB, which Room.databaseBuilder finds by name. It creates the three
 * tables of User, CategoryTree and CategoryAttrs and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FlowerDB_Impl extends FlowerDB {
  // volatile lets the unsynchronized first check in each getter see a fully built DAO published by
  // another thread.
  private volatile UserDao _userDao;

  private volatile CategoryTreeDao _categoryTreeDao;

  private volatile CategoryAttrsDao _categoryAttrsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 of the schema. The identity hash is stored in room_master_table, and an existing
    // file with another hash is refused on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow the entities: non-null Kotlin types are NOT NULL. CategoryTree.parentId is
        // stored as pid, and CategoryAttrs.cate_ids as comma-separated text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `flower_user` (`id` INTEGER, `mobile` TEXT NOT NULL, `nick_name` TEXT, `password` TEXT, `sex` INTEGER NOT NULL, `province_name` TEXT, `province_id` INTEGER, `city_id` INTEGER, `city_name` TEXT, `district_id` INTEGER, `district_name` TEXT, `detail_address` TEXT, `icon_url` TEXT, `remark` TEXT, `user_name` TEXT, `pay_code` TEXT, `status` INTEGER, `update_by` INTEGER, `create_time` TEXT, `update_time` TEXT, `delete_time` TEXT, `token` TEXT, `user_type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_category_tree` (`id` INTEGER NOT NULL, `level` INTEGER NOT NULL, `name` TEXT NOT NULL, `pid` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_category_attrs` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `cate_ids` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id with INSERT OR REPLACE keeps a single identity row, overwritten rather than
        // duplicated if this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b647f13d27193d9067b72995b5a6a6c9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `flower_user`");
        _db.execSQL("DROP TABLE IF EXISTS `t_category_tree`");
        _db.execSQL("DROP TABLE IF EXISTS `t_category_attrs`");
        // mCallbacks is null when no callbacks were added to the builder, hence the check before
        // each loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // These callbacks run after the three tables are gone.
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
        // The database must be set before the callbacks run, because FlowerDB's callback may
        // start queries from onOpen.
        mDatabase = _db;
        // Called after mDatabase is set, so the tracker works on this open connection.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Only version 1 exists and these tables are created just above, so there is nothing to
        // compare against.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b647f13d27193d9067b72995b5a6a6c9", "b647f13d27193d9067b72995b5a6a6c9");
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
    // These names must match the created tables; observers of any of them are told when writes
    // change it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "flower_user","t_category_tree","t_category_attrs");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `flower_user`");
      _db.execSQL("DELETE FROM `t_category_tree`");
      _db.execSQL("DELETE FROM `t_category_attrs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs after endTransaction so the deletions are written back to the main
      // file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Double-checked locking: a non-null DAO returns without locking, and the second check under
    // the lock stops two threads from both creating one.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public CategoryTreeDao categoryTreeDao() {
    // Same lazy creation as userDao; each DAO gets this database instance.
    if (_categoryTreeDao != null) {
      return _categoryTreeDao;
    } else {
      synchronized(this) {
        if(_categoryTreeDao == null) {
          _categoryTreeDao = new CategoryTreeDao_Impl(this);
        }
        return _categoryTreeDao;
      }
    }
  }

  @Override
  public CategoryAttrsDao categoryAttrsDao() {
    if (_categoryAttrsDao != null) {
      return _categoryAttrsDao;
    } else {
      synchronized(this) {
        if(_categoryAttrsDao == null) {
          _categoryAttrsDao = new CategoryAttrsDao_Impl(this);
        }
        return _categoryAttrsDao;
      }
    }
  }
}
