/*
 * Checks the local stores directly on Robolectric's SQLite. It covers TrafficDataBase's saving,
 * lookup, listing and deletion of played reports across two connections, each opened before use
 * and closed after. It also covers the parking helper's parking_station table. Reports are built
 * by model with only an id and content, and list renders each as "id:content" so order and
 * contents are compared in one assertion.
 */
package com.example.citytraffic.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.citytraffic.model.TrafficModel;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrafficDataBaseTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void savesLooksUpListsAndDeletesPlayedReports() {
		// open must come before any query.
		TrafficDataBase db = new TrafficDataBase(mContext);
		db.open();
		assertTrue(db.getAllTraffics().isEmpty());
		db.saveTraffic(model("12", "人民路畅通"));
		db.saveTraffic(model("3", "平江路施工"));
		// Lookup goes by id alone: a model with null content still matches report "3".
		assertTrue(db.isTrafficStored(model("3", null)));
		assertFalse(db.isTrafficStored(model("4", null)));
		// Reports are listed in insertion order.
		assertEquals(List.of("12:人民路畅通", "3:平江路施工"), list(db));

		assertTrue(db.deleteTraffic(model("12", null)));
		// Deletion reports whether a row went, so a second delete of "12" returns false.
		assertFalse(db.deleteTraffic(model("12", null)));
		assertFalse(db.isTrafficStored(model("12", null)));
		assertEquals(List.of("3:平江路施工"), list(db));
		db.close();

		// a second connection sees the same table
		db = new TrafficDataBase(mContext);
		db.open();
		assertEquals(List.of("3:平江路施工"), list(db));
		assertTrue(db.deleteAllTraffics());
		// With the table already empty, deleting all returns false.
		assertFalse(db.deleteAllTraffics());
		assertTrue(db.getAllTraffics().isEmpty());
		db.close();
	}

	@Test
	public void parkingHelperCreatesParkingStation() {
		SQLiteDatabase db = new TrafficParkingDatabaseHelper(mContext).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", "观前街停车场");
		values.put("address", "观前街1号");
		values.put("strlatlon", "31.3125,120.6262");
		assertTrue(db.insert(TrafficParkingDatabaseHelper.PARKING_STATION, null, values) > 0);
		values.remove("strlatlon");
		// Without strlatlon the insert fails and returns -1, so that column is required.
		assertEquals(-1, db.insert(TrafficParkingDatabaseHelper.PARKING_STATION, null, values));
		Cursor c = db.rawQuery("SELECT name, address, strlatlon FROM parking_station", null);
		assertTrue(c.moveToFirst());
		assertEquals("观前街停车场|观前街1号|31.3125,120.6262", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		// Only the first insert was stored.
		assertEquals(1, c.getCount());
		c.close();
		db.close();
	}

	private static TrafficModel model(String id, String content) {
		TrafficModel model = new TrafficModel();
		model.setId(id);
		model.setContent(content);
		return model;
	}

	private static List<String> list(TrafficDataBase db) {
		return db.getAllTraffics().stream().map(t -> t.getId() + ":" + t.getContent()).collect(Collectors.toList());
	}
}
