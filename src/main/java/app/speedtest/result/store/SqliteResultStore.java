/*
 * Persists SpeedTestResult rows in the PingDbHelper table and reads them back newest first. Each
 * public operation opens its own database handle, runs one statement and closes the handle in
 * finally. Failures come back as false instead of an exception; for queryAll they come back as a
 * possibly partial list. COLUMNS fixes the column order: index 0 is the id, which insert skips
 * because the table assigns it.
 */
package app.speedtest.result.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.speedtest.result.SpeedTestResult;
import app.speedtest.result.db.PingDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of result store based on Sqlite
 */
public class SqliteResultStore implements ResultStore {
    public PingDbHelper dbHelper;

    /**
     * insert and readRow address columns by index into this array, so reordering it would move
     * fields into the wrong columns.
     */
    public static final String[] COLUMNS = { "id", "type", "test_date", "download", "upload", "ping" };

    public SqliteResultStore(Context context) {
        dbHelper = new PingDbHelper(context);
    }


    public boolean delete(SpeedTestResult result) {
        SQLiteDatabase db = null;
        boolean success = false;
        try {
            db = dbHelper.getWritableDatabase();
            // Matches on id alone; the affected-row count is ignored, so an id with no matching
            // row still returns true.
            db.delete(PingDbHelper.TABLE_NAME, "id = ?", new String[]{result.id + ""});
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return success;
    }


    /**
     * Returns false when the insert throws or the database rejects the row (row id -1).
     */
    public boolean insert(SpeedTestResult result) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[1], result.networkType);
        values.put(COLUMNS[2], result.testDate);
        values.put(COLUMNS[3], result.download);
        values.put(COLUMNS[4], result.upload);
        values.put(COLUMNS[5], result.ping);
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            success = db.insert(PingDbHelper.TABLE_NAME, null, values) != -1;
        } catch (Exception e) {
            success = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return success;
    }

    public boolean clearAll() {
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null where clause removes every row in the table.
            db.delete(PingDbHelper.TABLE_NAME, null, null);
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return success;
    }

    /**
     * Looks each column up by name, so the cursor must include all six COLUMNS; the data-used
     * fields are left unset.
     */
    public final SpeedTestResult readRow(Cursor cursor) {
        SpeedTestResult result = new SpeedTestResult();
        result.id = cursor.getInt(cursor.getColumnIndex(COLUMNS[0]));
        result.networkType = cursor.getInt(cursor.getColumnIndex(COLUMNS[1]));
        result.testDate = cursor.getString(cursor.getColumnIndex(COLUMNS[2]));
        result.download = cursor.getString(cursor.getColumnIndex(COLUMNS[3]));
        result.upload = cursor.getString(cursor.getColumnIndex(COLUMNS[4]));
        result.ping = cursor.getString(cursor.getColumnIndex(COLUMNS[5]));

        return result;
    }

    public List<SpeedTestResult> queryAll() {
        List<SpeedTestResult> results = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Ordering by id desc puts the latest insert first; for example, ids 1, 2, 3 come back
            // as 3, 2, 1.
            cursor = db.query(PingDbHelper.TABLE_NAME, COLUMNS, null, null, null, null, "id desc");
            // An empty table skips the loop and yields an empty list rather than null.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    results.add(readRow(cursor));
                }
            }
        } catch (Exception e) {
            // results collected so far are returned
        } finally {
            // The cursor is closed before the database it came from.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return results;
    }
}
