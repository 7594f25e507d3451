/*
 * Keeps a history of flight searches in a local SQLite table and lists it newest first.
 * insertSearchedFlights either refreshes the timestamp of an identical earlier search or adds a
 * new row, so a repeated search moves to the top instead of duplicating. retrievePreviousSearch
 * returns that ordered list. The helper keeps one shared database handle in db;
 * insertSearchedFlights closes it, and each other method reopens it through getWritableDatabase.
 */
package com.raldavex.sutitravel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PreviousFlightSearch extends SQLiteOpenHelper {

	SQLiteDatabase db;
	/**
	 * Raising this number runs onUpgrade on existing installs, which drops the table and every
	 * stored search.
	 */
	private static final int DATABASE_VERSION = 11;
	private static final String DATABASE_NAME = "FLIGHTS";
	private static final String TABLE_FLIGHTS = "flightsTable";
	private Context context;

	private static final String Z_FROMCOUNTRY = "ZFROMCOUNTRY";
	private static final String Z_TOCOUNTRY = "ZTOCOUNTRY";
	private static final String Z_FROMCITY = "ZFROMCITY";
	private static final String Z_TOCITY = "ZTOCITY";
	private static final String Z_DEPTTIME = "ZDEPTTIME";
	private static final String Z_ARRIVALTIME = "ZARRIVALTIME";
	private static final String Z_PASSENGERS = "ZPASSENGERS";
	private static final String Z_CLASSTYPE = "ZCLASSTYPE";
	private static final String Z_TRIPTYPE = "ZTRIPTYPE";
	private static final String Z_DIRECT = "ZDIRECT";
	private static final String Z_DEPTDAY = "ZDEPTDAY";
	private static final String Z_ARRIVALDAY = "ZARRIVALDAY";
	private static final String Z_TIMESTAMP = "ZTIMESTAMP";
	private static final String Z_ID = "_ID";

	/**
	 * ZTIMESTAMP defaults to the current time only when a row omits it; insertSearchedFlights
	 * always sets it to epoch milliseconds.
	 */
	private static final String CREATE_TABLE_FLIGHTS = "CREATE TABLE " + TABLE_FLIGHTS + "("
			+ Z_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," + Z_FROMCOUNTRY + " TEXT ,"
			+ Z_TOCOUNTRY + " TEXT," + Z_FROMCITY + " TEXT ," + Z_TOCITY + " TEXT," + Z_DEPTTIME
			+ " TEXT ," + Z_ARRIVALTIME + " TEXT," + Z_PASSENGERS + " TEXT," + Z_CLASSTYPE
			+ " TEXT," + Z_TRIPTYPE + " TEXT," + Z_DIRECT + " INTEGER, " + Z_DEPTDAY + " TEXT, "
			+ Z_ARRIVALDAY + " TEXT, " + Z_TIMESTAMP
			+ " TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL" + ")";

	public PreviousFlightSearch(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// Opening the database here creates or upgrades the table when the helper is constructed
		// rather than on the first query.
		db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_FLIGHTS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLIGHTS);

		onCreate(db);
	}

	/**
	 * Returns the new row id, 0 when a matching row was refreshed instead, or -1 if the insert
	 * fails. A match requires all eleven fields to be equal and ZDIRECT to be 0; new rows are
	 * always stored with ZDIRECT 0.
	 */
	public long insertSearchedFlights(String fromCountry, String toCountry, String fromCity,
			String toCity, String deptTime, String arrivalTime, String passengers,
			String classType, String trip_type, String deptDay, String arrivalDay) {
		long inserted_id = 0;
		db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Z_FROMCOUNTRY, fromCountry);
		values.put(Z_TOCOUNTRY, toCountry);
		values.put(Z_FROMCITY, fromCity);
		values.put(Z_TOCITY, toCity);
		values.put(Z_DEPTTIME, deptTime);
		values.put(Z_ARRIVALTIME, arrivalTime);
		values.put(Z_PASSENGERS, passengers);
		values.put(Z_CLASSTYPE, classType);
		values.put(Z_TRIPTYPE, trip_type);
		values.put(Z_DEPTDAY, deptDay);
		values.put(Z_ARRIVALDAY, arrivalDay);
		values.put(Z_DIRECT, 0);
		values.put(Z_TIMESTAMP, "" + System.currentTimeMillis());

		// bound values; String.valueOf keeps a null argument matching the text "null"
		String[] selectionArgs = { String.valueOf(fromCity), String.valueOf(toCity),
				String.valueOf(fromCountry), String.valueOf(toCountry), String.valueOf(deptTime),
				String.valueOf(arrivalTime), String.valueOf(classType), String.valueOf(trip_type),
				String.valueOf(passengers), String.valueOf(deptDay), String.valueOf(arrivalDay) };

		String findQuery =
				"SELECT * FROM " + TABLE_FLIGHTS + " WHERE " + Z_FROMCITY + " = ?"
						+ " AND " + Z_TOCITY + " = ?  AND " + Z_FROMCOUNTRY + " = ?"
						+ "  AND " + Z_TOCOUNTRY + " = ?  AND "
						+ Z_DEPTTIME + " = ?  AND " + Z_ARRIVALTIME + " = ?"
						+ "  AND " + Z_CLASSTYPE + " = ?  AND "
						+ Z_TRIPTYPE + " = ?  AND " + Z_PASSENGERS + " = ?"
						+ "  AND " + Z_DIRECT + " = 0  AND " + Z_DEPTDAY + " = ?"
						+ "  AND " + Z_ARRIVALDAY + " = ?";

		// The same bound values fill both the SELECT and the UPDATE, in placeholder order
		// fromCity, toCity, fromCountry, toCountry, deptTime, arrivalTime, classType, trip_type,
		// passengers, deptDay, arrivalDay.
		Cursor cursor = db.rawQuery(findQuery, selectionArgs);
		if (cursor.getCount() > 0) {

			// The new timestamp is written into the statement text as a number; only the match
			// conditions are bound.
			String updateQuery =
					"UPDATE " + TABLE_FLIGHTS + " SET " + Z_TIMESTAMP + " = "
							+ System.currentTimeMillis() + " WHERE " + Z_FROMCITY + " = ?"
							+ " AND " + Z_TOCITY + " = ?  AND " + Z_FROMCOUNTRY
							+ " = ?  AND " + Z_TOCOUNTRY + " = ?"
							+ "  AND " + Z_DEPTTIME + " = ?  AND " + Z_ARRIVALTIME
							+ " = ?  AND " + Z_CLASSTYPE + " = ?"
							+ "  AND " + Z_TRIPTYPE + " = ?  AND " + Z_PASSENGERS
							+ " = ?  AND " + Z_DIRECT + " = 0  AND " + Z_DEPTDAY
							+ " = ?  AND " + Z_ARRIVALDAY + " = ?";
			Cursor update = db.rawQuery(updateQuery, selectionArgs);
			Log.v("PREVIOUS SEARCH",
					"UPDATE " + update.getCount() + System.currentTimeMillis());
			update.close();

		} else {
			inserted_id = db.insert(TABLE_FLIGHTS, null, values);
		}
		// Closed in both branches, after the UPDATE or the insert has run.
		cursor.close();

		Log.v("AIPORTS DB", "DB : " + inserted_id);
		db.close();

		return inserted_id;

	}

	/**
	 * Returns every stored search, most recent timestamp first; the caller owns the cursor and
	 * must close it.
	 */
	public Cursor retrievePreviousSearch() {
		db = this.getWritableDatabase();

		String selectQuery =
				"SELECT * FROM " + TABLE_FLIGHTS + " ORDER BY " + Z_TIMESTAMP + " DESC";

		return db.rawQuery(selectQuery, null);
	}

	/**
	 * Empties the table but keeps its schema and the open database.
	 */
	protected void deleteTableData() {
		db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_FLIGHTS);
	}

	protected void deleteDataBase() {
		// Deletes the whole database file; the next getWritableDatabase call recreates it through
		// onCreate.
		context.deleteDatabase(DATABASE_NAME);

	}

	public void closeDB() {
		// Skips a handle that is already closed or was never opened, e.g. after
		// insertSearchedFlights has closed it.
		if (db != null && db.isOpen())
			db.close();
	}

}
