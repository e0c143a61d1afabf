/*
 * Shows the installed version and asks UpdateService whether a newer one exists, once on creation
 * and again whenever the update row is tapped. Results come back as two broadcast actions, which
 * are received only between onResume and onPause. A new version shows the tip icon, its name and
 * the update dialog. An up-to-date result shows a message, plus a toast if the check was started
 * by a tap. Either result dismisses the loading dialog from a tap, and pressing back in that
 * dialog asks the service to cancel the check.
 */
package com.ralsazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.service.UpdateService;
import com.ralsazo.stu.R;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.VersionUtils;
import com.ralsazo.util.ui.CheckUtils;
import com.ralsazo.util.ui.ImmersionActivity;
import com.ralsazo.util.ui.UIUtils;

public class VersionInfoActivity extends ImmersionActivity implements View.OnClickListener{
    private static final String TAG = "VersionInfoActivity";
    private TextView versionTv;
    private TextView versionNewTv;
    private ImageView updateTip;
    private RelativeLayout updateRe;
    private LoadingDialog dialog;
    /**
     * Stays true until the first tap, after which every 'already latest' result, even one from the
     * automatic check, also shows a toast.
     */
    private boolean isAutoCheck=true;
    private IntentFilter mFilter;

    /**
     * Dismisses the loading dialog first in both branches; dialog is null until the row has been
     * tapped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ralsazo.Service.UpdateService.newVersionAvailable".equals(action)) {
                if (null != dialog)
                    dialog.dismiss();
                // The tip icon, the new-version text and the update dialog all depend on
                // updateTip, which onCreate sets from the layout.
                if (null != updateTip) {
                    updateTip.setVisibility(View.VISIBLE);
                    String versionName = intent.getStringExtra("version_name");
                    versionNewTv.setText(getString(R.string.soft_have_update, versionName));
                    CheckUtils.showUpdateDialog(VersionInfoActivity.this);
                }
            } else if ("com.ralsazo.Service.UpdateService.alreadyLatest".equals(action)) {
                if (null != dialog)
                    dialog.dismiss();
                versionNewTv.setText(getString(R.string.soft_already_latest));
                if (!isAutoCheck) {
                    UIUtils.showToast(getBaseContext(), R.string.soft_already_latest_tips);
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);
        setStatusColor(getResources().getColor(R.color.immersionColor));
        versionTv = (TextView) findViewById(R.id.version_code);
        versionNewTv = (TextView) findViewById(R.id.version_new);
        updateTip = (ImageView) findViewById(R.id.version_tips);
        updateRe = (RelativeLayout) findViewById(R.id.version_update);
        versionTv.setText(getString(R.string.soft_update_version, VersionUtils.getVersionName(getBaseContext())));
        updateRe.setOnClickListener(this);
        // Starts the automatic check; the filter is built after this, but results can only arrive
        // once onResume registers the receiver.
        Intent serviceIntent = new Intent(getApplicationContext(), UpdateService.class);
        serviceIntent.putExtra("StartServiceFor", UpdateService.TASK_CHECK_UPDATE);
        startService(serviceIntent);

        mFilter = new IntentFilter();
        mFilter.addAction("com.ralsazo.Service.UpdateService.newVersionAvailable");
        mFilter.addAction("com.ralsazo.Service.UpdateService.alreadyLatest");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasters holding the com.ralsazo.RECV_BROADCAST permission are delivered; a
        // result sent while the activity is paused is not received.
        registerReceiver(receiver, mFilter, "com.ralsazo.RECV_BROADCAST", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                rtn = super.onOptionsItemSelected(item);
        }
        return rtn;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_null, menu);
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.version_update) {
            // Marks the check as user-started so an up-to-date result also shows a toast.
            isAutoCheck = false;
            dialog = new LoadingDialog(getString(R.string.tv_version_info_publishing));
            dialog.setCancelable(true);
            // Pressing back in the dialog sends TASK_CHECK_UPDATE_CANCEL to the same service that
            // runs the check.
            dialog.setOnBackPressedListener(new LoadingDialog.OnBackPressedListener() {
                @Override
                public void onBackPressed() {
                    LogUtil.i(TAG, "onBackPressed");
                    Intent serviceIntent = new Intent(getApplicationContext(), UpdateService.class);
                    serviceIntent.putExtra("StartServiceFor", UpdateService.TASK_CHECK_UPDATE_CANCEL);
                    startService(serviceIntent);
                }
            });
            dialog.show(getSupportFragmentManager(), TAG);
            // The dialog is shown before the check starts, so a result that arrives quickly still
            // finds it to dismiss.
            Intent serviceIntent = new Intent(getApplicationContext(), UpdateService.class);
            serviceIntent.putExtra("StartServiceFor", UpdateService.TASK_CHECK_UPDATE);
            startService(serviceIntent);
        }
    }
}
