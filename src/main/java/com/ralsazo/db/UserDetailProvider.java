package com.ralsazo.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsazo.entity.UserDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户详细资料关联数据库操作类，表 user_detail，主键为用户 id
 */
public class UserDetailProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ralsazo.db.UserDetailProvider";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ralsazo.db.UserDetailProvider";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ralsazo.db.UserDetailProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user_detail");
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public static final int ITEM = 1;
    public static final int ITEM_ID = 2;
    private StuDBHelper stuHelper;

    static {
        // '#' matches only a numeric path segment, so a URI like user_detail/abc gets NO_MATCH and
        // where() throws.
        URI_MATCHER.addURI(AUTHORITY, "user_detail", ITEM);
        URI_MATCHER.addURI(AUTHORITY, "user_detail/#", ITEM_ID);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper. The database is opened on the first getReadableDatabase or
        // getWritableDatabase call.
        stuHelper = new StuDBHelper(getContext(), null);
        return true;
    }

    /**
     * 按 URI 得到条件及参数：{selection, args...}，带 id 时加 id=?
     */
    private static Object[] where(Uri uri, String selection, String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
            case ITEM:
                return new Object[]{selection, selectionArgs};
            case ITEM_ID:
                // Example: the URI .../user_detail/7 with selection "c_sex=?" and args {"1"} gives
                // "id=? AND (c_sex=?)" with args {"7","1"}. The id must be args[0] because id=?
                // comes first.
                int n = selectionArgs == null ? 0 : selectionArgs.length;
                String[] args = new String[n + 1];
                // Path segment 0 is "user_detail", so segment 1 is the numeric id that URI_MATCHER
                // has already checked.
                args[0] = uri.getPathSegments().get(1);
                if (n > 0) System.arraycopy(selectionArgs, 0, args, 1, n);
                return new Object[]{"id=? " + (TextUtils.isEmpty(selection) ? "" : "AND (" + selection + ")"), args};
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] w = where(uri, selection, selectionArgs);
        SQLiteDatabase db = stuHelper.getWritableDatabase();
        int count = db.delete("user_detail", (String) w[0], (String[]) w[1]);
        db.close();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        where(uri, null, null);
        // where() is called only so that unknown URIs throw. An id URI gets the single-item type,
        // and the table URI gets the directory type.
        return URI_MATCHER.match(uri) == ITEM ? CONTENT_TYPE : CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null, null); // 未知 URI 抛出异常
        SQLiteDatabase db = stuHelper.getWritableDatabase();
        // The row is inserted the same way for both URI forms. Any id in the URI is ignored, so
        // values must carry the id itself. SQLiteDatabase.insert returns -1 on failure, which
        // leads to a null result and no change notification.
        long rowid = db.insert("user_detail", null, values);
        db.close();
        if (rowid > 0) {
            Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, rowid);
            getContext().getContentResolver().notifyChange(itemUri, null);
            return itemUri;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object[] w = where(uri, selection, selectionArgs);
        // The database is left open here because closing it would invalidate the returned cursor.
        // The caller owns the cursor and closes it.
        return stuHelper.getReadableDatabase().query("user_detail", projection, (String) w[0], (String[]) w[1],
                null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object[] w = where(uri, selection, selectionArgs);
        SQLiteDatabase db = stuHelper.getWritableDatabase();
        int count = db.update("user_detail", values, (String) w[0], (String[]) w[1]);
        db.close();
        return count;
    }

    /**
     * 实体变ContentValues
     */
    public static ContentValues parseUserDetail(UserDetail detail) {
        ContentValues values = new ContentValues();
        values.put("id", detail.getId());
        values.put("c_sex", detail.getSex());
        // A birthday is stored as epoch milliseconds, or as SQL NULL when it is absent.
        // toUserDetail reads it back with new Date(getLong).
        values.put("c_birthday", detail.getBirthday() == null ? null : detail.getBirthday().getTime());
        values.put("c_trueName", detail.getTrueName());
        values.put("c_qqNO", detail.getQqNO());
        values.put("c_brifIntrodction", detail.getBrifIntrodction());
        return values;
    }

    /**
     * 由光标转为实体对象
     * @return 没有数据返回null，否则返回UserDetail列表
     */
    public static List<UserDetail> toUserDetail(Cursor cursor) {
        // The cursor must include every column read below. getColumnIndex gives -1 for a missing
        // column, and the read with that index then fails.
        if (cursor == null || cursor.getCount() < 1) return null;
        List<UserDetail> details = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserDetail detail = new UserDetail();
            detail.setId(cursor.getInt(cursor.getColumnIndex("id")));
            int i = cursor.getColumnIndex("c_sex");
            // The isNull checks keep SQL NULL as null. Calling getInt alone would return 0 for a
            // NULL sex, and getLong would return 0 for a NULL birthday.
            detail.setSex(cursor.isNull(i) ? null : cursor.getInt(i));
            i = cursor.getColumnIndex("c_birthday");
            detail.setBirthday(cursor.isNull(i) ? null : new Date(cursor.getLong(i)));
            detail.setTrueName(cursor.getString(cursor.getColumnIndex("c_trueName")));
            detail.setQqNO(cursor.getString(cursor.getColumnIndex("c_qqNO")));
            detail.setBrifIntrodction(cursor.getString(cursor.getColumnIndex("c_brifIntrodction")));
            details.add(detail);
            cursor.moveToNext();
        }
        // On the normal path the cursor is closed here, so the caller must not reuse it. The early
        // null return leaves the cursor as it was.
        if (!cursor.isClosed()) cursor.close();
        return details;
    }
}
