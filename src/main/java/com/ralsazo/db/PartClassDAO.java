/*
 * Reads the part_class table through its own StuDBHelper and turns each row into an AppPartClass.
 * As a LevelDAO it lets callers fetch the children of a parent id, show their names in list order
 * and get a picked item's id back.
 */
package com.ralsazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsazo.entity.AppPartClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 兼职分类表 part_class(id, level, parent, name)，只有一级
 */
public class PartClassDAO implements LevelDAO<AppPartClass> {

	private StuDBHelper DBHelper;

	public PartClassDAO(Context context) {
		DBHelper = new StuDBHelper(context, null);
	}

	public AppPartClass queryById(int id) {
		List<AppPartClass> list = query("id=?", String.valueOf(id));
		// Returns null when no row has this id. When several rows share the id, the lowest-sorted
		// one is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<AppPartClass> queryByParent(int parentId) {
		return query("parent=?", String.valueOf(parentId));
	}

	@Override
	public String[] parseShowArray(List<AppPartClass> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.get(i).getClass_();
		return names;
	}

	@Override
	public int idOf(AppPartClass item) {
		return item.getClassId();
	}

	/**
	 * Columns are read by position, so the table must keep the order id, level, parent, name. Rows
	 * come back sorted by id, and the list is empty when nothing matches.
	 */
	private List<AppPartClass> query(String selection, String... args) {
		List<AppPartClass> list = new ArrayList<AppPartClass>();
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		Cursor cursor = db.query("part_class", null, selection, args, null, null, "id");
		while (cursor.moveToNext()) {
			list.add(new AppPartClass(cursor.getInt(0), cursor.getInt(1),
					cursor.getInt(2), cursor.getString(3)));
		}
		BaseDBHelper.free(db, cursor);
		return list;
	}
}
