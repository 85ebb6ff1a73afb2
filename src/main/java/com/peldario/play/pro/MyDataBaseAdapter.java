/*
 * Wraps one SQLite table in tv_play_time.db whose rows hold a name, a current time and a duration,
 * keyed by _id. open must run before any other method, since it creates the helper and the
 * writable database, and close releases them. The delete and update methods report success as
 * "more than zero rows affected".
 */
package com.peldario.play.pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDataBaseAdapter {
	private final static String TAG = "MyDataBaseAdapter";
	private static final String DB_NAME = "tv_play_time.db";
	private static final String DB_TABLE = "table1";
	public static final String KEY_ID = "_id";
	public static final String KEY_TV_NAME = "name";
	public static final String KEY_CUR_TIME = "curtime";
	public static final String KEY_DURATION = "duration";
	private static final int DB_VERSION = 1;
	/**
	 * Both time columns are declared with a type name containing "INT", so SQLite gives them
	 * integer affinity.
	 */
	private static final String DB_CREATE = "CREATE TABLE table1 (_id INTEGER PRIMARY KEY,name TEXT,curtime INTERGER,duration INTERGER)";
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private DatabaseHelper mDatabaseHelper = null;

	public MyDataBaseAdapter(Context ctx) {
		mContext = ctx;
	}

	/**
	 * The first call creates the file and table through DatabaseHelper.onCreate.
	 */
	public void open() throws SQLException {
		mDatabaseHelper = new DatabaseHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * Requires open first, since mDatabaseHelper is only set there.
	 */
	public void close() {
		mDatabaseHelper.close();
	}

	public long insertData(String name, int curTime, int duration) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TV_NAME, name);
		initialValues.put(KEY_CUR_TIME, curTime);
		initialValues.put(KEY_DURATION, duration);
		// Returns the new row id, or -1 if the insert fails.
		return mSQLiteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}

	public boolean deleteData(long rowId) {
		return mSQLiteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	public boolean deleteAllData() {
		return mSQLiteDatabase.delete(DB_TABLE, null, null) > 0;
	}

	/**
	 * Column indexes are 0 for _id, 1 for name, 2 for curtime and 3 for duration; no ordering is
	 * requested.
	 */
	public Cursor fetchAllData() {
		return mSQLiteDatabase.query(DB_TABLE, new String[] { KEY_ID,
				KEY_TV_NAME, KEY_CUR_TIME, KEY_DURATION }, null, null, null,
				null, null);
	}

	/**
	 * A distinct query on the id, with the cursor moved to the first row; the cursor is empty when
	 * no row matches.
	 */
	public Cursor fetchData(long rowId) throws SQLException {
		Cursor mCursor = mSQLiteDatabase.query(true, DB_TABLE, new String[] {
				KEY_ID, KEY_TV_NAME, KEY_CUR_TIME, KEY_DURATION }, KEY_ID + "="
				+ rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Overwrites all three value columns and returns false when no row has that id.
	 */
	public boolean updateData(long rowId, String name, int curTime, int duration) {
		ContentValues args = new ContentValues();
		args.put(KEY_TV_NAME, name);
		args.put(KEY_CUR_TIME, curTime);
		args.put(KEY_DURATION, duration);

		return mSQLiteDatabase
				.update(DB_TABLE, args, KEY_ID + "=" + rowId, null) > 0;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE);
		}

		/**
		 * Any version change drops the table and recreates it, so saved play times are lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int nOldVersion, int nNewVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}
};
