/*
 * Lets the user pick a city from a list of areas read from the local database, with a letter side
 * bar, a search box and a header row for the located city. Queries run on worker threads that post
 * their results to UIHandler. UIHandler builds the SortAdapter on the first load and swaps its
 * data after each search. The loading dialog shown at the end of initUI is dismissed only when the
 * first load arrives. initUI must run before initData because it inflates the header whose button
 * initData sets up.
 */
package com.ralsazo.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.adapter.SortAdapter;
import com.ralsazo.customLib.SideBar;
import com.ralsazo.db.AreaDAO;
import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.ui.BaseUIHandler;
import com.ralsazo.util.ui.ImmersionActivity;

import java.util.List;

public class ChooseCityActivity extends ImmersionActivity {

	public static final String TAG = ChooseCityActivity.class.getSimpleName();

	public static final String ACTION_UPDATE_LOCATED_CITY = "com.com.ralsazo.activity.ChooseCityActivity.updateCity";
	public static final String ACTION_UPDATE_LOCATED_REQUEST = "com.com.ralsazo.activity.ChooseCityActivity.located";

	private static final int MSG_INIT_ADAPTER = 1;
	private static final int MSG_UPDATE_LIST = 2;

	private SideBar sideBar;
	private ListView listView;
	private SearchView searchView;

	private Button locatedButton;

	private SortAdapter adapter;

	private LoadingDialog dialog;

	private StuApplication app;

	// service conn
	private ServiceConnection serviceConn;

	/**
	 * Created in initData before any worker thread starts, so every posted result has a target.
	 */
	private UIHandler handler;

	/**
	 * Created from onCreate on the main thread, so it applies query results there. get() returns
	 * the activity held by BaseUIHandler.
	 */
	static class UIHandler extends BaseUIHandler<ChooseCityActivity> {

		public UIHandler(ChooseCityActivity target) {
			super(target);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChooseCityActivity activity = get();
			switch (msg.what) {
			case MSG_INIT_ADAPTER:
				// Unchecked cast; the only sender of this code posts the list returned by
				// queryByDeep.
				List<OubaArea> cities = (List<OubaArea>) msg.obj;
				activity.adapter = new SortAdapter(
						activity.getApplicationContext(), cities);
				activity.listView.setAdapter(activity.adapter);
				// The first load is done, so the dialog from initUI closes here. Search results
				// come as MSG_UPDATE_LIST and never touch it.
				activity.dialog.dismiss();
				break;
			case MSG_UPDATE_LIST:
				List<OubaArea> list = (List<OubaArea>) msg.obj;
				// Expects the adapter built by MSG_INIT_ADAPTER to exist already.
				activity.adapter.updateDate(list);
				break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		initUI();
		initData();
	}

	private void initUI() {
		
		setStatusColor(getResources().getColor(R.color.immersionColor));
		
		sideBar = (SideBar) findViewById(R.id.choose_city_sidleBar);
		TextView headToast = (TextView) findViewById(R.id.choose_city_bar_toast);
		listView = (ListView) findViewById(R.id.choose_city_list);
		sideBar.setTextView(headToast);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String letter) {
				if(letter.equals("☆")){
					listView.setSelection(0);
				}
				// -1 means the adapter has no row for that section. The +1 skips the header view,
				// which sits at list position 0 ahead of the adapter's rows.
				int position = adapter.getPositionForSection(letter.charAt(0));
				if (position != -1) {
					listView.setSelection(position + 1);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// First visible row seen on the last update, so the side bar changes only when the top
			// row changes.
			int firstIndex = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (firstIndex != firstVisibleItem) {
					if (firstVisibleItem == 0) {
						sideBar.setSelectedLetter(0);
					} else {
						firstIndex = firstVisibleItem;
						if (adapter != null) {
							// List position 0 is the header, so the adapter row is
							// firstVisibleItem - 1; for example, a first visible item of 5 reads
							// adapter row 4.
							int pos = adapter
									.getSectionForPosition(firstVisibleItem - 1);
							// Sections are character codes, since the touch listener looks them up
							// with letter.charAt(0). So 'A' (65) gives pos 0 and letter index 1,
							// and 35 gives index 27. Index 0 is used while the header row is at
							// the top.
							if (pos == 35) {
								pos = 26;
							} else {
								pos -= 65;
							}
							sideBar.setSelectedLetter(pos + 1);
						}
					}
				}
			}
		});

