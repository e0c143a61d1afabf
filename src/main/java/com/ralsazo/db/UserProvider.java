package com.ralsazo.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralsazo.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息关联数据库操作类
 */
public class UserProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ralsazo.db.UserProvider";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ralsazo.db.UserProvider";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ralsazo.db.UserProvider";
    /**
     * Base URI for the table; an item URI adds a numeric id, e.g. .../user/5.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user");
    /**
     * Starts at NO_MATCH, so unregistered URIs fall to the default branches, which throw
     * IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public static final int ITEM = 1;
    public static final int ITEM_ID = 2;
    private StuDBHelper stuHelper;

    static {
        URI_MATCHER.addURI(AUTHORITY, "user", ITEM);
        // # matches only a numeric segment, so user/abc is not an ITEM_ID.
        URI_MATCHER.addURI(AUTHORITY, "user/#", ITEM_ID);

    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; each method below fetches the database from it on every
        // call.
        stuHelper = new StuDBHelper(getContext(), null);
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = stuHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case ITEM:
                count = db.delete("user", selection, selectionArgs);
                break;
            case ITEM_ID:
                // The path segments of .../user/5 are ["user", "5"], so index 1 is the id.
                String id = uri.getPathSegments().get(1);
                String[] args = getArgs(selectionArgs, id);
                // With selection "c_name=?" and args {"Tom"}, the clause becomes "id=? AND
                // (c_name=?)" with args {"5", "Tom"}. The parentheses keep an OR in the caller's
                // selection from escaping the id check.
                count = db.delete("user", "id=? " + (TextUtils.isEmpty(selection) ? "" : "AND (" + selection + ")"), args);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        }
        db.close();
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Nullable
    private String[] getArgs(String[] selectionArgs, String id) {
        String[] args = (selectionArgs == null) ? new String[1] : new String[selectionArgs.length + 1];
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        args[0] = id;
        return args;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (URI_MATCHER.match(uri)) {
            case ITEM:
                type = CONTENT_TYPE;
                break;
            case ITEM_ID:
                type = CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = stuHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case ITEM:
            // Any id in the URI is ignored; both forms insert a new row, and its key comes from
            // values or from SQLite.
            case ITEM_ID:
                long rowid = db.insert("user", null, values);
                db.close();
                // insert returns -1 on failure, so only a positive row id yields a URI. Observers
                // are notified on the new item URI, e.g. .../user/7, rather than on the request
                // URI.
                if (rowid > 0) {
                    Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, rowid);
                    getContext().getContentResolver().notifyChange(itemUri, null);
                    return itemUri;
                }
                return null;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = stuHelper.getReadableDatabase();
        Cursor cursor;
        switch (URI_MATCHER.match(uri)) {
            case ITEM:
                cursor = db.query("user", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ITEM_ID:
                String id = uri.getPathSegments().get(1);
                String[] args = getArgs(selectionArgs, id);
                cursor = db.query("user", projection, "id=? " + (TextUtils.isEmpty(selection) ? "" : "AND (" + selection + ")"), args,
                        null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The database is left open because the returned cursor still reads from it; closing the
        // cursor is up to the caller.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = stuHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case ITEM:
                count = db.update("user", values, selection, selectionArgs);
                break;
            case ITEM_ID:
                String id = uri.getPathSegments().get(1);
                String[] args = getArgs(selectionArgs, id);
                count = db.update("user", values, "id=? " + (TextUtils.isEmpty(selection) ? "" : "AND (" + selection + ")"), args);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " +uri);
        }
        // The database is closed before observers of the request URI are notified, and
        // notification happens even when count is 0.
        db.close();
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * 实体变ContentValues
     */
    public static ContentValues parseUser(User user) {
        // getState, getInformAllow, getIsBuy and getIsAllowTalk are stored as 1 or 0. The id is
        // included, so an insert with these values uses the user's own id rather than a generated
        // one.
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("c_name", user.getName());
        values.put("c_email", user.getEmail());
        values.put("c_email_bind", user.getIsEmailBind());
        values.put("c_phone", user.getPhone());
        values.put("c_phone_bind", user.getIsPhoneBind());
        values.put("c_photoPath", user.getPhotoPath());
        values.put("c_state", user.getState() ? 1 : 0);
        values.put("c_password", user.getPassword());
        values.put("c_paypwd", user.getPaypwd());
        values.put("c_isVerify", user.getIsVerify());
        values.put("c_points", user.getPoints());
        values.put("c_exppoints", user.getExppoints());
        values.put("c_informAllow", user.getInformAllow() ? 1 : 0);
        values.put("c_isBuy", user.getIsBuy() ? 1 : 0);
        values.put("c_isAllowTalk", user.getIsAllowTalk() ? 1 : 0);
        values.put("c_userType", user.getUserType());
        return values;
    }

    /**
     * 由光标转为实体对象
     * @param cursor 光标
     * @return 数据缺失错误返回null，否则返回User列表
     */
    public static List<User> toUser(Cursor cursor) {
        // Returns null, not an empty list, for a null or empty cursor, and closes the empty one.
        if (cursor == null) return null;
        if (cursor.getCount() < 1) {
            cursor.close();
            return null;
        }
        List<User> users = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            User user = new User();
            user.setId(cursor.getInt(cursor.getColumnIndex("id")));
            user.setName(cursor.getString(cursor.getColumnIndex("c_name")));
            user.setEmail(cursor.getString(cursor.getColumnIndex("c_email")));
            // Any nonzero stored value reads back as true, the inverse of the 1/0 written by
            // parseUser.
            user.setIsEmailBind(cursor.getInt(cursor.getColumnIndex("c_email_bind")) == 0 ? false : true);
            user.setPhone(cursor.getString(cursor.getColumnIndex("c_phone")));
            user.setIsPhoneBind(cursor.getInt(cursor.getColumnIndex("c_phone_bind")) == 0 ? false : true);
            user.setPhotoPath(cursor.getString(cursor.getColumnIndex("c_photoPath")));
            user.setState(cursor.getInt(cursor.getColumnIndex("c_state")) == 0 ? false : true);
            user.setPassword(cursor.getString(cursor.getColumnIndex("c_password")));
            user.setPaypwd(cursor.getString(cursor.getColumnIndex("c_paypwd")));
            user.setIsVerify(cursor.getShort(cursor.getColumnIndex("c_isVerify")));
            user.setPoints(cursor.getInt(cursor.getColumnIndex("c_points")));
            user.setExppoints(cursor.getInt(cursor.getColumnIndex("c_exppoints")));
            user.setInformAllow(cursor.getInt(cursor.getColumnIndex("c_informAllow")) == 0 ? false : true);
            user.setIsBuy(cursor.getInt(cursor.getColumnIndex("c_isBuy")) == 0 ? false : true);
            user.setIsAllowTalk(cursor.getInt(cursor.getColumnIndex("c_isAllowTalk")) == 0 ? false : true);
            user.setUserType(cursor.getInt(cursor.getColumnIndex("c_userType")));
            users.add(user);
            cursor.moveToNext();
        }
        // The cursor is consumed and closed here, so callers must not read from it afterwards.
        if (!cursor.isClosed()) cursor.close();
        return users;
    }
}
