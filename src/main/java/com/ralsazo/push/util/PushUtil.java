package com.ralsazo.push.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushUtil {
	private static final String PREFS = "push_info";
	private static final String KEY_CHANNEL_ID = "push_channel_id";

	/** This install's push channel id: made on first use, then kept in preferences. */
	public static synchronized String getChannelId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_CHANNEL_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_CHANNEL_ID, id).apply();
		}
		return id;
	}
}
