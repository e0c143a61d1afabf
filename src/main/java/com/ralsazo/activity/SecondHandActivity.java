/*
 * Hosts a SecondHandFragment in one container and forwards the toolbar search to it. The fragment
 * field is set in onCreate, either to a new instance or by lookup after recreation. Both search
 * listeners and the back handler read that field, and each checks it for null first. Submitted
 * text is trimmed before searchData gets it, while the custom search view's empty-search callback
 * passes null instead.
 */
package com.ralsazo.activity;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;

import com.ralsazo.customLib.ShackSearchView;
import com.ralsazo.fragment.SecondHandFragment;
import com.ralsazo.stu.R;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.ui.ImmersionActivity;

/**
 * 二手交易
 */
public class SecondHandActivity extends ImmersionActivity {
    private static final String TAG = "secondHandActivity";
    private SecondHandFragment fragment;
    private ShackSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_hand);
        setStatusColor(getResources().getColor(R.color.immersionColor));
        // A null bundle means a fresh start; after recreation the fragment manager has already
        // restored the fragment, so adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            fragment = SecondHandFragment.getInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.second_hand_container, fragment).commit();
        } else {
            fragment = (SecondHandFragment) getSupportFragmentManager().findFragmentById(R.id.second_hand_container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.second_hand, menu);
        final MenuItem item = menu.findItem(R.id.action_second_search);
        searchView = (ShackSearchView) item.getActionView();
        searchView.setOnSearchListener(new ShackSearchView.OnSearchListener() {
            @Override
            public boolean onSearchNull(AutoCompleteTextView view) {
                if (fragment != null) {
                    fragment.searchData(null);
                }
                return true;
            }
        });
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getResources().getString(R.string.hint_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String queryStr = searchView.getQuery().toString().trim();
                LogUtil.i(TAG, "queryStr = " + queryStr);
                if (fragment != null) {
                    fragment.searchData(queryStr);
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when there is no fragment or its onBack returns true; a false
        // return keeps the activity open.
        if (fragment == null || fragment.onBack() == true) {
        super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = true;

        int id = item.getItemId();
        switch (id) {
            // The search item is driven by its action view, so a tap here is only reported as
            // handled.
            case R.id.action_second_search:
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                rtn = super.onOptionsItemSelected(item);
        }

        return rtn;
    }

}
