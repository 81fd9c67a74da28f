/*
 * Wraps a SQLiteOpenHelper whose file name and table name both come from the one constructor
 * argument, so two instances built with the same name work on the same file. Each of get, save and
 * remove opens the database, runs one statement and closes it again, so no connection stays open
 * between calls and every call pays for an open.
 */
package com.aldelin.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One key/value table, in a database file of its own named after it, created on first use.
 */
public class DatabaseTable {
	private final String table;
	private final SQLiteOpenHelper helper;

	public DatabaseTable(Context context, final String table) {
		this.table = table;
		this.helper = new SQLiteOpenHelper(context.getApplicationContext(), table + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + table + " (key TEXT PRIMARY KEY, value TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The text saved under key, or null. */
	public String get(String key) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(table, new String[] {"value"}, "key = ?", new String[] {key}, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
			db.close();
		}
	}

	public void save(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Because key is the primary key, CONFLICT_REPLACE turns a second save of a key into an
		// overwrite: save("a", "1") then save("a", "2") leaves one row whose value is "2".
		db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public void remove(String key) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(table, "key = ?", new String[] {key});
		db.close();
	}
}
