/*
 * Room's concrete database, which creates the version 6 schema on a fresh file, validates the
 * tables after any migration and forwards lifecycle events to registered callbacks.
 * createOpenHelper wraps the delegate in a RoomOpenHelper and hands it to the configured SQLite
 * helper factory. createInvalidationTracker watches both tables, so observers of either table
 * learn of writes. Each DAO is built lazily, at most once per database, through double-checked
 * locking on a volatile field. clearAllTables empties both tables in one transaction, then
 * checkpoints the WAL and vacuums.
 */
package com.eltaza.schoenerfernsehen3.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.eltaza.schoenerfernsehen3.database.dao.StationDao;
import com.eltaza.schoenerfernsehen3.database.dao.StationDao_Impl;
import com.eltaza.schoenerfernsehen3.database.dao.UserDao;
import com.eltaza.schoenerfernsehen3.database.dao.UserDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of BaseDatabase, found by Room.databaseBuilder through its name. The schema
 * created here for version 6 is the one the migrations in AppDatabase lead to.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BaseDatabase_Impl extends BaseDatabase {
  // Volatile so the unlocked first read in stationDao sees a fully constructed instance published
  // by another thread.
  private volatile StationDao _stationDao;

  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 given to the delegate is the schema version; the two hash strings after the delegate
    // are what RoomOpenHelper checks against the hash stored in room_master_table when it opens an
    // existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must agree with the TableInfo built in
        // onValidateSchema. For example, currentTitle is the nullable TEXT that onValidateSchema
        // expects with notNull false, and any difference fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Station` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stationId` INTEGER NOT NULL, `stationName` TEXT NOT NULL, `secondaryStationName` TEXT NOT NULL, `viewers` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `mpd` TEXT NOT NULL, `html5Identifier` TEXT NOT NULL, `language` TEXT NOT NULL, `favourite` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `currentTitle` TEXT, `description` TEXT, `currentTitleStart` INTEGER, `currentTitleEnd` INTEGER, `nextTitle` TEXT, `orderIndex` INTEGER NOT NULL, `requiresLogin` INTEGER NOT NULL, `requiresPayment` INTEGER NOT NULL, `origin` TEXT NOT NULL, `currentTitleGenreId` INTEGER NOT NULL)");
        // With this unique index, no two Station rows can share an html5Identifier; the other four
        // indexes are plain lookup indexes.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Station_html5Identifier` ON `Station` (`html5Identifier`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Station_stationName` ON `Station` (`stationName`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Station_language` ON `Station` (`language`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Station_favourite` ON `Station` (`favourite`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Station_hidden` ON `Station` (`hidden`)");
        // The User primary key id is declared last; the two unique indexes below allow at most one
        // row per serverUserId and one per email.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`serverUserId` INTEGER NOT NULL, `displayName` TEXT NOT NULL, `avatar` TEXT NOT NULL, `email` TEXT NOT NULL, `password` TEXT NOT NULL, `premium` INTEGER NOT NULL, `cents` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_User_serverUserId` ON `User` (`serverUserId`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_User_email` ON `User` (`email`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under this key, holding the same identity hash that
        // is passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3c5ae0f6e1d4c2a9f8e7d6c5b4a3f21')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room recreates the schema instead of migrating; callbacks hear
        // onDestructiveMigration only after both tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `Station`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        // mCallbacks is null when no callback was added on the builder, hence the check in each
        // lifecycle method.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The callbacks added by AppDatabase run once the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker initialized before the callbacks
        // run, so writes a callback makes are already tracked.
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
        // Before the migration steps run, Room's FTS sync triggers are dropped; this schema
        // declares no FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after the migrations: the tables they left must match the ones created above, or
      // Room stops with the difference.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column is built from its name, type affinity, NOT NULL flag, primary key position
        // (1 for id, 0 otherwise) and a null default; the capacity 21 equals the column count.
        final HashMap<String, TableInfo.Column> _columnsStation = new HashMap<String, TableInfo.Column>(21);
        _columnsStation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("stationId", new TableInfo.Column("stationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("stationName", new TableInfo.Column("stationName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("secondaryStationName", new TableInfo.Column("secondaryStationName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("viewers", new TableInfo.Column("viewers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("mpd", new TableInfo.Column("mpd", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("html5Identifier", new TableInfo.Column("html5Identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("currentTitle", new TableInfo.Column("currentTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("currentTitleStart", new TableInfo.Column("currentTitleStart", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("currentTitleEnd", new TableInfo.Column("currentTitleEnd", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("nextTitle", new TableInfo.Column("nextTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("orderIndex", new TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("requiresLogin", new TableInfo.Column("requiresLogin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("requiresPayment", new TableInfo.Column("requiresPayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("origin", new TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("currentTitleGenreId", new TableInfo.Column("currentTitleGenreId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStation = new HashSet<TableInfo.Index>(5);
        _indicesStation.add(new TableInfo.Index("index_Station_html5Identifier", true, Arrays.asList("html5Identifier")));
        _indicesStation.add(new TableInfo.Index("index_Station_stationName", false, Arrays.asList("stationName")));
        _indicesStation.add(new TableInfo.Index("index_Station_language", false, Arrays.asList("language")));
        _indicesStation.add(new TableInfo.Index("index_Station_favourite", false, Arrays.asList("favourite")));
        _indicesStation.add(new TableInfo.Index("index_Station_hidden", false, Arrays.asList("hidden")));
        final TableInfo _infoStation = new TableInfo("Station", _columnsStation, _foreignKeysStation, _indicesStation);
        // TableInfo.read reads the live table's columns, foreign keys and indexes from the opened
        // file for comparison.
        final TableInfo _existingStation = TableInfo.read(_db, "Station");
        // The first mismatch returns at once with both descriptions, so User is not checked when
        // Station already differs.
        if (! _infoStation.equals(_existingStation)) {
          return new RoomOpenHelper.ValidationResult(false, "Station(com.eltaza.schoenerfernsehen3.database.entity.Station).\n"
                  + " Expected:\n" + _infoStation + "\n"
                  + " Found:\n" + _existingStation);
        }
        // Same check for User; id is at primary key position 1 even though it is the last of the 8
        // columns.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(8);
        _columnsUser.put("serverUserId", new TableInfo.Column("serverUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("avatar", new TableInfo.Column("avatar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("premium", new TableInfo.Column("premium", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("cents", new TableInfo.Column("cents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(2);
        _indicesUser.add(new TableInfo.Index("index_User_serverUserId", true, Arrays.asList("serverUserId")));
        _indicesUser.add(new TableInfo.Index("index_User_email", true, Arrays.asList("email")));
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "User(com.eltaza.schoenerfernsehen3.database.entity.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Only reached when both tables match the expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b3c5ae0f6e1d4c2a9f8e7d6c5b4a3f21", "4f1e2d3c4b5a69788796a5b4c3d2e1f0");
    // The database name comes from the Room configuration; a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so both maps are empty and only the two real tables
    // are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Station","User");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Station`");
      _db.execSQL("DELETE FROM `User`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletions into the main file
      // before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so the vacuum is skipped when a caller still
      // holds an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StationDao stationDao() {
    // The fast path skips locking; the recheck inside synchronized makes concurrent first calls
    // create just one StationDao_Impl.
    if (_stationDao != null) {
      return _stationDao;
    } else {
      synchronized(this) {
        if(_stationDao == null) {
          _stationDao = new StationDao_Impl(this);
        }
        return _stationDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    // The same once-only creation as stationDao, for the UserDao_Impl.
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
}
