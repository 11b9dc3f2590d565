/*
 * Provides one shared Room database file named "ping" and its DAO, built on first use under
 * double-checked locking on the class. Opening a database at version 2 runs MIGRATION_2_3, which
 * rebuilds the speed_test_result table and adds four columns so stored results carry over into the
 * version 3 schema.
 */
package com.albevo.xspeed.data.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;

import com.app.speedtest.data.dao.SpeedTestDao;

public abstract class PingEntityDataBase extends RoomDatabase {
    public static volatile PingEntityDataBase INSTANCE;


    public static PingEntityDataBase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (PingEntityDataBase.class) {
                if (INSTANCE == null) {
                    // The builder gets the application context, so the shared instance holds no
                    // reference to the calling Activity; the volatile field makes the finished
                    // instance visible to threads that skip the lock.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), PingEntityDataBase.class, "ping")
                            .addMigrations(MIGRATION_2_3).build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract SpeedTestDao getPingDao();


    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE speed_test_result RENAME TO old_speed_test_result");
            database.execSQL("CREATE TABLE IF NOT EXISTS speed_test_result (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,type INTEGER  NOT NULL,test_date TEXT,download TEXT,upload TEXT,ping TEXT);");
            // SELECT * copies by column position, so the old table must have exactly these six
            // columns in this order, or the insert fails or puts values in the wrong columns.
            database.execSQL("INSERT INTO speed_test_result SELECT * FROM old_speed_test_result;");
            database.execSQL("DROP TABLE IF EXISTS old_speed_test_result;");

            database.execSQL("ALTER TABLE speed_test_result ADD COLUMN intranet_ip TEXT");
            database.execSQL("ALTER TABLE speed_test_result ADD COLUMN network_ip TEXT");
            // SQLite needs a non-null default when adding a NOT NULL column, so existing rows get
            // 0 here.
            database.execSQL("ALTER TABLE speed_test_result ADD COLUMN download_bytes INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE speed_test_result ADD COLUMN upload_bytes INTEGER NOT NULL DEFAULT 0");

        }
    };
}
