package com.ralsazo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralsazo.db.LevelDAO;
import com.ralsazo.stu.R;
import com.ralsazo.util.ui.ImmersionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the first level of the DAO named by the "DAOClass" extra, then the children of each pick
 * until a pick has none; returns the picked ids, one per level, in "choosedId".
 */
public class ChooseListActivity extends ImmersionActivity implements AdapterView.OnItemClickListener {

	private LevelDAO<Object> dao;
	private List<Object> items;
	private ArrayList<Integer> choosedId = new ArrayList<Integer>();
	private ListView listView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_list);
		setStatusColor(getResources().getColor(R.color.immersionColor));
		actionBar.setTitle(R.string.publish_job_choose);

		Class<?> daoClass = (Class<?>) getIntent().getSerializableExtra("DAOClass");
		try {
			dao = (LevelDAO<Object>) daoClass.getConstructor(Context.class).newInstance(this);
		} catch (Exception e) {
			throw new IllegalArgumentException("DAOClass " + daoClass, e);
		}
		listView = (ListView) findViewById(R.id.choose_list);
		listView.setOnItemClickListener(this);
		showLevel(0);
	}

	/** Shows the children of parentId; false when it has none. */
	private boolean showLevel(int parentId) {
		List<Object> list = dao.queryByParent(parentId);
		if (list.isEmpty()) {
			return false;
		}
		items = list;
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				dao.parseShowArray(list)));
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int itemId = dao.idOf(items.get(position));
		choosedId.add(itemId);
		if (!showLevel(itemId)) {
			setResult(RESULT_OK, new Intent().putIntegerArrayListExtra("choosedId", choosedId));
			finish();
		}
	}

	/** Back goes up one level; on the first level it leaves without a result. */
	@Override
	public void onBackPressed() {
		if (choosedId.isEmpty()) {
			super.onBackPressed();
		} else {
			choosedId.remove(choosedId.size() - 1);
			showLevel(choosedId.isEmpty() ? 0 : choosedId.get(choosedId.size() - 1));
		}
	}
}
