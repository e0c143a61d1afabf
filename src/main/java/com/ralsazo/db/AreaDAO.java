/*
 * Reads area rows from the app's SQLite database into OubaArea objects by id, parent, level
 * (deep), name substring within a level, or bd_code. Every lookup goes through query, which opens
 * a readable database, orders the rows by id, and closes both cursor and database before
 * returning.
 */
package com.ralsazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsazo.entity.OubaArea;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区表 area(id, name, deep, parent, bd_code)
 */
public class AreaDAO implements LevelDAO<OubaArea> {

	private StuDBHelper DBHelper;

	public AreaDAO(Context context) {
		DBHelper = new StuDBHelper(context, null);
	}

	public OubaArea queryById(int id) {
		List<OubaArea> list = query("id=?", String.valueOf(id));
		// Rows come in id order, so with several matches the lowest id wins; no match gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<OubaArea> queryByParent(int parentId) {
		return query("parent=?", String.valueOf(parentId));
	}

	public List<OubaArea> queryByDeep(int deep) {
		return query("deep=?", String.valueOf(deep));
	}

	/**
	 * 某一级中名称含 key 的地区
	 */
	public List<OubaArea> queryByKey(String key, int deep) {
		// key is bound as an argument, but any % or _ inside it still acts as a LIKE wildcard.
		return query("deep=? and name like ?", String.valueOf(deep), "%" + key + "%");
	}

	/**
	 * 由百度城市编码找城市，没有则为 null
	 */
	public OubaArea queryByBDCode(String bDCode) {
		List<OubaArea> list = query("bd_code=?", bDCode);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public String[] parseShowArray(List<OubaArea> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.get(i).getAreaName();
		return names;
	}

	@Override
	public int idOf(OubaArea item) {
		return item.getAreaId();
	}

	private List<OubaArea> query(String selection, String... args) {
		List<OubaArea> list = new ArrayList<OubaArea>();
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		Cursor cursor = db.query("area", null, selection, args, null, null, "id");
		while (cursor.moveToNext()) {
			// All columns are requested and read by position, so this relies on the table order
			// id, name, deep, parent, bd_code.
			list.add(new OubaArea(cursor.getInt(0), cursor.getString(1),
					cursor.getShort(2), cursor.getInt(3), cursor.getString(4)));
		}
		BaseDBHelper.free(db, cursor);
		return list;
	}
}
