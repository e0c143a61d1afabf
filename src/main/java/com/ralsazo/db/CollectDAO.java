/*
 * Local store of a user's saved part-time jobs and second-hand items in one collection table, told
 * apart by type. Public methods map PartCollection and SecondCollection to and from shared private
 * helpers: query returns raw rows of id, name, money, place, time; insert writes one row; delete
 * removes rows by type, user and id. Lists come newest first by rowid, and the replace methods
 * keep that order by inserting the server list in reverse. Each public call opens and closes its
 * own database.
 */
package com.ralsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsazo.model.PartCollection;
import com.ralsazo.model.SecondCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户收藏的兼职、二手商品，表 collection(u_id, type, id, name, money, place, time)，type 0 兼职 1 二手；后收藏的在前
 */
public class CollectDAO {

	/**
	 * Values stored in the type column.
	 */
	private static final int PART = 0, SECOND = 1;

	private StuDBHelper DBHelper;

	public CollectDAO(Context context) {
		DBHelper = new StuDBHelper(context, null);
	}

	/**
	 * 第 page 页（从 1 起）
	 */
	public List<PartCollection> queryPart(int uId, int page, int pageSize) {
		List<PartCollection> list = new ArrayList<PartCollection>();
		for (Object[] row : query(PART, uId, page, pageSize, null))
			list.add(new PartCollection((Integer) row[0], (String) row[1], (String) row[2], (String) row[3], (Date) row[4]));
		return list;
	}

	public List<SecondCollection> querySecond(int uId, int page, int pageSize) {
		List<SecondCollection> list = new ArrayList<SecondCollection>();
		for (Object[] row : query(SECOND, uId, page, pageSize, null))
			list.add(new SecondCollection((Integer) row[0], (String) row[1], (String) row[2], (String) row[3], (Date) row[4]));
		return list;
	}

	/**
	 * @return 没有收藏该兼职时为 null
	 */
	public PartCollection queryPartById(int uId, int partId) {
		// Page 1 of size 1 is passed but ignored, since the by-id path has no limit or offset.
		List<Object[]> rows = query(PART, uId, 1, 1, partId);
		if (rows.isEmpty())
			return null;
		Object[] row = rows.get(0);
		return new PartCollection((Integer) row[0], (String) row[1], (String) row[2], (String) row[3], (Date) row[4]);
	}

	public SecondCollection querySecondById(int uId, int secondId) {
		List<Object[]> rows = query(SECOND, uId, 1, 1, secondId);
		if (rows.isEmpty())
			return null;
		Object[] row = rows.get(0);
		return new SecondCollection((Integer) row[0], (String) row[1], (String) row[2], (String) row[3], (Date) row[4]);
	}

	public boolean insertPart(int uId, PartCollection part) {
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		// On a constraint conflict the old row is replaced instead of failing; false only when
		// insertWithOnConflict returns -1.
		boolean ok = insert(db, PART, uId, part.getId(), part.getName(), part.getPay(), part.getPlace(), part.getTime());
		BaseDBHelper.free(db);
		return ok;
	}

	public boolean insertSecond(int uId, SecondCollection second) {
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		boolean ok = insert(db, SECOND, uId, second.getId(), second.getName(), second.getPrice(), second.getPlace(), second.getTime());
		BaseDBHelper.free(db);
		return ok;
	}

	public boolean deletePart(int uId, int partId) {
		// True only when at least one row matched the type, user and id.
		return delete(PART, uId, partId) > 0;
	}

	public boolean deleteSecond(int uId, int secondId) {
		return delete(SECOND, uId, secondId) > 0;
	}

	/**
	 * 以服务器的列表（后收藏的在前）替换该用户的兼职收藏
	 */
	public void replacePart(int uId, List<PartCollection> list) {
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		// The delete and all inserts share one transaction, so if any step throws, endTransaction
		// rolls back and the old rows stay.
		db.beginTransaction();
		try {
			// Clears only this user's part-time rows; second-hand rows and other users' rows stay.
			db.delete("collection", "type=? and u_id=?", new String[] { String.valueOf(PART), String.valueOf(uId) });
			// 倒序插入，使列表第一条的 rowid 最大
			for (int i = list.size() - 1; i >= 0; i--) {
				PartCollection part = list.get(i);
				insert(db, PART, uId, part.getId(), part.getName(), part.getPay(), part.getPlace(), part.getTime());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		BaseDBHelper.free(db);
	}

	public void replaceSecond(int uId, List<SecondCollection> list) {
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("collection", "type=? and u_id=?", new String[] { String.valueOf(SECOND), String.valueOf(uId) });
			// Reverse order gives list.get(0) the largest rowid: for [A, B, C] the inserts run C,
			// B, A, and query then lists A, B, C.
			for (int i = list.size() - 1; i >= 0; i--) {
				SecondCollection second = list.get(i);
				insert(db, SECOND, uId, second.getId(), second.getName(), second.getPrice(), second.getPlace(), second.getTime());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		BaseDBHelper.free(db);
	}

	private boolean insert(SQLiteDatabase db, int type, int uId, int id, String name, String money, String place, Date time) {
		ContentValues values = new ContentValues();
		values.put("u_id", uId);
		values.put("type", type);
		values.put("id", id);
		values.put("name", name);
		values.put("money", money);
		values.put("place", place);
		// Time is stored as epoch milliseconds, or SQL NULL when absent; query turns it back into
		// a Date or null.
		values.put("time", time == null ? null : time.getTime());
		return db.insertWithOnConflict("collection", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	// 行：id, name, money, place, time；id 不为空时只查该条
	private List<Object[]> query(int type, int uId, int page, int pageSize, Integer id) {
		List<Object[]> rows = new ArrayList<Object[]>();
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		String sql = "select id, name, money, place, time from collection where type=? and u_id=?";
		// Example: page 3 of size 10 binds limit 10 offset 20, giving rows 21 to 30 counted from
		// the newest.
		Cursor cursor = id == null
				? db.rawQuery(sql + " order by rowid desc limit ? offset ?", new String[] { String.valueOf(type),
						String.valueOf(uId), String.valueOf(pageSize), String.valueOf((page - 1) * pageSize) })
				: db.rawQuery(sql + " and id=?", new String[] { String.valueOf(type), String.valueOf(uId), String.valueOf(id) });
		while (cursor.moveToNext()) {
			rows.add(new Object[] { cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.isNull(4) ? null : new Date(cursor.getLong(4)) });
		}
		BaseDBHelper.free(db, cursor);
		return rows;
	}

	private int delete(int type, int uId, int id) {
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		int count = db.delete("collection", "type=? and u_id=? and id=?",
				new String[] { String.valueOf(type), String.valueOf(uId), String.valueOf(id) });
		BaseDBHelper.free(db);
		return count;
	}
}
