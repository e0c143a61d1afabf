/*
 * Turns a file or content Uri into a filesystem path; for content it asks the content resolver for
 * the media DATA column.
 */
package com.ralsazo.util.text;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriParse {

	/** File path of a file: or content: Uri, null when it has none. */
	public static String getPath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// A Uri with no scheme is taken as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String[] projection = {MediaStore.MediaColumns.DATA};
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// Only the first row is read; getColumnIndexOrThrow throws if the result
						// has no DATA column.
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}
		// Other schemes, a null cursor and an empty result all end here.
		return null;
	}
}
