/*
 * Implements PingEntityDataBase for schema version 3, with speed_test_result as its only table.
 * createOpenHelper builds a RoomOpenHelper delegate that creates the tables on a fresh install and
 * drops them on a destructive migration. Before a migration it removes FTS content-sync triggers,
 * and it checks the table on disk against the expected columns. The configuration's factory then
 * builds the SQLite helper around that callback. The DAO is created lazily and cached in a
 * volatile field, and clearAllTables empties the table and then compacts the file.
 */
package com.albevo.xspeed.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.database.Cursor;

import com.app.speedtest.data.dao.SpeedTestDao;
import com.app.speedtest.data.dao.SpeedTestDao_Impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PingEntityDataBase_Impl extends PingEntityDataBase {
    /**
     * Read without a lock on the fast path of getPingDao, so it must stay volatile for the
     * double-checked creation to publish a fully built DAO.
     */
    public volatile SpeedTestDao _pingDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version, 3, is the schema version these tables describe; older files
        // reach it through the registered migrations instead of createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // A fresh install gets the full version 3 shape here, including the four columns
                // that MIGRATION_2_3 adds to older files.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `speed_test_result` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `test_date` TEXT, `download` TEXT, `upload` TEXT, `ping` TEXT, `intranet_ip` TEXT, `network_ip` TEXT, `download_bytes` INTEGER NOT NULL, `upload_bytes` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here is the same one passed as the first hash when the
                // RoomOpenHelper is built, so a later open can match the file to this schema.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '20f50cf43e6c42f8c63d7502afcc1c69')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // After the table is dropped, each registered callback is told of the destructive
                // migration.
                _db.execSQL("DROP TABLE IF EXISTS `speed_test_result`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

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
                // Attaches the open database and starts change tracking before the callbacks run.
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
                final List<String> _triggers = new ArrayList<String>();
                // Trigger names are collected first and dropped only after the cursor is closed,
                // so sqlite_master is not changed while it is still being read.
                final Cursor _cursor = _db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (_cursor.moveToNext()) {
                        _triggers.add(_cursor.getString(0));
                    }
                } finally {
                    _cursor.close();
                }
                // drop the FTS content sync triggers before migrating
                for (String _trigger : _triggers) {
                    // Only triggers with this prefix are dropped and all others are kept; if none
                    // match, the migration starts with nothing removed.
                    if (_trigger.startsWith("room_fts_content_sync_")) {
                        _db.execSQL("DROP TRIGGER IF EXISTS " + _trigger);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column takes the name, type, NOT NULL flag, primary-key position and
                // default: id is the only key column (position 1), and the others have position 0.
                final HashMap<String, TableInfo.Column> _columnsSpeedTestResult = new HashMap<String, TableInfo.Column>(10);
                _columnsSpeedTestResult.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTestResult.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTestResult.put("test_date", new TableInfo.Column("test_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTestResult.put("download", new TableInfo.Column("download", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTestResult.put("upload", new TableInfo.Column("upload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTestResult.put("ping", new TableInfo.Column("ping", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTestResult.put("intranet_ip", new TableInfo.Column("intranet_ip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTestResult.put("network_ip", new TableInfo.Column("network_ip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTestResult.put("download_bytes", new TableInfo.Column("download_bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTestResult.put("upload_bytes", new TableInfo.Column("upload_bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSpeedTestResult = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSpeedTestResult = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSpeedTestResult = new TableInfo("speed_test_result", _columnsSpeedTestResult, _foreignKeysSpeedTestResult, _indicesSpeedTestResult);
                final TableInfo _existingSpeedTestResult = TableInfo.read(_db, "speed_test_result");
                // Any difference in columns, types, nullability or keys from the table read off
                // disk gives a failed result whose message shows both the expected and the found
                // shapes.
                if (! _infoSpeedTestResult.equals(_existingSpeedTestResult)) {
                    return new RoomOpenHelper.ValidationResult(false, "speed_test_result(com.albevo.xspeed.data.PingEntity).\n"
                            + " Expected:\n" + _infoSpeedTestResult + "\n"
                            + " Found:\n" + _existingSpeedTestResult);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "20f50cf43e6c42f8c63d7502afcc1c69", "5b9c58b271f32f7f0c80df83c78a839e");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // Whichever SupportSQLiteOpenHelper factory the configuration carries opens the file and
        // invokes the callback above.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Deleting and vacuuming block, so a call from the main thread is rejected before any work
        // is done.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `speed_test_result`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs after the transaction ends so that the write-ahead log is copied
            // into the main file; VACUUM is skipped while an outer transaction is still open
            // because SQLite does not allow it inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only speed_test_result is observed for changes; there are no shadow tables or views to
        // map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "speed_test_result");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The DAO needs no type converters, so its entry is an empty list.
        _typeConvertersMap.put(SpeedTestDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public SpeedTestDao getPingDao() {
        // The fast path returns the cached DAO without locking, and the second null check inside
        // the lock stops two threads from each creating one.
        if (_pingDao != null) {
            return _pingDao;
        } else {
            synchronized(this) {
                if(_pingDao == null) {
                    _pingDao = new SpeedTestDao_Impl(this);
                }
                return _pingDao;
            }
        }
    }
}
