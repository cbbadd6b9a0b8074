/*
 * Concrete Room database for the three entity tables: it supplies the open delegate that creates,
 * drops, prepares and checks the tables, the invalidation tracker that watches them, and lazily
 * created DAO implementations. When the file opens, Room compares the hash stored in
 * room_master_table with this delegate's and the file's version with 2. A new file gets
 * createAllTables. An older file gets onPreMigrate, the builder's migrations and then
 * onValidateSchema. onOpen then hands the connection to the tracker. Each DAO getter builds at
 * most one implementation per database object and returns it afterwards.
 */
package com.qualavik.room;

import ad.SKMAdDao;
import ad.SKMAdDao_Impl;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import pay.SKMPayDao;
import pay.SKMPayDao_Impl;
import setting.SKMSettingDao;
import setting.SKMSettingDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SKMAppDatabase_Impl extends SKMAppDatabase {
    /**
     * Each of the three DAO fields starts null and is set once by its getter inside the lock;
     * volatile lets the getter's fast path read it safely without locking.
     */
    private volatile SKMAdDao adDao;

    private volatile SKMPayDao payDao;

    private volatile SKMSettingDao settingDao;

    @Override
    protected RoomOpenDelegate createOpenDelegate() {
        // The version 2 and the first hash describe this exact schema; createAllTables stores that
        // same hash, and a file whose stored hash differs cannot be opened as this schema.
        final RoomOpenDelegate _openCallback = new RoomOpenDelegate(2, "598695634c67893088886ddc1218f304", "e379afa5396102e10bca13665a5705a3") {
            @Override
            public void createAllTables(final SQLiteConnection db) {
                // These statements build a fresh database, so they must match the expected schema
                // in onValidateSchema() column for column. An upgraded database gets its tables from migrations
                // instead.
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `skm_ad_data` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `place_Id` TEXT, `ad_type` INTEGER NOT NULL, `last_revenue` REAL NOT NULL, `total_revenue` REAL NOT NULL, `total_5_revenue` REAL NOT NULL, `total_5_revenue_num` INTEGER NOT NULL DEFAULT 0, `impression_num` INTEGER NOT NULL DEFAULT 0, `video_complete_num` INTEGER NOT NULL DEFAULT 0, `click_num` INTEGER NOT NULL DEFAULT 0)");
                // A query filtering on place_Id alone cannot use the composite index, whose
                // leading column is ad_type, so place_Id also gets its own index below.
                SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_skm_ad_data_ad_type_place_Id` ON `skm_ad_data` (`ad_type`, `place_Id`)");
                SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_skm_ad_data_place_Id` ON `skm_ad_data` (`place_Id`)");
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `skm_setting_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mKey` TEXT, `type` TEXT, `value_bool` INTEGER, `value_int` INTEGER, `value_string` TEXT, `value_double` REAL)");
                // The unique index allows at most one row per mKey value, but SQLite treats NULLs
                // as distinct, so several rows with a null mKey can still coexist.
                SQLite.execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS `index_skm_setting_data_mKey` ON `skm_setting_data` (`mKey`)");
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `skm_pay_data` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` TEXT, `pay_id` TEXT, `product_id` TEXT)");
                SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_skm_pay_data_order_id` ON `skm_pay_data` (`order_id`)");
                // Room's bookkeeping table; the fixed row id lets INSERT OR REPLACE overwrite the
                // single hash row instead of adding a new one, and Room reads that row on the next
                // open.
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '598695634c67893088886ddc1218f304')");
            }

            @Override
            public void dropAllTables(final SQLiteConnection db) {
                // Only the three entity tables are dropped, and their indexes go with them;
                // room_master_table is kept because createAllTables rewrites its hash row.
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `skm_ad_data`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `skm_setting_data`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `skm_pay_data`");
            }

            @Override
            public void onCreate(final SQLiteConnection db) {

            }

            @Override
            public void onOpen(final SQLiteConnection db) {
                // Hands the open connection to the tracker built in createInvalidationTracker so
                // it can begin recording writes to the three tracked tables.
                SKMAppDatabase_Impl.this.internalInitInvalidationTracker(db);
            }

            @Override
            public void onPostMigrate(final SQLiteConnection db) {

            }

            @Override
            public void onPreMigrate(final SQLiteConnection db) {
                // Runs before any migration statement and removes Room's full-text-search sync
                // triggers so migrations can alter tables freely.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection db) {
                // Each Column gives name, SQLite type, NOT NULL flag, position in the primary key
                // (1 for uid, 0 otherwise), SQL default text and an origin code; the map is sized
                // to the table's ten columns.
                final HashMap<String, TableInfo.Column> _columnsSkmAdData = new HashMap<String, TableInfo.Column>(10);
                _columnsSkmAdData.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                _columnsSkmAdData.put("place_Id", new TableInfo.Column("place_Id", "TEXT", false, 0, null, 1));
                _columnsSkmAdData.put("ad_type", new TableInfo.Column("ad_type", "INTEGER", true, 0, null, 1));
                _columnsSkmAdData.put("last_revenue", new TableInfo.Column("last_revenue", "REAL", true, 0, null, 1));
                _columnsSkmAdData.put("total_revenue", new TableInfo.Column("total_revenue", "REAL", true, 0, null, 1));
                _columnsSkmAdData.put("total_5_revenue", new TableInfo.Column("total_5_revenue", "REAL", true, 0, null, 1));
                // A non-null expected default is compared with the file's column default, so a
                // database column that lacks DEFAULT 0 fails this check.
                _columnsSkmAdData.put("total_5_revenue_num", new TableInfo.Column("total_5_revenue_num", "INTEGER", true, 0, "0", 1));
                _columnsSkmAdData.put("impression_num", new TableInfo.Column("impression_num", "INTEGER", true, 0, "0", 1));
                _columnsSkmAdData.put("video_complete_num", new TableInfo.Column("video_complete_num", "INTEGER", true, 0, "0", 1));
                _columnsSkmAdData.put("click_num", new TableInfo.Column("click_num", "INTEGER", true, 0, "0", 1));
                // None of the tables declares foreign keys, so each expected set is empty and the
                // file must have none either.
                final HashSet _foreignKeysSkmAdData = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesSkmAdData = new HashSet<TableInfo.Index>(2);
                // Index arguments are name, unique flag, columns in order and sort orders; column
                // order counts, so an index on (place_Id, ad_type) would not match.
                _indicesSkmAdData.add(new TableInfo.Index("index_skm_ad_data_ad_type_place_Id", false, Arrays.asList("ad_type", "place_Id"), Arrays.asList("ASC", "ASC")));
                _indicesSkmAdData.add(new TableInfo.Index("index_skm_ad_data_place_Id", false, Arrays.asList("place_Id"), Arrays.asList("ASC")));
                final TableInfo _infoSkmAdData = new TableInfo("skm_ad_data", _columnsSkmAdData, _foreignKeysSkmAdData, _indicesSkmAdData);
                // TableInfo.read gets the live columns, foreign keys and indexes from the open
                // connection; a missing table reads back with no columns and also fails the
                // comparison.
                final TableInfo _existingSkmAdData = TableInfo.read(db, "skm_ad_data");
                // The first mismatching table returns at once and later tables are not checked;
                // Room raises an error carrying this table name, entity class and both dumps for
                // diagnosis.
                if (!_infoSkmAdData.equals(_existingSkmAdData)) {
                    return new RoomOpenDelegate.ValidationResult(false, "skm_ad_data(com.qualavik.room.db.ad.SKMDBAdEntity).\n"
                            + " Expected:\n" + _infoSkmAdData + "\n"
                            + " Found:\n" + _existingSkmAdData);
                }
                final HashMap<String, TableInfo.Column> _columnsSkmSettingData = new HashMap<String, TableInfo.Column>(7);
                _columnsSkmSettingData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSkmSettingData.put("mKey", new TableInfo.Column("mKey", "TEXT", false, 0, null, 1));
                _columnsSkmSettingData.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsSkmSettingData.put("value_bool", new TableInfo.Column("value_bool", "INTEGER", false, 0, null, 1));
                _columnsSkmSettingData.put("value_int", new TableInfo.Column("value_int", "INTEGER", false, 0, null, 1));
                _columnsSkmSettingData.put("value_string", new TableInfo.Column("value_string", "TEXT", false, 0, null, 1));
                _columnsSkmSettingData.put("value_double", new TableInfo.Column("value_double", "REAL", false, 0, null, 1));
                final HashSet _foreignKeysSkmSettingData = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesSkmSettingData = new HashSet<TableInfo.Index>(1);
                // The unique flag here must match CREATE UNIQUE INDEX; a plain index with the same
                // name would fail validation.
                _indicesSkmSettingData.add(new TableInfo.Index("index_skm_setting_data_mKey", true, Arrays.asList("mKey"), Arrays.asList("ASC")));
                final TableInfo _infoSkmSettingData = new TableInfo("skm_setting_data", _columnsSkmSettingData, _foreignKeysSkmSettingData, _indicesSkmSettingData);
                final TableInfo _existingSkmSettingData = TableInfo.read(db, "skm_setting_data");
                if (!_infoSkmSettingData.equals(_existingSkmSettingData)) {
                    return new RoomOpenDelegate.ValidationResult(false, "skm_setting_data(com.qualavik.room.db.common.SKMDBSettingEntity).\n"
                            + " Expected:\n" + _infoSkmSettingData + "\n"
                            + " Found:\n" + _existingSkmSettingData);
                }
                // Upgraded files get this table from MIGRATION_1_2 in the base class, so that
                // statement must yield exactly these four columns and the order_id index.
                final HashMap<String, TableInfo.Column> _columnsSkmPayData = new HashMap<String, TableInfo.Column>(4);
                _columnsSkmPayData.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                _columnsSkmPayData.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, 1));
                _columnsSkmPayData.put("pay_id", new TableInfo.Column("pay_id", "TEXT", false, 0, null, 1));
                _columnsSkmPayData.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysSkmPayData = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesSkmPayData = new HashSet<TableInfo.Index>(1);
                _indicesSkmPayData.add(new TableInfo.Index("index_skm_pay_data_order_id", false, Arrays.asList("order_id"), Arrays.asList("ASC")));
                final TableInfo _infoSkmPayData = new TableInfo("skm_pay_data", _columnsSkmPayData, _foreignKeysSkmPayData, _indicesSkmPayData);
                final TableInfo _existingSkmPayData = TableInfo.read(db, "skm_pay_data");
                if (!_infoSkmPayData.equals(_existingSkmPayData)) {
                    return new RoomOpenDelegate.ValidationResult(false, "skm_pay_data(com.qualavik.room.db.pay.SKMDBPayEntity).\n"
                            + " Expected:\n" + _infoSkmPayData + "\n"
                            + " Found:\n" + _existingSkmPayData);
                }
                // Reached only when all three tables match their expected layout.
                return new RoomOpenDelegate.ValidationResult(true, null);
            }
        };
        return _openCallback;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views; only the three table names passed here can
        // be observed, so a new entity table must be added to this list.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "skm_ad_data", "skm_setting_data","skm_pay_data");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation needs, so Room can
        // check that every required converter instance was supplied through the builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(SKMAdDao.class, SKMAdDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SKMPayDao.class, SKMPayDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SKMSettingDao.class, SKMSettingDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        // There are no auto-migrations, so every upgrade step must come from a Migration object
        // registered on the builder.
        final HashSet _autoMigrationSpecsSet = new HashSet();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List getAutoMigrations(final Map autoMigrationSpecs) {
        // Returns an empty list to match the empty spec set above.
        final List _autoMigrations = new ArrayList();
        return _autoMigrations;
    }

    @Override
    public SKMAdDao adDao() {
        // Fast path reads the volatile field without locking; the slow path locks on the database
        // object, shared by all three getters, and checks again so racing threads still create
        // only one instance.
        if (adDao != null) {
            return adDao;
        } else {
            synchronized(this) {
                if(adDao == null) {
                    adDao = new SKMAdDao_Impl(this);
                }
                return adDao;
            }
        }
    }

    @Override
    public SKMSettingDao settingDao() {
        if (settingDao != null) {
            return settingDao;
        } else {
            // Same double-checked creation as adDao(), using the same monitor.
            synchronized(this) {
                if(settingDao == null) {
                    settingDao = new SKMSettingDao_Impl(this);
                }
                return settingDao;
            }
        }
    }

    @Override
    public SKMPayDao payDao() {
        if (payDao != null) {
            return payDao;
        } else {
            // Same double-checked creation as adDao(), using the same monitor.
            synchronized(this) {
                if(payDao == null) {
                    payDao = new SKMPayDao_Impl(this);
                }
                return payDao;
            }
        }
    }
}
