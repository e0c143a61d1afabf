/*
 * Stores and reads saved login records in the user_login_info table, keyed by login name. Each
 * method opens the database from the shared StuDBHelper and maps rows to UserLoginInfo objects,
 * with the login time stored as epoch milliseconds. It hands the database, and any cursor, to
 * BaseDBHelper.free before returning. insertOrUpdate keeps one row per name, while insert always
 * adds a new row.
 */
package com.ralsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsazo.model.UserLoginInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户登录信息DAO
 */
public class UserLoginDAO {

    /**
     * Created once per DAO; every query and write below opens its database through it.
     */
    private StuDBHelper DBHelper;

    public UserLoginDAO(Context context) {
        DBHelper = new StuDBHelper(context, null);
    }

    /**
     * Prefix search on login name: key "ab" becomes the LIKE pattern "ab%", which matches "ab" and
     * "abc". A % or _ inside key also acts as a wildcard. Returns an empty list, not null, when
     * nothing matches.
     */
    public List<UserLoginInfo> queryByPreKey(String key) {

        List<UserLoginInfo> userInfo = new ArrayList<UserLoginInfo>();
        SQLiteDatabase db = DBHelper.getReadableDatabase();
        Cursor cursor = db.query("user_login_info", null, "c_login_name like ?",
                new String[]{key + "%"}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("c_login_name"));
            String password = cursor.getString(cursor.getColumnIndex("c_login_password"));
            long loginTime = cursor.getLong(cursor.getColumnIndex("c_login_time"));
            userInfo.add(new UserLoginInfo(id, name, password, new Date(loginTime)));
            cursor.moveToNext();
        }
        BaseDBHelper.free(db, cursor);
        return userInfo;
    }

    /**
     * Picks the row with the largest id, which is the most recently inserted row, not the one with
     * the latest c_login_time. A row refreshed by insertOrUpdate keeps its old id. Returns null on
     * an empty table because moveToFirst fails.
     */
    public UserLoginInfo getLastLoginInfo() {
        UserLoginInfo info = null;
        SQLiteDatabase db = DBHelper.getReadableDatabase();
        Cursor cursor = db.query("user_login_info", null, "id = (select max(id) from user_login_info)",
                null, null, null, null);
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("c_login_name"));
            String password = cursor.getString(cursor.getColumnIndex("c_login_password"));
            long loginTimw = cursor.getLong(cursor.getColumnIndex("c_login_time"));
            info = new UserLoginInfo(id, name, password, new Date(loginTimw));
        }
        BaseDBHelper.free(db, cursor);
        return info;
    }

    public boolean insert(UserLoginInfo userInfo) {
        SQLiteDatabase db = DBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("c_login_name", userInfo.getLoginName());
        values.put("c_login_password", userInfo.getPassword());
        values.put("c_login_time", userInfo.getLoginDate().getTime());
        long id = db.insert("user_login_info", null, values);
        BaseDBHelper.free(db);
        return id != -1;
    }


    /**
     * Looks the name up first. If a row exists, only its password and time are rewritten;
     * otherwise the name is added to the same values and a new row is inserted. Returns false only
     * when that insert yields -1.
     */
    public boolean insertOrUpdate(UserLoginInfo userInfo) {
        SQLiteDatabase db = DBHelper.getWritableDatabase();
        Cursor cursor = db.query("user_login_info", null, "c_login_name=? ", new String[]{userInfo.getLoginName()}, null, null, null);
        ContentValues values = new ContentValues();
        values.put("c_login_password", userInfo.getPassword());
        values.put("c_login_time",userInfo.getLoginDate().getTime());
        long id;
        if (cursor.moveToFirst()) {
            id = db.update("user_login_info", values, "c_login_name=?", new String[]{userInfo.getLoginName()});
        } else {
            values.put("c_login_name",userInfo.getLoginName());
            id = db.insert("user_login_info",null,values);
        }
        BaseDBHelper.free(db,cursor);
        return id != -1;
    }

    /**
     * Removes by primary key; a null id throws NullPointerException at toString. Returns true only
     * if at least one row was removed.
     */
    public boolean delete(Integer id) {
        SQLiteDatabase db = DBHelper.getWritableDatabase();
        int count = db.delete("user_login_info", "id=?", new String[]{id.toString()});
        BaseDBHelper.free(db);
        return count > 0;
    }

}
