/*
 * Stores speed test results as rows of the speed_test_result table through MyDBOpenHelper. Each
 * method opens its own database handle and closes it in a finally block, so no connection is held
 * between calls. Failures are logged and turned into a false return or an empty list instead of
 * being thrown. query rebuilds each row into a PingEntity through parsePingEntity.
 */
package com.albevo.xspeed.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.albevo.xspeed.data.PingEntity;
import com.albevo.xspeed.data.db.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PingEntityDaoImpl implements PingEntityDao {
    /**
     * Created once per DAO; each call asks it for a fresh readable or writable database.
     */
    private MyDBOpenHelper myDBOpenHelper;
    /**
     * Index order matters: insert and parsePingEntity address columns by position, with 0 the row id.
     */
    private final static String[] PING_COLUMNS = {
            "id", "type", "test_date", "download","upload","ping"
    };
    private final static String TABLE_NAME = "speed_test_result";
    private static final String TAG = "PingEntityDaoImpl";

    public PingEntityDaoImpl(Context context) {
        myDBOpenHelper = new MyDBOpenHelper(context);
    }

    @Override
    public boolean insert(PingEntity pingEntity) {
        ContentValues contentValues = new ContentValues();
        // Only columns 1 to 5 are set here; the id column is left out and is read back later by
        // query.
        contentValues.put(PING_COLUMNS[1], pingEntity.getNetworkType());
        contentValues.put(PING_COLUMNS[2], pingEntity.getTestDate());
        contentValues.put(PING_COLUMNS[3], pingEntity.getDownload());
        contentValues.put(PING_COLUMNS[4], pingEntity.getUpload());
        contentValues.put(PING_COLUMNS[5], pingEntity.getPing());

        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = myDBOpenHelper.getWritableDatabase();
            // A rejected row makes insert return -1, which reports false.
            return sqLiteDatabase.insert(TABLE_NAME, null, contentValues) != -1;
        } catch (Exception e) {
            Log.e(TAG, "insert: ", e);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        // Reached only when opening or inserting threw; the exception has already been logged.
        return false;
    }

    @Override
    public boolean delete(PingEntity pingEntity) {
        SQLiteDatabase sqLiteDatabase=null;
        try {
            sqLiteDatabase = myDBOpenHelper.getWritableDatabase();
            // The id is passed as a bound argument; an id that matches no row deletes nothing, yet
            // the method still returns true.
            sqLiteDatabase.delete(TABLE_NAME, "id = ?", new String[]{pingEntity.getId()+""});
            return true;
        } catch (Exception e) {
            Log.e(TAG, "delete: ", e);
        }finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return false;
    }

    @Override
    public boolean deleteAll() {
        SQLiteDatabase sqLiteDatabase=null;
        try {
            sqLiteDatabase = myDBOpenHelper.getWritableDatabase();
            // A null where clause removes every row of the table.
            sqLiteDatabase.delete(TABLE_NAME, null, null);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deleteAll: ", e);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return false;
    }

    @Override
    public List<PingEntity> query() {
        List<PingEntity> entities = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = myDBOpenHelper.getReadableDatabase();
            // Ordering by "id desc" returns the highest id first, so ids 3, 7 and 5 come back as
            // 7, 5, 3.
            cursor = sqLiteDatabase.query(TABLE_NAME,
                    PING_COLUMNS,
                    null,
                    null,
                    null, null,
                    "id desc");
            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext visits each row once; an
                // empty result leaves the list empty.
                while (cursor.moveToNext()) {
                    entities.add(parsePingEntity(cursor));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "query: ", e);
        } finally {
            // The cursor is closed before its database, and both are null-checked because either
            // open step may have thrown.
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        // After an exception this holds only the rows parsed before it.
        return entities;
    }

    /**
     * Builds one PingEntity from the cursor's current row, so query must position the cursor with
     * moveToNext first; fields outside PING_COLUMNS keep their Java defaults.
     */
    private PingEntity parsePingEntity(Cursor cursor) {
        PingEntity pingEntity = new PingEntity();
        pingEntity.setId(cursor.getInt(cursor.getColumnIndex(PING_COLUMNS[0])));
        pingEntity.setNetworkType(cursor.getInt(cursor.getColumnIndex(PING_COLUMNS[1])));
        pingEntity.setTestDate(cursor.getString(cursor.getColumnIndex(PING_COLUMNS[2])));
        pingEntity.setDownload(cursor.getString(cursor.getColumnIndex(PING_COLUMNS[3])));
        pingEntity.setUpload(cursor.getString(cursor.getColumnIndex(PING_COLUMNS[4])));
        pingEntity.setPing(cursor.getString(cursor.getColumnIndex(PING_COLUMNS[5])));
        return pingEntity;
    }
}
