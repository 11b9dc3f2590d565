/*
 * Opens the SQLite database "ping" at schema version 2, creating speed_test_result on first use
 * and adding its type column when upgrading a version-1 database.
 */
package com.albevo.xspeed.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ping";
    private static final int VERSION = 2;


    public MyDBOpenHelper(Context context) {


        super(context, DATABASE_NAME, null, VERSION);
    }

    //第一次创建DB调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table speed_test_result(id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, test_date datetime, " +
                "download varchar(20), upload varchar(20), ping varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 lacks the type column; onCreate already includes it, so re-adding it to a
        // newer database would fail as a duplicate column.
        if (oldVersion == 1)
            db.execSQL("alter table speed_test_result add type INTEGER");
    }

}
