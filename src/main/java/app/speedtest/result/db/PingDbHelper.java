/*
 * Opens the SQLite database behind the result store and creates its one results table. When a
 * schema version 1 database is upgraded, it adds the type column.
 */
package app.speedtest.result.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PingDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ping";


	public static final String TABLE_NAME = "speed_test_result";

	private static final int VERSION = 2;


	public PingDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id autoincrements, so inserts leave it out; the date and the speed values are stored as
		// text-typed columns.
		db.execSQL("create table " + TABLE_NAME
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
				+ "test_date datetime, download varchar(20), "
				+ "upload varchar(20), ping varchar(20))");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a version 1 database gets the type column added; any other older version passes
		// through unchanged.
		if (oldVersion == 1) {
			db.execSQL("alter table " + TABLE_NAME + " add type INTEGER");
		}
	}
}
