/*
 * Keeps a local SQLite database with two tables: one of searched airports, whose airport code is
 * unique, and one of login username and password pairs. The constructor opens a writable
 * connection into the shared db field. Each method reopens it with getWritableDatabase before use,
 * because the write methods close it when they finish. Raising DATABASE_VERSION triggers
 * onUpgrade, which drops and recreates both tables, losing every stored row.
 */
package com.raldavex.sutitravel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AirportsPreviousSearch extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "AIPORTS";	// Database Name
	private static final int DATABASE_VERSION = 4;			// Database Version

	private static final String Z_ID = "_ID";
	private static final String Z_TYPE = "ZAIRPORTTYPE";
	private static final String Z_CODE = "ZAIRPORTCODE";
	private static final String Z_NAME = "ZAIRPORTNAME";
	private static final String Z_CITYNAME = "ZCITYNAME";
	private static final String Z_COUNTRYCODE = "ZCOUNTRYCODE";
	private static final String Z_COUNTRYNAME = "ZCOUNTRYNAME";

	private static final String L_ID = "LOGINID";
	private static final String L_USERNAME = "LOGINUSERNAME";
	private static final String L_PWD = "LOGINPWD";

	private static final String TABLE_AIPORTS = "aiportsTable";
	private static final String TABLE_LOGIN = "loginTable";

	// creating table query
	private static final String CREATE_TABLE_AIRPORTS = "CREATE TABLE "
			+ TABLE_AIPORTS + "(" + Z_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT ," + Z_TYPE
			+ " TEXT ," + Z_CODE + " TEXT UNIQUE,"
			+ Z_NAME + " TEXT," + Z_CITYNAME + " TEXT," + Z_COUNTRYCODE
			+ " TEXT," + Z_COUNTRYNAME + " TEXT)";

	// creating table query
	private static final String CREATE_TABLE_LOGIN = "CREATE TABLE "
			+ TABLE_LOGIN + "(" + L_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT ," + L_USERNAME
			+ " TEXT ," + L_PWD + " TEXT )";

	private Context context;
	SQLiteDatabase db;

	public AirportsPreviousSearch(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// Opening here makes the helper run onCreate on first use, or onUpgrade when the stored
		// version differs.
		db =  this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_AIRPORTS);
		db.execSQL(CREATE_TABLE_LOGIN);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped before onCreate, so an upgrade never keeps old data.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_AIPORTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		onCreate(db);

	}

	// INSERT INTO LOGIN TABLE
	public long insertLoggedUserDetails(String username, String pwd){
		// Returns the new row id, or -1 if the insert fails. Username has no unique constraint, so
		// repeating a name adds another row.
		db =  this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(L_USERNAME, username);
		values.put(L_PWD, pwd);
		long id = db.insert(TABLE_LOGIN, null, values);
		Log.v("login DB", "DB : "+id);
		db.close(); // Closing database connection

		return id;
	}
	
	// UPDATE LOGIN TABLE
	public long updateLoggedUserDetails(String username, String pwd){
		// Update-or-insert keyed on username. It returns the count of updated rows when the name
		// exists, otherwise the new row id. An empty name returns 0 and writes nothing. A null
		// name throws NullPointerException at equalsIgnoreCase.
		db =  this.getWritableDatabase();
		long returnValue = 0;
		ContentValues values = new ContentValues();
		values.put(L_USERNAME, username);
		values.put(L_PWD, pwd);
		if(!username.equalsIgnoreCase("")){
			String query = "SELECT "+L_USERNAME+ " FROM "+ TABLE_LOGIN +" WHERE "+L_USERNAME+" = ?"; 
			Cursor cursor = db.rawQuery(query, new String[] {username});

			if (cursor.moveToFirst()) {
				// Updates every row with this username, so the count exceeds 1 if duplicates were
				// added through insertLoggedUserDetails.
				int update = db.update(TABLE_LOGIN, values, L_USERNAME+" = ? ", new String[] {username});
				returnValue = update;
				db.close(); // Closing database connection
				Log.v("login DB", "DB : "+update);
			}else{
				long id = db.insert(TABLE_LOGIN, null, values);
				Log.v("login DB", "DB : "+id);
				db.close(); // Closing database connection
				returnValue = id;
			}
			cursor.close();
		}
		return returnValue;
	}

	// RETRIVE PASSWORD FOR USERNAME FROM DB
	public String retrievePwdForUserName(String username){
		// Returns null for an empty username or when no row matches. With several matches it
		// returns whichever row the query yields first.
		String pwd = null;
		db =  this.getWritableDatabase();
		Cursor cursor = null;
		if(!username.equalsIgnoreCase("")){
			String query = "SELECT "+L_PWD+ " FROM "+ TABLE_LOGIN +" WHERE "+L_USERNAME+" = ?"; 
			cursor = db.rawQuery(query, new String[] {username});

			if (cursor.moveToFirst()) {
				pwd = cursor.getString(0);
			}
			cursor.close();
		}
		return pwd;
	}

	// INSERT INTO AIRPORTS TABLE
	public long insertSearchedAiports(String type,String code,String name, String cityname, String countrycode,String countryname){
		db =  this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(Z_TYPE, type);
		// Because this column is UNIQUE, inserting an airport code already stored fails and insert
		// returns -1 instead of adding a duplicate.
		values.put(Z_CODE, code);
		values.put(Z_NAME, name);
		values.put(Z_CITYNAME, cityname);
		values.put(Z_COUNTRYCODE, countrycode);
		values.put(Z_COUNTRYNAME, countryname);

		long id = db.insert(TABLE_AIPORTS, null, values);
		Log.v("AIPORTS DB", "DB : "+id);
		db.close(); // Closing database connection

		return id;
	}

	protected Cursor retrievePreviousSearch(){
		db =  this.getWritableDatabase();

		// The cursor reads every column of every stored airport. The connection is left open
		// because the cursor depends on it, and the caller must close the cursor.
		return db.rawQuery("SELECT * FROM " + TABLE_AIPORTS,null);
	}

	protected void deleteDataBase(){
		// Deletes the database file by name. The db field still refers to the old connection
		// afterwards.
		context.deleteDatabase(DATABASE_NAME);
	}
	
	public void closeDB()
    {
        // Skips closing when db was never set or an earlier method already closed it.
        if(db!=null && db.isOpen())
            db.close();
    }

}
