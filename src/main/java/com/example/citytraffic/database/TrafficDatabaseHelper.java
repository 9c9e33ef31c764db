/*
 * Owns the SQLite schema for traffic.db: a single table with an autoincrement _id and two text
 * columns, tid and tcontent.
 */
package com.example.citytraffic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens traffic.db. onCreate builds the traffic_history table of the reports already played.
 */
public class TrafficDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "traffic.db";
    public static final String TRAFFIC_HISTORY = "traffic_history";
    /**
     * Raising this number makes the next open run onUpgrade.
     */
    public static final int DATABASE_VERSION = 1;
	/**
	 * Because of "if not exists", running this on a database that already has the table does not
	 * fail.
	 */
	private static final String DATABASE_CREATE_TRAFFIC_HISTORY =
			"create table if not exists traffic_history("
					+ "_id integer primary key autoincrement, "
					+ "tid text, "
					+ "tcontent text"
					+ ");";
    public TrafficDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_TRAFFIC_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table with all its rows and rebuilds it empty; no rows are
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TRAFFIC_HISTORY);
        onCreate(db);
    }
}
