/*
 * Scratch-card screen that turns a scratch into a points change and saves it on the server.
 * onCreate reads the logged-in user's points into initialsigncore, then uses the stored
 * last-scratch day and the 3-point cost to decide whether scratching may change points; the static
 * flag shavable carries that decision. Scratch progress arrives as messages on UIHandler, which
 * computes the new total and calls updatepoint. updatepoint sends the total with Volley: success
 * copies it into the user and stores today's date, and failure restores the user's stored points
 * through pointsNotSaved.
 */
package com.ralsazo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralsazo.customLib.GuaGuaKaView;
import com.ralsazo.dialog.ChooseListDialog;
import com.ralsazo.entity.User;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.SharedPreferUtils;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.util.ui.BaseUIHandler;
import com.ralsazo.util.ui.ImmersionActivity;
import com.ralsazo.util.ui.UIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ShaveActivity extends ImmersionActivity {
    private GuaGuaKaView kaView;
    private TextView my_points;
    /**
     * initialsigncore is the displayed, possibly unsaved, total; points is the cost of the current
     * scratch, either 0 or 3.
     */
    private int points, initialsigncore;
    private ChooseListDialog choosePicDialog;
    /**
     * Static so code outside this class can reach the handler; each onCreate replaces it with one
     * bound to the new instance.
     */
    public static Handler mHandler;
    private RequestQueue mQueue;
    private StringRequest updaterequest;
    private User user;
    /**
     * Preference key holding the day of the last saved scratch, stored as the millis of that day's
     * midnight.
     */
    private static String THE_LAST_TIME_SHAVE = "the_last_shave_time";
    private StuApplication application;
    /**
     * Static, so it outlives any one activity; onCreate resets it to true before checking again.
     */
    public static boolean shavable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shave);
        setStatusColor(getResources().getColor(R.color.immersionColor));
        kaView = (GuaGuaKaView) findViewById(R.id.guaguaka);
        mQueue = Volley.newRequestQueue(this);
        application = (StuApplication) getApplication();
        user = application.getLoginUser();
        initialsigncore = user.getPoints();
        my_points = (TextView) findViewById(R.id.my_points);
        my_points.setText(getResources().getString(R.string.signtv) + initialsigncore);
        if (shavable != true) {
            shavable = true;
        }
        // The first scratch of a day costs nothing, so only a repeat scratch is blocked when fewer
        // than 3 points remain.
        if (!isTodayFirst()) {
            if (!isShavable()) {
                shavable = false;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.points_not_enough_detail), Toast.LENGTH_SHORT).show();
            }
        }
        mHandler = new UIHandler(this);
    }

    static class UIHandler extends BaseUIHandler<ShaveActivity> {

        public UIHandler(ShaveActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            ShaveActivity instance = get();
            switch (msg.what) {
                case GuaGuaKaView.MSG_SCRATCH:
                    int percent = msg.arg1;
                    int firstReport = msg.arg2;
                    // Points change only for a message with arg2 == 1 and percent above 0; other
                    // progress messages only affect the label below.
                    if (percent > 0 && firstReport == 1) {
                        if (instance.isTodayFirst()) {
                            instance.points = 0;
                        } else {
                            instance.points = 3;
                            shavable = instance.isShavable();
                        }
                        if (shavable) {
                            // New total = old total minus cost plus the card's value from
                            // getmtext; for example, 10 points, a repeat scratch and a card of 5
                            // give 10 - 3 + 5 = 12.
                            instance.initialsigncore = instance.initialsigncore - instance.points + instance.kaView.getmtext();
                            instance.updatepoint(instance.initialsigncore);
                        }
                    }
                    // The label is refreshed only from 75 percent of scratching on, so the new
                    // total stays hidden until most of the card is uncovered.
                    if (percent >= 75) {
                        instance.my_points.setText(instance.getString(R.string.signtv) + instance.initialsigncore);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sends the total as a GET with the user id and a JSON object {"points": total} as query
     * parameters. The caller has already put the total in the field, so only the server response
     * decides whether it stays.
     */
    private void updatepoint(final int initialsigncore) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("points", initialsigncore);
        Uri.Builder userUrl = Uri.parse("http://app.example:8090/AppServer2/User/updatePart.action").buildUpon();
        userUrl.appendQueryParameter("id", String.valueOf(user.getId().intValue()));
        userUrl.appendQueryParameter("jsonStr", FormatUtils.getJSONString(map));

        updaterequest = new StringRequest(Request.Method.GET, userUrl.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Json json = JSON.parseObject(response.toString(), Json.class);
                        if (json.isSuccess()) {
                            user.setPoints(initialsigncore);
                            // The day's free card counts as used only once the server has the points.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            String date = sdf.format(new Date());
                            SharedPreferUtils.saveLong(ShaveActivity.this, "setting_info", THE_LAST_TIME_SHAVE, getStringToDate(date));
                        } else {
                            pointsNotSaved();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pointsNotSaved();
            }
        });

        mQueue.add(updaterequest);
        mQueue.start();
    }

    /** Nothing was saved: shows the stored points again. */
    private void pointsNotSaved() {
        // Rolls the field back to the User object, which updatepoint changes only on success, so
        // the screen matches the last saved total.
        initialsigncore = user.getPoints();
        my_points.setText(getString(R.string.signtv) + initialsigncore);
        UIUtils.showToast(this, R.string.publish_job_time_publish_error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            mQueue.stop();
        }
    }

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

    /**
     * Turns a yyyy-MM-dd string into the epoch millis of that day's midnight in the default time
     * zone; if parsing fails, the current time is returned instead.
     */
    public long getStringToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    private boolean isTodayFirst() {
        long lastday = SharedPreferUtils.getLong(this, "setting_info", THE_LAST_TIME_SHAVE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String date = sdf.format(new Date());
        long nowtime = getStringToDate(date);

        // Both values are midnights built from the same format, so equal values mean a scratch was
        // already saved today; a missing key (-1) or any other day counts as first.
        if (lastday != -1 && (nowtime - lastday == 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requires at least 3 points, the cost of a repeat scratch.
     */
    public boolean isShavable() {
        return initialsigncore >= 3;
    }


}
