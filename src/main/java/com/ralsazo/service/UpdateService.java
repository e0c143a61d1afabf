/*
 * Checks a remote server for a newer app version and downloads the install package. onStartCommand
 * reads a bitmask of TASK_ flags from the "StartServiceFor" extra and runs each requested task in
 * a fixed order: check, cancel check, download. The check sends a Volley GET, compares the
 * returned version code with the installed one, and sends one of two permission-guarded
 * broadcasts. While replies report failure, it retries from a shared counter. The download runs in
 * an AsyncTask that streams to the app's external downloads folder, shows a progress notification,
 * and finally posts a notification that opens the package installer.
 */
package com.ralsazo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.entity.AppApkVersion;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.VersionUtils;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class UpdateService extends BaseService {

    /** 开始检查更新 */
    public static final int TASK_CHECK_UPDATE = 0x00000001;
    /** 下载更新包 */
    public static final int TASK_DOWNLOAD_UPDATE = 0X00000002;
    /** 安装更新包 */
    public static final int TASK_INSTALL_UPDATE = 0X00000004;
    /** 取消更新 */
    public static final int TASK_CHECK_UPDATE_CANCEL = 0X00000008;

    /** 检查更新的标签 */
    public static final String TAG_CHECK_UPDATE="checkUpdate";

    /** Volley 请求队列 */
    private RequestQueue mQueue;

    /** 发现新版本的广播 action */
    public static final String ACTION_UPDATE_AVAILABLE = "com.ralsazo.Service.UpdateService.newVersionAvailable";
    /**
     * Broadcast when the server's version code is not greater than the installed one; unlike
     * ACTION_UPDATE_AVAILABLE it carries no extras.
     */
    public static final String ACTION_UPDATE_ALREADY_LATEST = "com.ralsazo.Service.UpdateService.alreadyLatest";

    /** 更新 service log 输出TAG */
    public static final String TAG = UpdateService.class.getSimpleName();

    /** version id extra */
    public static final String EXTRA_VERSIOIN_ID = "version_id";
    /** version name extra */
    public static final String EXTRA_VERSION_NAME = "version_name";
    /** version code extra */
    public static final String EXTRA_VERSION_CODE = "version_code";

    /**
     * Retry budget for server replies that report failure. It is reset to 5 per check request, so
     * one check can send up to six requests: the first plus five retries.
     */
    private int checkTime;



    /**
     * ************************************** 生命周期方法 ************************************************
     */
    @Override
    public void onCreate() {
        LogUtil.d(TAG, "on Create");
        super.onCreate();
        // A single queue is created per service instance; both checkUpdate and the cancel task
        // rely on it.
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is no task mask to read, so the service stops itself.
        if ( null == intent ) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // The extra is a bitmask, so several tasks can run in one call; for example, 3 runs both
        // the check and the download.
        int requestCode = intent.getIntExtra("StartServiceFor", 0);
        LogUtil.d(TAG, "on Start Command.  requestCode = " + requestCode);

        // A zero or missing mask means no task was requested.
        if ( 0 == requestCode ) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        if ( (requestCode & TASK_CHECK_UPDATE) == TASK_CHECK_UPDATE ) {
            // Records the task bit in the mask inherited from BaseService.
            finishedTask |= TASK_CHECK_UPDATE;
            // Restores the full retry budget before each new check.
            checkTime = 5;

            checkUpdate();
        }

        // Runs after the check branch, so a mask of 9 (check plus cancel) queues the check and
        // then cancels it in the same call.
        if ( (requestCode & TASK_CHECK_UPDATE_CANCEL) == TASK_CHECK_UPDATE_CANCEL && null != mQueue) {
            mQueue.cancelAll(TAG_CHECK_UPDATE);
        }

        // The download does not wait for the check result; it fetches whatever the server
        // currently serves.
        if ( (requestCode & TASK_DOWNLOAD_UPDATE) == TASK_DOWNLOAD_UPDATE ) {
            finishedTask |= TASK_DOWNLOAD_UPDATE;
            downloadUpdate();
        }

        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * ************************************** 工具类方法 *******************************************
     */
    /**
     * 检查更新
     */
    private void checkUpdate() {
        FixedJsonRequest request = new FixedJsonRequest(Request.Method.GET, "http://app.example:8090/AppServer2/app/getLastVersion.action", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, "response : " + response.toString());
                        // The reply is parsed twice: first the whole envelope into Json, then its
                        // obj payload into AppApkVersion.
                        Json json = JSON.parseObject(response.toString(), Json.class);
                        if ( json.isSuccess() ) {
                            AppApkVersion app = JSON.parseObject(json.getObj().toString(), AppApkVersion.class);
                            // Only a strictly greater code counts as an update. For example,
                            // server 12 against installed 12 sends ACTION_UPDATE_ALREADY_LATEST.
                            if ( app.getVersionCode() > VersionUtils.getVersionCode(getBaseContext()) ) {
                                LogUtil.d(TAG, "on Update Available");
                                Intent intent = new Intent(ACTION_UPDATE_AVAILABLE);
                                intent.putExtra(EXTRA_VERSIOIN_ID,app.getVersionId());
                                intent.putExtra(EXTRA_VERSION_NAME,app.getVersionName());
                                intent.putExtra(EXTRA_VERSION_CODE,app.getVersionCode());
                                // Only receivers holding the named permission get this broadcast.
                                sendBroadcast(intent, "com.ralsazo.RECV_BROADCAST");
                            } else {
                                Intent intent = new Intent(ACTION_UPDATE_ALREADY_LATEST);
                                sendBroadcast(intent, "com.ralsazo.RECV_BROADCAST");
                            }
                        } else {
                            // Post-decrement: with checkTime at 5, retries happen at values 5, 4,
                            // 3, 2 and 1; at 0 the check stops silently.
                            if ( checkTime-- > 0 ) {
                                checkUpdate();
                            }
                        }
                    }
                },
                new VolleyErrorAdapter(getBaseContext()) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors only log and do not use the retry budget.
                        LogUtil.w("check update", "onErrorResponse");
                    }
                });
        // The tag lets TASK_CHECK_UPDATE_CANCEL remove this request from the queue.
        request.setTag(TAG_CHECK_UPDATE);
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * 下载更新版本
     */
    private void downloadUpdate() {
        try {
            new DownLoadAppTask().execute(new URL("http://app.example:8090/AppServer2/app/downloadLastApk.action"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载更新包的异步任务
     */
    class DownLoadAppTask extends AsyncTask<URL, Integer, Long> {

        /**
         * Marker searched for in the Content-Disposition header; the text after it becomes the
         * file name.
         */
        private static final String FILE_NAME_KEY = "filename=";
        private NotificationCompat.Builder mBuilder;
        private NotificationManager mNotifyManager;
        private File appFile;
        /**
         * Taken from Content-Length, which is -1 when the server omits it. It is also the value
         * returned on success.
         */
        private long fileLen = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground.
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        protected Long doInBackground(URL... params) {
            // Returning null before mBuilder exists makes onPostExecute post nothing.
            if ( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
                // 外部存储不存在
                UIUtils.showToast(getBaseContext(), R.string.download_NO_SDCard);
                return null;
            }
            InputStream is = null;
            OutputStream os = null;
            try {
                URLConnection connection = params[0].openConnection();
                // download the file
                is = connection.getInputStream();
                fileLen = connection.getContentLength();

                // 获取文件名
                String header = connection.getHeaderField("Content-Disposition");
                File downloadFile = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if ( null != downloadFile && !downloadFile.exists() ) {
                    downloadFile.mkdirs();
                }
                // With a header such as "attachment; filename=app.apk" the name is "app.apk".
                // Without a header the URL path is used, and getName on the next line keeps only
                // its last segment.
                String name = null == header ? params[0].getPath() : header.substring(header.indexOf(FILE_NAME_KEY) + FILE_NAME_KEY.length());
                appFile = new File(downloadFile, new File(name).getName());
                LogUtil.i(TAG, "download file name = " + appFile.getName());
                if ( appFile.exists() ) {
                    appFile.createNewFile();
                }

                // The builder is created only after the connection and file name succeed;
                // onPostExecute treats a null builder as an early failure.
                mBuilder = new NotificationCompat.Builder(UpdateService.this.getApplicationContext());
                mBuilder.setContentTitle(getString(R.string.download_app))
                        .setContentText(getString(R.string.download_app_content))
                        .setSmallIcon(R.drawable.app_logo);

                // FileOutputStream truncates any existing file with the same name, so a previous
                // download is overwritten.
                os = new FileOutputStream(appFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Stops at end of stream or on cancellation. Progress is a percentage: 2048 of
                // 8192 bytes publishes 25. It is published only when the length is known.
                while ( !isCancelled() && (count = is.read(data)) != -1 ) {
                    os.write(data, 0, count);
                    os.flush();
                    total += count;
                    // publishing the progress....
                    if ( fileLen > 0 ) publishProgress((int) (total * 100 / fileLen));
                }
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A null result tells onPostExecute to show the error title.
                return null;
            } finally {
                if ( null != os ) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if ( null != is ) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Any non-null value counts as success, even -1 from an unknown length.
            return fileLen;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A determinate bar with a maximum of 100, matching the published percentages.
            mBuilder.setProgress(100, values[0], false);
            // Id 1 is also used by the final notification, which therefore replaces this progress
            // one.
            mNotifyManager.notify(1, mBuilder.build());
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            if ( null == mBuilder ) return; // failed before the download began: no notification
            // Zero max and progress remove the bar from the notification.
            mBuilder.setProgress(0, 0, false);
            if ( null == aLong ) {
                mBuilder.setContentTitle(getString(R.string.error_get_data));
            } else {
                mBuilder.setContentTitle(getString(R.string.download_app_complete));
                mBuilder.setContentText(getString(R.string.download_app_install));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Points the view intent at the downloaded file with the APK MIME type, so tapping
                // the notification opens the installer.
                intent.setDataAndType(Uri.parse("file://" + appFile.toString()),
                        "application/vnd.android.package-archive");
                // FLAG_UPDATE_CURRENT refreshes the data of an existing pending intent with
                // request code 0 rather than keeping the old one.
                PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(),0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);

            }
            Notification notification = mBuilder.build();
            // Assigning, rather than OR-ing, leaves only auto-cancel set, so tapping dismisses the
            // notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotifyManager.notify(1,notification);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }
}
