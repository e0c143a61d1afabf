/*
 * Typed get and save helpers read and write int, long, string and boolean values in any private
 * SharedPreferences file the caller names, and the named wrappers below fix the file to
 * setting_info or user_info. isFirst, checkVersion and getLastVersion chain together to detect a
 * first run or an upgrade by comparing the stored last_version_code with
 * VersionUtils.getVersionCode. Calling isFirst has a side effect: it stores the current version
 * code, so after an upgrade only the first call takes the upgrade path.
 */
package com.ralsazo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferUtils {
	public static final String SHARED_PREFERENCE_SETTING = "setting_info";
	public static final String SHARED_PREFERENCE_USER_INFO = "user_info";
	public static final String USER_BIND_USER_ID = "bind_user_Id";
	public static final String USER_BIND_CHANNEL_ID = "channel_Id";
	public static final String USER_BIND_CHANNEL_ID_DATE = "bind_date";
	public static final String USER_INFO_USER_DETAIL_DATE  = "detail_update_time";
	/**
	 * USER_INFO_NAME and USER_INFO_PASSWORD are the keys that forgetAccount removes from the
	 * user_info file.
	 */
	public static final String USER_INFO_PASSWORD = "userPwd";
	public static final String USER_INFO_NAME= "userName";
	/**
	 * The private keys below are reached only through the wrappers in this class, and all of them
	 * live in the setting_info file.
	 */
	private static final String SETTING_HOME_INDEX = "home_index_location";

	private static final String SETTING_LOCATED_CITY_ID = "located_city_id";
	
	private static final String SETTING_LOCATED_DISTRICT = "located_city_code";
	private static final String SETTING_LAST_VERSION = "last_version_code";

	private static final String SETTING_IS_FIRST = "is_first";

	/**
	 * Each getter opens the file by name on every call; a key missing from that file yields
	 * defaultValue, while a key stored there as another type throws ClassCastException.
	 */
	public static int getInt(Context context, String FileKey, String key, int defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FileKey, Activity.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defaultValue);
	}

	/**
	 * Every saver commits through apply(): the in-memory copy changes at once, so an immediate
	 * getter sees the new value, and the disk write happens in the background.
	 */
	public static void saveInt(Context context, String FileKey, String key, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FileKey, Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static long getLong(Context context, String FileKey, String key, long defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FileKey, Activity.MODE_PRIVATE);
		return sharedPreferences.getLong(key, defaultValue);
	}

	public static void saveLong(Context context, String FileKey, String key, long value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FileKey, Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static String getString(Context context, String FileKey, String key, String defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FileKey, Activity.MODE_PRIVATE);
		return sharedPreferences.getString(key, defaultValue);
	}

	public static void saveString(Context context, String FileKey, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FileKey, Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	public static boolean getBoolean(Context context, String FileKey, String key, boolean defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FileKey, Activity.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	public static void saveBoolean(Context context, String FileKey, String key, boolean value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FileKey, Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/** Forgets the saved account, so that InitUserService logs nobody in with it. */
	public static void forgetAccount(Context context) {
		// Both removals go into one editor, so a single apply commits them together.
		context.getSharedPreferences(SHARED_PREFERENCE_USER_INFO, Activity.MODE_PRIVATE).edit()
				.remove(USER_INFO_NAME).remove(USER_INFO_PASSWORD).apply();
	}

	/**
	 * Reads the saved home page index, 0 by default.
	 */
	public static int getHomeIndex(Context context) {
		return getInt(context, SharedPreferUtils.SHARED_PREFERENCE_SETTING, SharedPreferUtils.SETTING_HOME_INDEX, 0);
	}

	public static void updateHomeIndex(Context context, int location) {
		saveInt(context, SharedPreferUtils.SHARED_PREFERENCE_SETTING, SharedPreferUtils.SETTING_HOME_INDEX, location);
	}

	public static int getLocatedCity(Context context) {
		// Returned as the city id whenever none has been saved.
		int defaultCity = 260;
		return getInt(context, SharedPreferUtils.SHARED_PREFERENCE_SETTING, SharedPreferUtils.SETTING_LOCATED_CITY_ID, defaultCity);
	}

	public static void setLocatedCity(Context context, int cityId) {
		saveInt(context, SharedPreferUtils.SHARED_PREFERENCE_SETTING, SharedPreferUtils.SETTING_LOCATED_CITY_ID, cityId);
	}
	
	public static String getDistrict(Context context){
		// Null when no district has been saved.
		return getString(context, SharedPreferUtils.SHARED_PREFERENCE_SETTING, SharedPreferUtils.SETTING_LOCATED_DISTRICT, null);
	}
	
	public static void setDistrict(Context context, String district) {
		saveString(context, SharedPreferUtils.SHARED_PREFERENCE_SETTING, SharedPreferUtils.SETTING_LOCATED_DISTRICT, district);
	}
	
	/**
	 * Gets the version code recorded at the last run. When none is recorded, the current version code is stored and returned.
	 */
	public static int getLastVersion(Context context) {
		// -1 marks a missing entry, and any negative stored value is treated the same way.
		// Example: on a fresh install with version code 5 nothing is stored, so 5 is saved and
		// returned.
		int lastVersionCode = getInt(context, SharedPreferUtils.SHARED_PREFERENCE_SETTING, SharedPreferUtils.SETTING_LAST_VERSION, -1);

		if (lastVersionCode < 0) {
			lastVersionCode = VersionUtils.getVersionCode(context);
			updateLastVersion(context, lastVersionCode);
		}

		return lastVersionCode;
	}

	public static void updateLastVersion(Context context, int versionCode) {
		saveInt(context, SharedPreferUtils.SHARED_PREFERENCE_SETTING, SharedPreferUtils.SETTING_LAST_VERSION, versionCode);
	}

	/**
	 * Compares the recorded version with the current one; if the current one is newer, saves it and returns true.
	 */
	private static boolean checkVersion(Context context) {
		int lastVersion = getLastVersion(context);
		int currentVersion = VersionUtils.getVersionCode(context);

		// Only a strictly larger code counts: stored 6 with current 5 returns false and keeps 6
		// stored.
		if (lastVersion < currentVersion) {
			updateLastVersion(context, currentVersion);

			return true;
		}

		return false;
	}

	/**
	 * Returns true on the first run and after a version upgrade.
	 */
	public static boolean isFirst(Context context) {
		// Example: stored 5 with current 6 makes checkVersion save 6 and return true, so true
		// comes back without reading is_first. A later call sees 6 against 6 and returns the saved
		// is_first value, which the upgrade does not reset.
		boolean updated = checkVersion(context);     // versionCode has changed, treat as first run
		
		if (!updated) {      // versionCode unchanged, read the stored flag, true by default
			// On a fresh install getLastVersion has just saved the current code, so checkVersion
			// returns false and this read gives true until setIsFirst(false) is called.
			return getBoolean(context, SharedPreferUtils.SHARED_PREFERENCE_SETTING, SharedPreferUtils.SETTING_IS_FIRST, true);
		}

		return true;
	}

	public static void setIsFirst(Context context, boolean isFirst) {
		saveBoolean(context, SharedPreferUtils.SHARED_PREFERENCE_SETTING, SharedPreferUtils.SETTING_IS_FIRST, isFirst);
	}

}
