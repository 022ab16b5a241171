/*
 * Stores a GamePersistence snapshot in SQLite as integer id/value rows and rebuilds it on load.
 * save calls open, clears the table, then writes 67 rows with fixed ids: 1–10 for stickFoodType,
 * 11–58 for foodType, and 59–67 for the nine single fields. get reads rows ordered by id and
 * routes each value back by the same id ranges. insert uses mDb directly, so open must have run
 * first; save, get and removeAll call it themselves.
 */
package com.pelmerel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GamePersistenceDB {
	public static final String KEY_ID = "id";
	public static final String KEY_VALUE = "value";
	private static final String DATABASE_NAME = "game";
	private static final String TABLE_NAME = "gameData";

	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_CREATE = "create table IF NOT EXISTS "
			+ TABLE_NAME + " (id integer primary key, value integer not null);";

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * On a version change the table is dropped and recreated, so any saved game is lost.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("HighScoreDB", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
			onCreate(db);
		}
	}

	public GamePersistenceDB(Context ctx) {
		this.mCtx = ctx;
	}

	public void open()  {
		// Opening happens once; later calls reuse the same writable handle until close().
		if(mDb==null){
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		}
	}


	/**
	 * mDb is cleared here, so open() after close() reopens the helper.
	 */
	public void close() {
		mDbHelper.close();
		mDb = null;
	}

	public void removeAll(){
		open();
		mDb.execSQL("delete from "+TABLE_NAME);
		
	}
	
	/**
	 * Requires an open database; id is the primary key, so a second row with the same id is
	 * rejected and SQLite insert returns -1.
	 */
	public long insert(int id,int value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(KEY_VALUE, value);
		return mDb.insert(TABLE_NAME, null, initialValues);
	}



	/**
	 * Array indices map to ids by fixed offsets, e.g. foodType[47] becomes id 47+11 = 58; the
	 * table is wiped first so no stale row or duplicate id remains.
	 */
	public void save(GamePersistence gp) {
		open();
		removeAll();
		for (int i = 0; i < 10; i++) {
			insert(i+1, gp.stickFoodType[i]);
		}
		for (int i = 0; i < 48; i++) {
			insert(i+11, gp.foodType[i]);			
		}
		insert(59, gp.foodTypeNum);	
		insert(60,gp.stickY);
		insert(61,gp.stickCurrentNum);
		insert(62,gp.stickMaxNum);
		insert(63,gp.item1CoolDown);
		insert(64,gp.item2CoolDown);
		insert(65,gp.item3CoolDown);
		insert(66,gp.score);
		insert(67,gp.level);
		
	}



	/**
	 * Rows with ids outside 1–67 are skipped; if the table is empty the returned object keeps
	 * level -1, so hasValues() is false.
	 */
	public GamePersistence get() {
		open();
		Cursor cursor=mDb.query(TABLE_NAME, new String[] { KEY_ID, KEY_VALUE },
				null, null, null, null, KEY_ID);
		GamePersistence gp=new GamePersistence();
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			int value = cursor.getInt(1);
			if(id>=1&&id<=10){
				int index=id-1;
				gp.stickFoodType[index]=value;
			}else if(id>=11&&id<=58){
				int index=id-11;
			gp.foodType[index]=value;
			}else if(id>=59&&id<=67){
				switch(id){
				case 59:
					gp.foodTypeNum=value;
					break;
				case 60:
					gp.stickY=value;
					break;
				case 61:
					gp.stickCurrentNum=value;
					break;
				case 62:
					gp.stickMaxNum=value;
					break;
				case 63:
					gp.item1CoolDown=value;
					break;
				case 64:
					gp.item2CoolDown=value;
					break;
				case 65:
					gp.item3CoolDown=value;
					break;
				case 66:
					gp.score=value;
					break;
				case 67:
					gp.level=value;
					break;
				}
			}
		}
		cursor.close();
		return gp;
	}
}
