/*
 * Reads the second_class table through its own StuDBHelper and turns each row into an
 * AppSecondClass. As a LevelDAO it lets callers list a parent's children, show their names and get
 * a picked item's id back.
 */
package com.ralsazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsazo.entity.AppSecondClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手商品分类表 second_class(id, level, parent, name)，两级
 */
public class SecondClassDAO implements LevelDAO<AppSecondClass> {

	private StuDBHelper DBHelper;

	public SecondClassDAO(Context context) {
		DBHelper = new StuDBHelper(context, null);
	}

	public AppSecondClass queryById(int id) {
		List<AppSecondClass> list = query("id=?", String.valueOf(id));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Narrows LevelDAO's List return type to ArrayList, a covariant override. Callers holding a
	 * SecondClassDAO get the concrete list type.
	 */
	@Override
	public ArrayList<AppSecondClass> queryByParent(int parentId) {
		return query("parent=?", String.valueOf(parentId));
	}

	@Override
	public String[] parseShowArray(List<AppSecondClass> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.get(i).getClass_();
		return names;
	}

	@Override
	public int idOf(AppSecondClass item) {
		return item.getClassId();
	}

	/**
	 * Columns are read by position, so the table must keep the order id, level, parent, name. Rows
	 * come back sorted by id, and an empty list means no match.
	 */
	private ArrayList<AppSecondClass> query(String selection, String... args) {
		ArrayList<AppSecondClass> list = new ArrayList<AppSecondClass>();
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		Cursor cursor = db.query("second_class", null, selection, args, null, null, "id");
		while (cursor.moveToNext()) {
			list.add(new AppSecondClass(cursor.getInt(0), cursor.getInt(1),
					cursor.getInt(2), cursor.getString(3)));
		}
		BaseDBHelper.free(db, cursor);
		return list;
	}
}
