/*
 * Defines the SQLite schema for six tables, checks existing databases against that schema, and
 * lazily builds one DAO per table group. Room calls createOpenHelper once. The RoomOpenHelper
 * delegate inside it creates the tables on a fresh database. After a migration it validates each
 * table's shape, and on every open it records the connection. createInvalidationTracker lists the
 * table names that change observers may watch. clearAllTables empties every table in one
 * transaction and then compacts the file. The DAO accessors share this instance as their database
 * and each caches its DAO in a volatile field.
 */
package com.weltario.weltario.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database class: every DAO getter declared by WeltarioDatabase returns an implementation
 * bound to this instance, so all DAOs share one open helper and invalidation tracker.
 */
public final class WeltarioDatabase_Impl extends WeltarioDatabase {
  /**
   * Each DAO field is volatile so that double-checked locking in its getter publishes a fully
   * constructed DAO to other threads; the field stays null until the first getter call.
   */
  private volatile LocationCateDao _locationCateDao;

  private volatile CityDao _cityDao;

  private volatile CityLevelDao _cityLevelDao;

  private volatile RateDao _rateDao;

  private volatile StatusDao _statusDao;

  private volatile CounterDao _counterDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 39; the two hash strings passed after it are what
    // RoomOpenHelper compares with the hash stored in room_master_table to decide whether the
    // on-disk schema matches this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(39) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id column is a nullable INTEGER PRIMARY KEY, which SQLite treats as the rowid alias,
        // so inserting a row with a null id gets an id assigned by SQLite rather than failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DataLocationCategory` (`id` INTEGER, `order` INTEGER, `category_id` TEXT, `tags` TEXT, `url` TEXT, `type` TEXT, `format` TEXT, `width` INTEGER, `height` INTEGER, `location_type_url` TEXT, `location_type_type` TEXT, `location_type_format` TEXT, `location_type_width` INTEGER, `location_type_height` INTEGER, `zh_hans` TEXT, `en` TEXT, `zh_hant` TEXT, `ja` TEXT, PRIMARY KEY(`id`))");
        // Only city_id, id, country_id, currency_id and currency_symbol are NOT NULL; the prefixed
        // groups (country__, banner_, banner_banner_, recommend_month_content_) are all nullable,
        // so a row can leave a whole group empty.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DataCity` (`city_id` TEXT NOT NULL, `id` TEXT NOT NULL, `country_id` TEXT NOT NULL, `suggested_number_of_day` INTEGER, `url` TEXT, `type` TEXT, `format` TEXT, `width` INTEGER, `height` INTEGER, `currency_id` TEXT NOT NULL, `currency_symbol` TEXT NOT NULL, `pins` INTEGER, `country__country_id` TEXT, `country__id` TEXT, `country__zh_hans` TEXT, `country__en` TEXT, `country__zh_hant` TEXT, `country__ja` TEXT, `country__pins` INTEGER, `banner_type` TEXT, `banner_json` TEXT, `banner_banner_url` TEXT, `banner_banner_type` TEXT, `banner_banner_format` TEXT, `banner_banner_width` INTEGER, `banner_banner_height` INTEGER, `banner_banner_zipurl` TEXT, `banner_banner_ziptype` TEXT, `banner_banner_zipformat` TEXT, `banner_banner_zipwidth` INTEGER, `banner_banner_zipheight` INTEGER, `recommend_month_content_zh_hans` TEXT, `recommend_month_content_en` TEXT, `recommend_month_content_zh_hant` TEXT, `recommend_month_content_ja` TEXT, `zh_hans` TEXT, `en` TEXT, `zh_hant` TEXT, `ja` TEXT, PRIMARY KEY(`city_id`))");
        // One row per type string, with the whole list kept in a single TEXT column; writing the
        // same type again collides on the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `InternalCityLevel` (`type` TEXT NOT NULL, `list` TEXT NOT NULL, PRIMARY KEY(`type`))");
        // The primary key is the REAL HKD column, so at most one row can exist for a given HKD
        // value; two rate rows both holding HKD 1.0 would collide.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DataRates` (`HKD` REAL NOT NULL, `CNY` REAL NOT NULL, `USD` REAL NOT NULL, `EUR` REAL NOT NULL, `CAD` REAL NOT NULL, `AUD` REAL NOT NULL, `GBP` REAL NOT NULL, `NZD` REAL NOT NULL, `JPY` REAL NOT NULL, `KRW` REAL NOT NULL, `SGD` REAL NOT NULL, `CHF` REAL NOT NULL, `TWD` REAL NOT NULL, PRIMARY KEY(`HKD`))");
        // The key is the pair (type, objectId), so the same objectId under two different types is
        // stored as two separate rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StatusData` (`type` TEXT NOT NULL, `objectId` TEXT NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`type`, `objectId`))");
        // Same composite key as StatusData: one counter per (type, objectId) pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CounterData` (`type` TEXT NOT NULL, `objectId` TEXT NOT NULL, `counter` INTEGER NOT NULL, PRIMARY KEY(`type`, `objectId`))");
        // Room's bookkeeping table holds the schema identity hash that later opens compare
        // against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row here, overwriting any earlier hash
        // instead of adding a second.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1b919a6cf6f97f7c564a6efad3e35f5f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the six entity tables; room_master_table is left for the helper to rewrite
        // when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `DataLocationCategory`");
        _db.execSQL("DROP TABLE IF EXISTS `DataCity`");
        _db.execSQL("DROP TABLE IF EXISTS `InternalCityLevel`");
        _db.execSQL("DROP TABLE IF EXISTS `DataRates`");
        _db.execSQL("DROP TABLE IF EXISTS `StatusData`");
        _db.execSQL("DROP TABLE IF EXISTS `CounterData`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The callback list may be null when no callbacks were registered, so the loop is guarded;
        // callbacks run in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the invalidation tracker is set up and before callbacks
        // run, so both see the newly opened connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Called after migrations: for each table it builds the expected TableInfo from the
        // schema, reads the actual one with TableInfo.read, and throws IllegalStateException
        // listing Expected and Found when they differ. In each Column the boolean is the NOT NULL
        // flag and the last number is the position in the primary key, with 0 meaning not part of
        // the key.
        final HashMap<String, TableInfo.Column> _columnsDataLocationCategory = new HashMap<String, TableInfo.Column>(18);
        // Position 1 marks id as the sole key column while notNull is false, matching the nullable
        // INTEGER PRIMARY KEY created above.
        _columnsDataLocationCategory.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsDataLocationCategory.put("order", new TableInfo.Column("order", "INTEGER", false, 0));
        _columnsDataLocationCategory.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0));
        _columnsDataLocationCategory.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
        _columnsDataLocationCategory.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsDataLocationCategory.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsDataLocationCategory.put("format", new TableInfo.Column("format", "TEXT", false, 0));
        _columnsDataLocationCategory.put("width", new TableInfo.Column("width", "INTEGER", false, 0));
        _columnsDataLocationCategory.put("height", new TableInfo.Column("height", "INTEGER", false, 0));
        _columnsDataLocationCategory.put("location_type_url", new TableInfo.Column("location_type_url", "TEXT", false, 0));
        _columnsDataLocationCategory.put("location_type_type", new TableInfo.Column("location_type_type", "TEXT", false, 0));
        _columnsDataLocationCategory.put("location_type_format", new TableInfo.Column("location_type_format", "TEXT", false, 0));
        _columnsDataLocationCategory.put("location_type_width", new TableInfo.Column("location_type_width", "INTEGER", false, 0));
        _columnsDataLocationCategory.put("location_type_height", new TableInfo.Column("location_type_height", "INTEGER", false, 0));
        _columnsDataLocationCategory.put("zh_hans", new TableInfo.Column("zh_hans", "TEXT", false, 0));
        _columnsDataLocationCategory.put("en", new TableInfo.Column("en", "TEXT", false, 0));
        _columnsDataLocationCategory.put("zh_hant", new TableInfo.Column("zh_hant", "TEXT", false, 0));
        _columnsDataLocationCategory.put("ja", new TableInfo.Column("ja", "TEXT", false, 0));
        // No foreign keys or indices are expected; a table that has gained an index would fail the
        // equality check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataLocationCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataLocationCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataLocationCategory = new TableInfo("DataLocationCategory", _columnsDataLocationCategory, _foreignKeysDataLocationCategory, _indicesDataLocationCategory);
        final TableInfo _existingDataLocationCategory = TableInfo.read(_db, "DataLocationCategory");
        // Any difference in column names, types, nullability or key positions makes the sets
        // unequal and stops the open with an exception.
        if (!_infoDataLocationCategory.equals(_existingDataLocationCategory)) {
          throw new IllegalStateException("Migration didn't properly handle DataLocationCategory(com.weltario.weltario.main.data.DataLocationCategory).\n"
                  + " Expected:\n" + _infoDataLocationCategory + "\n"
                  + " Found:\n" + _existingDataLocationCategory);
        }
        // The expected column set here must stay in step with the CREATE statement for DataCity,
        // or validation after a migration will fail.
        final HashMap<String, TableInfo.Column> _columnsDataCity = new HashMap<String, TableInfo.Column>(39);
        // city_id is primary key position 1 and NOT NULL, matching the TEXT NOT NULL key in the
        // CREATE statement.
        _columnsDataCity.put("city_id", new TableInfo.Column("city_id", "TEXT", true, 1));
        _columnsDataCity.put("id", new TableInfo.Column("id", "TEXT", true, 0));
        _columnsDataCity.put("country_id", new TableInfo.Column("country_id", "TEXT", true, 0));
        _columnsDataCity.put("suggested_number_of_day", new TableInfo.Column("suggested_number_of_day", "INTEGER", false, 0));
        _columnsDataCity.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsDataCity.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsDataCity.put("format", new TableInfo.Column("format", "TEXT", false, 0));
        _columnsDataCity.put("width", new TableInfo.Column("width", "INTEGER", false, 0));
        _columnsDataCity.put("height", new TableInfo.Column("height", "INTEGER", false, 0));
        _columnsDataCity.put("currency_id", new TableInfo.Column("currency_id", "TEXT", true, 0));
        _columnsDataCity.put("currency_symbol", new TableInfo.Column("currency_symbol", "TEXT", true, 0));
        _columnsDataCity.put("pins", new TableInfo.Column("pins", "INTEGER", false, 0));
        _columnsDataCity.put("country__country_id", new TableInfo.Column("country__country_id", "TEXT", false, 0));
        _columnsDataCity.put("country__id", new TableInfo.Column("country__id", "TEXT", false, 0));
        _columnsDataCity.put("country__zh_hans", new TableInfo.Column("country__zh_hans", "TEXT", false, 0));
        _columnsDataCity.put("country__en", new TableInfo.Column("country__en", "TEXT", false, 0));
        _columnsDataCity.put("country__zh_hant", new TableInfo.Column("country__zh_hant", "TEXT", false, 0));
        _columnsDataCity.put("country__ja", new TableInfo.Column("country__ja", "TEXT", false, 0));
        _columnsDataCity.put("country__pins", new TableInfo.Column("country__pins", "INTEGER", false, 0));
        _columnsDataCity.put("banner_type", new TableInfo.Column("banner_type", "TEXT", false, 0));
        _columnsDataCity.put("banner_json", new TableInfo.Column("banner_json", "TEXT", false, 0));
        _columnsDataCity.put("banner_banner_url", new TableInfo.Column("banner_banner_url", "TEXT", false, 0));
        _columnsDataCity.put("banner_banner_type", new TableInfo.Column("banner_banner_type", "TEXT", false, 0));
        _columnsDataCity.put("banner_banner_format", new TableInfo.Column("banner_banner_format", "TEXT", false, 0));
        _columnsDataCity.put("banner_banner_width", new TableInfo.Column("banner_banner_width", "INTEGER", false, 0));
        _columnsDataCity.put("banner_banner_height", new TableInfo.Column("banner_banner_height", "INTEGER", false, 0));
        _columnsDataCity.put("banner_banner_zipurl", new TableInfo.Column("banner_banner_zipurl", "TEXT", false, 0));
        _columnsDataCity.put("banner_banner_ziptype", new TableInfo.Column("banner_banner_ziptype", "TEXT", false, 0));
        _columnsDataCity.put("banner_banner_zipformat", new TableInfo.Column("banner_banner_zipformat", "TEXT", false, 0));
        _columnsDataCity.put("banner_banner_zipwidth", new TableInfo.Column("banner_banner_zipwidth", "INTEGER", false, 0));
        _columnsDataCity.put("banner_banner_zipheight", new TableInfo.Column("banner_banner_zipheight", "INTEGER", false, 0));
        _columnsDataCity.put("recommend_month_content_zh_hans", new TableInfo.Column("recommend_month_content_zh_hans", "TEXT", false, 0));
        _columnsDataCity.put("recommend_month_content_en", new TableInfo.Column("recommend_month_content_en", "TEXT", false, 0));
        _columnsDataCity.put("recommend_month_content_zh_hant", new TableInfo.Column("recommend_month_content_zh_hant", "TEXT", false, 0));
        _columnsDataCity.put("recommend_month_content_ja", new TableInfo.Column("recommend_month_content_ja", "TEXT", false, 0));
        _columnsDataCity.put("zh_hans", new TableInfo.Column("zh_hans", "TEXT", false, 0));
        _columnsDataCity.put("en", new TableInfo.Column("en", "TEXT", false, 0));
        _columnsDataCity.put("zh_hant", new TableInfo.Column("zh_hant", "TEXT", false, 0));
        _columnsDataCity.put("ja", new TableInfo.Column("ja", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataCity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataCity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataCity = new TableInfo("DataCity", _columnsDataCity, _foreignKeysDataCity, _indicesDataCity);
        final TableInfo _existingDataCity = TableInfo.read(_db, "DataCity");
        // The exception text embeds both TableInfo strings, so the message shows exactly which
        // column differed.
        if (!_infoDataCity.equals(_existingDataCity)) {
          throw new IllegalStateException("Migration didn't properly handle DataCity(com.weltario.weltario.main.data.DataCity).\n"
                  + " Expected:\n" + _infoDataCity + "\n"
                  + " Found:\n" + _existingDataCity);
        }
        // Both columns are required; type is the single key column.
        final HashMap<String, TableInfo.Column> _columnsInternalCityLevel = new HashMap<String, TableInfo.Column>(2);
        _columnsInternalCityLevel.put("type", new TableInfo.Column("type", "TEXT", true, 1));
        _columnsInternalCityLevel.put("list", new TableInfo.Column("list", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInternalCityLevel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInternalCityLevel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInternalCityLevel = new TableInfo("InternalCityLevel", _columnsInternalCityLevel, _foreignKeysInternalCityLevel, _indicesInternalCityLevel);
        final TableInfo _existingInternalCityLevel = TableInfo.read(_db, "InternalCityLevel");
        if (!_infoInternalCityLevel.equals(_existingInternalCityLevel)) {
          throw new IllegalStateException("Migration didn't properly handle InternalCityLevel(com.weltario.weltario.main.data.InternalCityLevel).\n"
                  + " Expected:\n" + _infoInternalCityLevel + "\n"
                  + " Found:\n" + _existingInternalCityLevel);
        }
        // Every rate column is NOT NULL; HKD alone carries key position 1.
        final HashMap<String, TableInfo.Column> _columnsDataRates = new HashMap<String, TableInfo.Column>(13);
        _columnsDataRates.put("HKD", new TableInfo.Column("HKD", "REAL", true, 1));
        _columnsDataRates.put("CNY", new TableInfo.Column("CNY", "REAL", true, 0));
        _columnsDataRates.put("USD", new TableInfo.Column("USD", "REAL", true, 0));
        _columnsDataRates.put("EUR", new TableInfo.Column("EUR", "REAL", true, 0));
        _columnsDataRates.put("CAD", new TableInfo.Column("CAD", "REAL", true, 0));
        _columnsDataRates.put("AUD", new TableInfo.Column("AUD", "REAL", true, 0));
        _columnsDataRates.put("GBP", new TableInfo.Column("GBP", "REAL", true, 0));
        _columnsDataRates.put("NZD", new TableInfo.Column("NZD", "REAL", true, 0));
        _columnsDataRates.put("JPY", new TableInfo.Column("JPY", "REAL", true, 0));
        _columnsDataRates.put("KRW", new TableInfo.Column("KRW", "REAL", true, 0));
        _columnsDataRates.put("SGD", new TableInfo.Column("SGD", "REAL", true, 0));
        _columnsDataRates.put("CHF", new TableInfo.Column("CHF", "REAL", true, 0));
        _columnsDataRates.put("TWD", new TableInfo.Column("TWD", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataRates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataRates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataRates = new TableInfo("DataRates", _columnsDataRates, _foreignKeysDataRates, _indicesDataRates);
        final TableInfo _existingDataRates = TableInfo.read(_db, "DataRates");
        // A DataRates table whose columns or key differ from the expected set is rejected here.
        if (!_infoDataRates.equals(_existingDataRates)) {
          throw new IllegalStateException("Migration didn't properly handle DataRates(com.weltario.weltario.main.data.DataRates).\n"
                  + " Expected:\n" + _infoDataRates + "\n"
                  + " Found:\n" + _existingDataRates);
        }
        // The key positions 1 for type and 2 for objectId encode the order of PRIMARY KEY(`type`,
        // `objectId`); swapping them would no longer match the created table.
        final HashMap<String, TableInfo.Column> _columnsStatusData = new HashMap<String, TableInfo.Column>(3);
        _columnsStatusData.put("type", new TableInfo.Column("type", "TEXT", true, 1));
        _columnsStatusData.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 2));
        _columnsStatusData.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatusData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatusData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStatusData = new TableInfo("StatusData", _columnsStatusData, _foreignKeysStatusData, _indicesStatusData);
        final TableInfo _existingStatusData = TableInfo.read(_db, "StatusData");
        if (!_infoStatusData.equals(_existingStatusData)) {
          throw new IllegalStateException("Migration didn't properly handle StatusData(com.weltario.weltario.database.StatusData).\n"
                  + " Expected:\n" + _infoStatusData + "\n"
                  + " Found:\n" + _existingStatusData);
        }
        // Same layout and key order as StatusData, with an INTEGER counter in place of status.
        final HashMap<String, TableInfo.Column> _columnsCounterData = new HashMap<String, TableInfo.Column>(3);
        _columnsCounterData.put("type", new TableInfo.Column("type", "TEXT", true, 1));
        _columnsCounterData.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 2));
        _columnsCounterData.put("counter", new TableInfo.Column("counter", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCounterData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCounterData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCounterData = new TableInfo("CounterData", _columnsCounterData, _foreignKeysCounterData, _indicesCounterData);
        final TableInfo _existingCounterData = TableInfo.read(_db, "CounterData");
        // Last table checked; if this passes, every one of the six tables has matched its expected
        // shape.
        if (!_infoCounterData.equals(_existingCounterData)) {
          throw new IllegalStateException("Migration didn't properly handle CounterData(com.weltario.weltario.database.CounterData).\n"
                  + " Expected:\n" + _infoCounterData + "\n"
                  + " Found:\n" + _existingCounterData);
        }
      }
    }, "1b919a6cf6f97f7c564a6efad3e35f5f", "1767a703765cc2156eabdb897be0facb");
    // The SQLite helper uses the database name from the Room configuration and routes create, open
    // and migration events through the RoomOpenHelper callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The concrete helper comes from the configured factory, so this method does not choose the
    // SQLite implementation itself.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these six table names are tracked, so observers and invalidation notifications cover
    // exactly the entity tables; room_master_table is not included.
    return new InvalidationTracker(this, "DataLocationCategory","DataCity","InternalCityLevel","DataRates","StatusData","CounterData");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread because the deletes and VACUUM below block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so either every table is emptied or, if a statement
      // throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DataLocationCategory`");
      _db.execSQL("DELETE FROM `DataCity`");
      _db.execSQL("DELETE FROM `InternalCityLevel`");
      _db.execSQL("DELETE FROM `DataRates`");
      _db.execSQL("DELETE FROM `StatusData`");
      _db.execSQL("DELETE FROM `CounterData`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction is closed even when a delete throws; it
      // commits only if setTransactionSuccessful was reached.
      super.endTransaction();
      // A FULL WAL checkpoint moves pending write-ahead log content into the main file before
      // compaction; the returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so compaction is skipped if a transaction is
      // still open on this connection, for example when the caller holds one around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the volatile read avoids taking the lock once the DAO exists, and the
   * second null check inside the lock stops two racing threads from each building a DAO.
   */
  @Override
  public LocationCateDao locationCateDao() {
    if (_locationCateDao != null) {
      return _locationCateDao;
    } else {
      synchronized(this) {
        if(_locationCateDao == null) {
          _locationCateDao = new LocationCateDao_Impl(this);
        }
        return _locationCateDao;
      }
    }
  }

  /**
   * Same lazy pattern; every call after the first returns the same CityDao_Impl bound to this
   * database.
   */
  @Override
  public CityDao CityDao() {
    if (_cityDao != null) {
      return _cityDao;
    } else {
      synchronized(this) {
        if(_cityDao == null) {
          _cityDao = new CityDao_Impl(this);
        }
        return _cityDao;
      }
    }
  }

  /**
   * Lazily creates and caches a single CityLevelDao_Impl for this database.
   */
  @Override
  public CityLevelDao CityLevelDao() {
    if (_cityLevelDao != null) {
      return _cityLevelDao;
    } else {
      synchronized(this) {
        if(_cityLevelDao == null) {
          _cityLevelDao = new CityLevelDao_Impl(this);
        }
        return _cityLevelDao;
      }
    }
  }

  /**
   * Lazily creates and caches a single RateDao_Impl; the lock is held on this database object,
   * shared with the other getters.
   */
  @Override
  public RateDao rateDao() {
    if (_rateDao != null) {
      return _rateDao;
    } else {
      synchronized(this) {
        if(_rateDao == null) {
          _rateDao = new RateDao_Impl(this);
        }
        return _rateDao;
      }
    }
  }

  /**
   * Lazily creates and caches a single StatusDao_Impl, reusing it on every later call.
   */
  @Override
  public StatusDao statusDao() {
    if (_statusDao != null) {
      return _statusDao;
    } else {
      synchronized(this) {
        if(_statusDao == null) {
          _statusDao = new StatusDao_Impl(this);
        }
        return _statusDao;
      }
    }
  }

  /**
   * Lazily creates and caches a single CounterDao_Impl; concurrent first calls still yield one
   * instance because creation happens inside the synchronized block.
   */
  @Override
  public CounterDao counterDao() {
    if (_counterDao != null) {
      return _counterDao;
    } else {
      synchronized(this) {
        if(_counterDao == null) {
          _counterDao = new CounterDao_Impl(this);
        }
        return _counterDao;
      }
    }
  }
}
