/*
 * Keeps strings in a SQLite table keyed by a tag and a key, so a later call can read back what an
 * earlier one saved. Each read or write opens the database and closes it again.
 */
package com.zalrorix.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据的本地缓存
 */
public class DataDBUtil extends SQLiteOpenHelper {

	private static final String DB_NAME = "data_cache.db";
	private static final String TABLE = "data_cache";

	private DataDBUtil(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static DataDBUtil getInstance(Context context) {
		// Each call makes a new helper, and the application context keeps it from holding an
		// activity.
		return new DataDBUtil(context.getApplicationContext());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key allows one row per tag and key pair.
		db.execSQL("CREATE TABLE " + TABLE
				+ " (tag TEXT, data_key TEXT, content TEXT, PRIMARY KEY (tag, data_key))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 方法说明：保存的数据，没有时返回null
	 */
	public String getList(String TAG, String key) {
		String content = null;
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[] { "content" }, "tag = ? AND data_key = ?",
				new String[] { TAG, key }, null, null, null);
		if (cursor.moveToFirst()) {
			content = cursor.getString(0);
		}
		cursor.close();
		// Closes the helper's database, so every call reopens it.
		close();
		return content;
	}

	public void saveList(String TAG, String key, String content) {
		ContentValues values = new ContentValues();
		values.put("tag", TAG);
		values.put("data_key", key);
		values.put("content", content);
		// A row with the same tag and key is replaced, so saving twice keeps the newer content.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}
}
