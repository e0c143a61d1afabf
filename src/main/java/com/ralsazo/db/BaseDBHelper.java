/*
 * SQLiteOpenHelper base whose static free methods close a cursor and then a database, each only
 * when it is non-null and still open, so callers can pass whatever they hold.
 */
package com.ralsazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类基类，free 关闭用完的数据库和光标
 */
public abstract class BaseDBHelper extends SQLiteOpenHelper {

	public BaseDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public static void free(SQLiteDatabase db) {
		if (db != null && db.isOpen())
			db.close();
	}

	public static void free(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		free(db);
	}
}
