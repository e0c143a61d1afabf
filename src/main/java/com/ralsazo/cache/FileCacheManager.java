/*
 * Caches the home-page push list as a text file in the app's external cache directory and reads it
 * back. saveHomePush turns each AppHomePush into a JSON string and hands the array to a
 * WriteRunnable on a new thread. That thread writes one string per line and reports success to a
 * WriteListener. readHomePush reads the lines back on the calling thread and parses each into an
 * AppHomePush, unless the file was last modified more than thirty days ago.
 */
package com.ralsazo.cache;

import android.content.Context;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSON;
import com.ralsazo.entity.AppHomePush;
import com.ralsazo.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileCacheManager {

    public static final int USER_PHOTO_CACHE_SIZE = 512 * 1024; // 用户头像缓存大小
    public static final int DETAIL_IMAGE_CACHE_SIZE = 4 * 1024 * 1024; //商品or活动详情的图片缓存大小
    public static final int LIST_SECOND_CACHE_SIZE = 2 * 1024 * 1024; //列表界面二级缓存大小
    public static final int DETAIL_SECOND_CACHE_SIZE = 1024 * 1024; //详情界面二级缓存大小
    public static final int HOME_PUSH_CACHE_SIZE = 4 * 1024 * 1024; // 主页push缓存大小

    private static final String TAG = FileCacheManager.class.getSimpleName();
    /**
     * Compared against whole elapsed days from getDay2Today; the check is inclusive, so a file
     * exactly 30 days old is still read.
     */
    private static final int HOME_PUSH_PAST_DUE = 30; // home push缓存最大时间长度，单位天

    private static final String HOME_PUSH_FILE = "homePushCache";

    public interface WriteListener {
        public void onWriteFinish(boolean isSuccess);
    }

    /**
     * Carries the arguments of one write so write2File can run off the caller's thread; the
     * listener is called on that worker thread, not the UI thread.
     */
    static class WriteRunnable implements Runnable {
        private File dir;
        private String[] data;
        private String fileName;
        private WriteListener writeListener;

        public WriteRunnable(File dir, String fileName, String[] data, WriteListener listener) {
            this.dir = dir;
            this.fileName = fileName;
            this.data = data;
            this.writeListener = listener;
        }

        @Override
        public void run() {
            boolean result = write2File(dir, fileName, data);
            if (writeListener != null) {
                writeListener.onWriteFinish(result);
            }
        }
    }

    /**
     * 缓存主页上推荐的活动/商品，具体存入多少个，由传进来的参数决定
     */
    public static void saveHomePush(Context context, List<AppHomePush> pushes) {
        // Nothing is written for null or empty input, so an earlier cache file is left as it was
        // rather than emptied.
        if (pushes == null || pushes.isEmpty()) {
            return;
        }
        File dir = context.getExternalCacheDir();
        String[] data = new String[pushes.size()];
        for (int i = 0; i < pushes.size(); i++) {
            data[i] = JSON.toJSONString(pushes.get(i));
        }
        WriteRunnable run = new WriteRunnable(dir, HOME_PUSH_FILE, data, new WriteListener() {
            @Override
            public void onWriteFinish(boolean isSuccess) {
                if (!isSuccess) {
                    LogUtil.i(TAG, "write home push to cache failure");
                }
            }
        });
        // Each call starts its own thread and returns at once; the file is written later, so a
        // readHomePush right after may still see the older content.
        new Thread(run).start();
    }

    public static List<AppHomePush> readHomePush(Context context) {
        List<AppHomePush> results = null;

        File dir = context.getExternalCacheDir();
        File file = new File(dir, HOME_PUSH_FILE);
        // A missing file reports lastModified 0, which gives a day count far above the limit, so
        // nothing is read and null is returned.
        long pastDueDay = getDay2Today(file);
        if (pastDueDay <= HOME_PUSH_PAST_DUE) {
            List<String> datas = readFromFile(file);
            if (datas != null && !datas.isEmpty()) {
                results = new ArrayList<AppHomePush>();
                for (String data : datas) {
                    // Each line holds one JSON object, the one-per-line layout write2File
                    // produces.
                    results.add(JSON.parseObject(data, AppHomePush.class));
                }
            }
        }

        // Null when the file is missing, too old, unreadable or empty; callers must check for null
        // rather than an empty list.
        return results;
    }

    private static long getDay2Today(File file) {
        long modifyDate = file.lastModified();
        // Integer division truncates: a file 30 days and 23 hours old gives 30 and still passes
        // the 30-day check, while 31 full days gives 31 and fails.
        return (System.currentTimeMillis() - modifyDate) / DateUtils.DAY_IN_MILLIS;
    }

    private static boolean write2File(File dir, String fileName, String[] data) {
        boolean success = false;
        // Proceeds when the directory is null, already exists, or could be created; mkdirs is only
        // tried when it does not exist.
        if (dir == null || dir.exists() || dir.mkdirs()) {
            try {
                File desFile = new File(dir, fileName);
                if (desFile.exists() || desFile.createNewFile()) {
                    // FileWriter without append truncates the file, so each save replaces the
                    // whole cache; try-with-resources closes the writer even if a write throws.
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(desFile))) {
                        for (String str : data) {
                            writer.write(str);
                            writer.newLine();
                        }
                        writer.flush();
                    }
                    // Reached only after the writer has closed without an IOException.
                    success = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }


    private static List<String> readFromFile(File file) {
        List<String> datas = new LinkedList<String>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String temp = reader.readLine();
            while (temp != null) {
                datas.add(temp);
                temp = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, including a missing file, discards the lines read so far and yields
            // null, which readHomePush treats like an empty cache.
            datas = null;
        }

        return datas;
    }
}