		// Added before any adapter is set, which older ListView versions require. Passing false
		// makes the header unselectable, and every adapter row moves down by one.
		listView.addHeaderView(inflateHeadLayout(), null, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtract one for the header. The header itself sends no item clicks because it
				// was added as unselectable.
				OubaArea locatedCity = (OubaArea) adapter.getItem(position - 1);
				LogUtil.i(TAG, "choose city = " + locatedCity);
				app.setCity(locatedCity);
				// default district = null
				app.setDistrict(null);
				// Only receivers holding the com.ralsazo.RECV_BROADCAST permission get this
				// broadcast.
				sendBroadcast(new Intent(ACTION_UPDATE_LOCATED_CITY),
						"com.ralsazo.RECV_BROADCAST");
				ChooseCityActivity.this.finish();
			}

		});

		// Stays up until UIHandler receives the first city list.
		dialog = new LoadingDialog(getString(R.string.dialog_loading));
		dialog.show(getSupportFragmentManager(), TAG);
	}

	/**
	 * Inflated without a parent. The located-city button is kept in a field so initData can label
	 * it.
	 */
	private View inflateHeadLayout() {
		View headItem = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.item_choose_city_head_layout, null, false);
		locatedButton = (Button) headItem.findViewById(R.id.choose_city_located);
		return headItem;
	}

	private void initData() {
		app = (StuApplication) getApplication();

		// region located
		OubaArea locatedCity = app.getCity();
		// With a stored city, the header button re-announces it. Without one, it broadcasts a
		// locate request instead. Both paths finish the activity.
		if (locatedCity != null) {
			locatedButton.setText(locatedCity.toString());
			locatedButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendBroadcast(new Intent(ACTION_UPDATE_LOCATED_CITY),
							"com.ralsazo.RECV_BROADCAST");
					ChooseCityActivity.this.finish();
				}
			});
		} else {
			locatedButton.setText(R.string.action_located);
			locatedButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendBroadcast(new Intent(ACTION_UPDATE_LOCATED_REQUEST),
							"com.ralsazo.RECV_BROADCAST");
					ChooseCityActivity.this.finish();
				}
			});
		}

		handler = new UIHandler(ChooseCityActivity.this);

		// The database query runs off the main thread, and its result reaches the UI only through
		// the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				AreaDAO dao = new AreaDAO(getApplicationContext());
				List<OubaArea> cities = dao.queryByDeep(2);
				handler.obtainMessage(MSG_INIT_ADAPTER, cities).sendToTarget();
			}
		}).start();

	}

	/**
	 * Searches by key at the same depth as the first load. The handler then replaces the adapter's
	 * rows with the result.
	 */
	private void searchCity(final String key) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				AreaDAO dao = new AreaDAO(getApplicationContext());
				List<OubaArea> cities = dao.queryByKey(key, 2);
				handler.obtainMessage(MSG_UPDATE_LIST, cities).sendToTarget();
			}
		}).start();
	}

	// region MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_choose_city, menu);
		MenuItem item = menu.findItem(R.id.action_choose_city_search);
		searchView = (SearchView) item.getActionView();
		searchView.setSubmitButtonEnabled(true);
		searchView.setQueryHint(getResources().getString(R.string.hint_search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Reads the text from the view, which holds the same text as the query argument.
				String queryStr = searchView.getQuery().toString();
				LogUtil.i(TAG, "queryStr = " + queryStr);
				searchCity(queryStr);
				// Returning false leaves the default submit handling to SearchView.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing alone does nothing; a search starts only on submit.
				return false;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes without choosing, so no broadcast is sent.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	// endregion

}
