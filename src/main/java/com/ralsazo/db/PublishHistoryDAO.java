/*
 * Keeps a local copy of the part-time jobs and second-hand items a user has published. Each row
 * holds one entity encoded as JSON, keyed by the entity's own id, with the owner id and the
 * publish time in milliseconds. The public methods build arguments for three private helpers. Each
 * helper opens the database, runs one statement or one transaction, and passes the database to
 * BaseDBHelper.free. Paged reads sort newest first and break ties by id, so rows keep a fixed
 * order across pages.
 */
package com.ralsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.ralsazo.entity.AppPartTime;
import com.ralsazo.entity.AppSecondHand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 用户发布的兼职、二手商品，表 history_part / history_second(id, u_id, publish_time, json)
 */
public class PublishHistoryDAO {

	private static final String PART = "history_part";
	private static final String SECOND = "history_second";
	private StuDBHelper DBHelper;

	public PublishHistoryDAO(Context context) {
		DBHelper = new StuDBHelper(context, null);
	}

	public void insertPart(int uId, AppPartTime part) {
		insertPart(uId, Collections.singletonList(part));
	}

	/**
	 * @return 存入的条数
	 */
	public int insertPart(int uId, List<AppPartTime> list) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (AppPartTime part : list)
			rows.add(new Object[] { part.getPartTimeId(), part.getPublishTime(), part });
		return insert(PART, uId, rows);
	}

	public void insertSecond(int uId, AppSecondHand second) {
		insertSecond(uId, Collections.singletonList(second));
	}

	public int insertSecond(int uId, List<AppSecondHand> list) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (AppSecondHand second : list)
			rows.add(new Object[] { second.getSecondHandId(), second.getPublishTime(), second });
		return insert(SECOND, uId, rows);
	}

	/**
	 * 第 page 页（从 1 起），新发布的在前
	 */
	public List<AppPartTime> queryPart(int uId, int page, int pageSize) {
		// Pages start at 1. For example, page 3 with pageSize 10 binds limit 10 offset 20, which
		// gives rows 21 to 30 in the sorted order. The limit and offset are bound as string
		// arguments, like u_id.
		return query(PART, AppPartTime.class, "u_id=? order by publish_time desc, id desc limit ? offset ?",
				String.valueOf(uId), String.valueOf(pageSize), String.valueOf((page - 1) * pageSize));
	}

	public List<AppSecondHand> querySecond(int uId, int page, int pageSize) {
		return query(SECOND, AppSecondHand.class, "u_id=? order by publish_time desc, id desc limit ? offset ?",
				String.valueOf(uId), String.valueOf(pageSize), String.valueOf((page - 1) * pageSize));
	}

	/**
	 * 改写一条兼职，保留其用户与发布时间
	 */
	public boolean updatePart(AppPartTime part) {
		// Only the json column is rewritten, so u_id and publish_time stay as they were. Returns
		// false when no row has the entity's id, and nothing is inserted in that case.
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("json", JSON.toJSONString(part));
		int count = db.update(PART, values, "id=?", new String[] { String.valueOf(part.getPartTimeId()) });
		BaseDBHelper.free(db);
		return count > 0;
	}

	public boolean deletePart(int partId) {
		return delete(PART, "id=?", String.valueOf(partId)) > 0;
	}

	public boolean deleteSecond(int secondId) {
		return delete(SECOND, "id=?", String.valueOf(secondId)) > 0;
	}

	/**
	 * A null where clause makes SQLiteDatabase.delete remove every row of the table.
	 */
	public void deletePartAll() {
		delete(PART, null);
	}

	public void deleteSecondAll() {
		delete(SECOND, null);
	}

	// 每行：id、发布时间（空则为现在）、实体
	private int insert(String table, int uId, List<Object[]> rows) {
		int count = 0;
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		// The whole list is written in one transaction. If a row throws, setTransactionSuccessful
		// is skipped and endTransaction rolls back every row written so far.
		db.beginTransaction();
		try {
			for (Object[] row : rows) {
				ContentValues values = new ContentValues();
				values.put("id", (Integer) row[0]);
				values.put("u_id", uId);
				values.put("publish_time", row[1] == null ? System.currentTimeMillis() : ((Date) row[1]).getTime());
				values.put("json", JSON.toJSONString(row[2]));
				// CONFLICT_REPLACE makes an existing id be overwritten, so replaced rows count as
				// stored. A result of -1 means that row failed and is not counted.
				if (db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1)
					count++;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		BaseDBHelper.free(db);
		return count;
	}

	private <T> List<T> query(String table, Class<T> clazz, String where, String... args) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		// The table name is concatenated into the SQL, and the shown callers pass only the PART
		// and SECOND constants. The where text carries the order and paging clauses as well as the
		// filter.
		Cursor cursor = db.rawQuery("select json from " + table + " where " + where, args);
		while (cursor.moveToNext())
			list.add(JSON.parseObject(cursor.getString(0), clazz));
		BaseDBHelper.free(db, cursor);
		return list;
	}

	private int delete(String table, String where, String... args) {
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		int count = db.delete(table, where, args);
		BaseDBHelper.free(db);
		return count;
	}
}
