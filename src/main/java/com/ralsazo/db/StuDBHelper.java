/*
 * Opens the app's SQLite database. The first time the database is created, it builds the schema
 * and seed data by running the bundled stu.sql asset one statement at a time. DB_VERSION is 1 and
 * onUpgrade is empty, so raising the version changes no existing tables.
 */
package com.ralsazo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * 应用数据库：建表并填入地区、分类，脚本见 assets/stu.sql
 */
public class StuDBHelper extends BaseDBHelper {

	private static final String DB_NAME = "stu.db";
	private static final int DB_VERSION = 1;
	private Context context;

	public StuDBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String script;
		try {
			InputStream in = context.getAssets().open("stu.sql");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			script = out.toString("UTF-8");
		} catch (IOException e) {
			// A missing or unreadable asset throws before any SQL runs. Creation then fails
			// instead of leaving a database with no tables.
			throw new IllegalStateException("stu.sql", e);
		}
		// 一条语句以分号结束，脚本中不含其他分号
		for (String sql : script.replaceAll("--[^\n]*", "").split(";")) {
			// Comments starting with -- are stripped up to the end of the line before splitting,
			// so a semicolon inside such a comment does not cut a statement. Blank pieces, such as
			// the text after the last semicolon, are skipped.
			if (sql.trim().length() > 0)
				db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
