package com.ralsazo.query;

import android.net.Uri;

public class BaseQuery {
	/**
	 * 如果value不为空，则将键值对添加到Paramter里
	 * 
	 * @param builder
	 * @param key
	 * @param value
	 */
	protected static void appendParamter(Uri.Builder builder, String key,
			Object value) {
		// A null value leaves the key out of the query completely.
		if (value != null) {
			builder.appendQueryParameter(key, value.toString());
		}
	}
}
