/*
 * Opens the parking.db SQLite database at schema version 1 and creates its parking_station table
 * the first time the file is made. SQLiteOpenHelper calls onCreate for a new file and onUpgrade
 * when DATABASE_VERSION is higher than the version stored in the file. onUpgrade drops
 * parking_station and builds it again, so its rows are lost. The public constants hold table and
 * column names as strings.
 */
package com.example.citytraffic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrafficParkingDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "parking.db";
    public static final String PARKING_STATION = "parking_station";
    public static final String PARKING_NAME = "parking_history";
    public static final String TABLE_LINE = "line_history";
    public static final String TABLE_STATION = "station_history";
	public static final String SWITCH_STATION_NAME = "name";
	public static final String SWITCH_STATION_ADDRESS = "address";
	public static final String SWITCH_STATION_STRLATLON = "strlatlon";
    public static final String TABLE_SWITCH_STATION = "switch_station";
	public static final String SWITCH_ROUTE_STARTPOINT = "startPoint";
	public static final String SWITCH_ROUTE_TARGETPOINT = "targetPoint";
	public static final String SWITCH_ROUTE_START = "start";
	public static final String SWITCH_ROUTE_TARGET = "target";
	public static final String SWITCH_ROUTE_TIME = "time";
	public static final String SWITCH_ROUTE_DETAIL = "detail";
	public static final String SWITCH_ROUTE_STEPS = "steps";
	public static final String SWITCH_ROUTE_CONTENT = "content";
    public static final String TABLE_SWITCH_ROUTE = "switch_route";
	public static final String STATION_NAME = "name";
	public static final String STATION_ROAD = "road";
	public static final String STATION_CANTON = "canton";
	public static final String STATION_SECT = "sect";
	public static final String STATION_DIRECT = "direct";
	public static final String STATION_NOTEGUID = "noteguid";
	public static final String LINE_LNAME = "lname";
	public static final String LINE_GUID = "guid";
	public static final String LINE_LDIRECTION = "ldirection";
    /**
     * Raising this number makes the helper run onUpgrade on an existing file, which empties
     * parking_station.
     */
    public static final int DATABASE_VERSION = 1;
	/**
	 * _id is autoincremented, so each inserted row gets a new key that is not reused after
	 * deletes; name and strlatlon reject null, while address may be null.
	 */
	private static final String DATABASE_CREATE_PARKING_STATION =
			"create table if not exists parking_station("
					+ "_id integer primary key autoincrement, "
					+ "name text not null, "
					+ "address text, "
					+ "strlatlon text not null"
					+ ");";
    public TrafficParkingDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_PARKING_STATION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only parking_station is dropped, and onCreate rebuilds only that table.
        db.execSQL("DROP TABLE IF EXISTS " + PARKING_STATION);
        onCreate(db);
    }
}
