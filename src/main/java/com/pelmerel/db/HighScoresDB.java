/*
 * Wraps a SQLite table of high scores keyed by slot order, with score and name columns. open
 * creates the helper and a writable handle once; addScore, deleteRecord and fetchAll use mDb
 * directly and need open first, while removeAll opens itself. fetchAll returns rows sorted by
 * order with columns order, score, name, which HighScores reads by position.
 */
package com.pelmerel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HighScoresDB {
	public static final String KEY_SCORE = "score";
	public static final String KEY_NAME = "name";
	public static final String KEY_ORDER = "theorder";
	private static final String DATABASE_NAME = "data1";
	private static final String DATABASE_TABLE = "highScores";

	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_CREATE = "create table IF NOT EXISTS "
			+ DATABASE_TABLE + " (theorder integer primary key, "
			+ "score integer not null, name text not null);";

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		/**
		 * Any version change drops the table and recreates it empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("HighScoreDB", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
			onCreate(db);
		}
	}

	public HighScoresDB(Context ctx) {
		this.mCtx = ctx;
	}

	public void open()  {
		if(mDb==null){
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		}
	}


	public void close() {
		mDbHelper.close();
		mDb = null;
	}

	/**
	 * order is the primary key, so inserting a slot that already has a row fails and returns -1.
	 */
	public long addScore(String name, int score,int order) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_ORDER, order);
		initialValues.put(KEY_SCORE, score);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Returns true only when a row with that order existed and was deleted.
	 */
	public boolean deleteRecord(long orderId) {

		return mDb.delete(DATABASE_TABLE, KEY_ORDER + "=" + orderId, null) > 0;
	}
	public void removeAll(){
		open();
		mDb.execSQL("delete from "+DATABASE_TABLE);
		
	}
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor fetchAll() {

		return mDb.query(DATABASE_TABLE, new String[] { KEY_ORDER, KEY_SCORE,
				KEY_NAME }, null, null, null, null, KEY_ORDER);

	}

}
