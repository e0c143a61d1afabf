/*
 * Lists part-time jobs through a PartTimeFragment and puts a search box in the action bar.
 * Submitting a query passes the trimmed text to the fragment's searchData, and an empty search
 * passes null. Back presses go to the fragment first. The fragment is added on first creation and
 * found again in its container after re-creation, so the search callbacks reach the fragment that
 * is on screen.
 */
package com.ralsazo.activity;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.AutoCompleteTextView;

import com.ralsazo.customLib.ShackSearchView;
import com.ralsazo.fragment.PartTimeFragment;
import com.ralsazo.stu.R;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.ui.ImmersionActivity;

/**
 * 兼职列表
 */
public class PartTimeActivity extends ImmersionActivity {
    /**
     * Log tag for the query trace.
     */
    private static final String TAG = "PartTimeActivity";
    /**
     * Either created here or found in the container; the null checks cover a lookup that finds
     * nothing.
     */
    private PartTimeFragment fragment;
    private ShackSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_time);
        setTitle(R.string.title_part_time);
        setStatusColor(getResources().getColor(R.color.immersionColor));
        // Adds the fragment only on first creation, because after a restore the fragment manager
        // has already re-attached it and a second add would stack a copy.
        if (savedInstanceState == null) {
            fragment = PartTimeFragment.getInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.part_time_container, fragment).commit();
        } else {
            fragment = (PartTimeFragment) getSupportFragmentManager().findFragmentById(R.id.part_time_container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.part_time, menu);
        // The cast relies on the menu's action view being a ShackSearchView.
        searchView = (ShackSearchView) menu.findItem(R.id.action_part_search).getActionView();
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
        searchView.setQueryHint(getString(R.string.hint_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Reads the query from the view and trims it, so " cafe " searches for "cafe".
                String queryStr = searchView.getQuery().toString().trim();
                LogUtil.i(TAG, "queryStr = " + queryStr);
                if (fragment != null) {
                    fragment.searchData(queryStr);
                }
                // Returning false lets SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not search; only a submit does.
                return false;
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        // back first closes the screen popup
        if (fragment == null || fragment.onBack()) {
            super.onBackPressed();
        }
    }
}
