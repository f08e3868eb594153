/*
 * Supplies the concrete Room database behind HealthDatabase, holding the tables Health, Sport and
 * Card at schema version 2. createOpenHelper builds an open helper whose delegate creates, drops,
 * validates and opens those tables. onOpen stores the opened database in mDatabase and starts the
 * invalidation tracker, which createInvalidationTracker sets up to watch the same three tables.
 * Each DAO getter builds its implementation lazily, at most once, and passes this object as its
 * database. clearAllTables empties every table in one transaction, then checkpoints the
 * write-ahead log and vacuums.
 */
package com.ralvalia.health.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ralvalia.health.model.dao.CardDao;
import com.ralvalia.health.model.dao.CardDao_Impl;
import com.ralvalia.health.model.dao.HealthDao;
import com.ralvalia.health.model.dao.HealthDao_Impl;
import com.ralvalia.health.model.dao.SportDao;
import com.ralvalia.health.model.dao.SportDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class HealthDatabase_Impl extends HealthDatabase {
  /**
   * Volatile, so the unlocked first read in healthDao sees a fully built instance; the field is
   * only written inside synchronized(this).
   */
  public volatile HealthDao _healthDao;

  /**
   * Lazily filled by sportDao under the same lock and volatile rule as _healthDao.
   */
  public volatile SportDao _sportDao;

  /**
   * Lazily filled by cardDao under the same lock and volatile rule as _healthDao.
   */
  public volatile CardDao _cardDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first string after the delegate equals the identity hash that createAllTables inserts into
    // room_master_table. Change the two together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The key column order (did, date, type) must match key positions 1 to 3 expected in onValidateSchema, or
        // validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Health` (`did` TEXT NOT NULL, `date` TEXT NOT NULL, `type` TEXT NOT NULL, `record` TEXT NOT NULL, PRIMARY KEY(`did`, `date`, `type`))");
        // Sport is keyed by did plus startTime, so one did can hold many sport rows told apart by
        // their integer start time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Sport` (`did` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `record` TEXT NOT NULL, PRIMARY KEY(`did`, `startTime`))");
        // Card is keyed by did alone, so each did has at most one list row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Card` (`did` TEXT NOT NULL, `list` TEXT NOT NULL, PRIMARY KEY(`did`))");
        // Every statement uses IF NOT EXISTS, so running createAllTables again leaves existing tables and their
        // rows intact.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row in room_master_table and
        // overwrites any earlier hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a0d43e53b13daa7bdb1bbc7e4a8d643e')");
      }

      // Drops the three entity tables but leaves room_master_table, then tells every callback
      // about the destructive migration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Health`");
        _db.execSQL("DROP TABLE IF EXISTS `Sport`");
        _db.execSQL("DROP TABLE IF EXISTS `Card`");
        // Loops by index over mCallbacks and skips the loop entirely when it is null.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Only forwards to the registered callbacks; the tables themselves come from
      // createAllTables.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before internalInitInvalidationTracker runs and before any callback is called.
        HealthDatabase_Impl.this.mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Removes full-text sync triggers before a migration; no shadow tables are declared here, so
      // this schema itself defines none to rebuild.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds;
        // the first mismatch returns failure naming that table with both shapes, and the tables
        // after it are not checked.
        final HashMap<String, TableInfo.Column> _columnsHealth = new HashMap<String, TableInfo.Column>(4);
        _columnsHealth.put("did", new TableInfo.Column("did", "TEXT", true, 1, null, 1));
        _columnsHealth.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
        _columnsHealth.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, 1));
        // The fourth argument is the primary key position: record has 0, meaning it is not a key
        // column, while did, date and type hold 1, 2 and 3.
        _columnsHealth.put("record", new TableInfo.Column("record", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHealth = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHealth = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHealth = new TableInfo("Health", _columnsHealth, _foreignKeysHealth, _indicesHealth);
        final TableInfo _existingHealth = TableInfo.read(_db, "Health");
        if (! _infoHealth.equals(_existingHealth)) {
          return new RoomOpenHelper.ValidationResult(false, "Health(com.ralvalia.health.model.entity.Health).\n"
                  + " Expected:\n" + _infoHealth + "\n"
                  + " Found:\n" + _existingHealth);
        }
        final HashMap<String, TableInfo.Column> _columnsSport = new HashMap<String, TableInfo.Column>(3);
        _columnsSport.put("did", new TableInfo.Column("did", "TEXT", true, 1, null, 1));
        // startTime is expected as INTEGER at key position 2, matching the CREATE statement for
        // Sport.
        _columnsSport.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 2, null, 1));
        _columnsSport.put("record", new TableInfo.Column("record", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSport = new TableInfo("Sport", _columnsSport, _foreignKeysSport, _indicesSport);
        final TableInfo _existingSport = TableInfo.read(_db, "Sport");
        if (! _infoSport.equals(_existingSport)) {
          return new RoomOpenHelper.ValidationResult(false, "Sport(com.ralvalia.health.model.entity.Sport).\n"
                  + " Expected:\n" + _infoSport + "\n"
                  + " Found:\n" + _existingSport);
        }
        final HashMap<String, TableInfo.Column> _columnsCard = new HashMap<String, TableInfo.Column>(2);
        // did is the only key column of Card, at position 1; list has 0.
        _columnsCard.put("did", new TableInfo.Column("did", "TEXT", true, 1, null, 1));
        _columnsCard.put("list", new TableInfo.Column("list", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCard = new TableInfo("Card", _columnsCard, _foreignKeysCard, _indicesCard);
        final TableInfo _existingCard = TableInfo.read(_db, "Card");
        if (! _infoCard.equals(_existingCard)) {
          return new RoomOpenHelper.ValidationResult(false, "Card(com.ralvalia.health.model.entity.Card).\n"
                  + " Expected:\n" + _infoCard + "\n"
                  + " Found:\n" + _existingCard);
        }
        // Reached only when all three tables match their expected shapes.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a0d43e53b13daa7bdb1bbc7e4a8d643e", "f1dcee0bea0f49960fd6a6f8922c9bd3");
    // The helper is named after configuration.name and driven by _openCallback, so creating,
    // migrating, validating and opening all pass through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views. The tracker watches exactly the three table names that
    // createAllTables creates.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Health","Sport","Card");
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HealthDao.class, HealthDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SportDao.class, SportDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CardDao.class, CardDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * No auto-migration specs are needed; getAutoMigrations likewise returns an empty list.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so if one fails none of the tables is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Health`");
      _db.execSQL("DELETE FROM `Sport`");
      _db.execSQL("DELETE FROM `Card`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after an exception; without setTransactionSuccessful having been reached, the
      // transaction rolls back.
      super.endTransaction();
      // A full WAL checkpoint copies logged changes into the main database file; the returned
      // cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The fast path returns an existing instance without locking; otherwise the null check repeats
   * under the lock, so two threads never create two HealthDao_Impl objects.
   */
  @Override
  public HealthDao healthDao() {
    if (_healthDao != null) {
      return _healthDao;
    } else {
      synchronized(this) {
        if(_healthDao == null) {
          _healthDao = new HealthDao_Impl(this);
        }
        return _healthDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as healthDao, locking on the same object.
   */
  @Override
  public SportDao sportDao() {
    if (_sportDao != null) {
      return _sportDao;
    } else {
      synchronized(this) {
        if(_sportDao == null) {
          _sportDao = new SportDao_Impl(this);
        }
        return _sportDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as healthDao, locking on the same object.
   */
  @Override
  public CardDao cardDao() {
    if (_cardDao != null) {
      return _cardDao;
    } else {
      synchronized(this) {
        if(_cardDao == null) {
          _cardDao = new CardDao_Impl(this);
        }
        return _cardDao;
      }
    }
  }
}
