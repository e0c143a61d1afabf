package com.ralsazo.db;

import java.util.List;

/** Rows in levels (AreaDAO, PartClassDAO, SecondClassDAO): queryByParent(0) is the first level, an empty list ends it. */
public interface LevelDAO<T> {

	List<T> queryByParent(int parentId);

	String[] parseShowArray(List<T> list);

	int idOf(T item);
}
