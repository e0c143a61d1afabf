/*
 * Stores and reads single boolean, long and string values in one private SharedPreferences file
 * named by APP_NAME, and shows short toasts. Each call opens the file by that name, so all methods
 * here share one key space, and a key written as one type but read as another throws
 * ClassCastException. Writes use apply(), which updates the in-memory copy at once and saves to
 * disk in the background.
 */
package com.ralsazo.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class Tool {
	/**
	 * Not final: assigning another name makes all later calls read and write a different file, and
	 * values already saved stay in the old one.
	 */
	public static String APP_NAME = "KaoPu";
	
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	public static void PutSharedPreferences(Context context, String name,Boolean value){
		SharedPreferences sp = context.getSharedPreferences(APP_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null value throws NullPointerException when it is unboxed here; the Long overload
		// behaves the same, as does a null defaultValue in GetSharedPreferences.
		editor.putBoolean(name, value);
		editor.apply();
	}
	
	public static boolean GetSharedPreferences(Context context, String name,Boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(APP_NAME, context.MODE_PRIVATE);
		return sp.getBoolean(name, defaultValue);
	}
	
	public static void PutSharePreferences(Context context, String name, Long value) {
		SharedPreferences sp = context.getSharedPreferences(APP_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(name, value);
		editor.apply();
	}

	public static void PutSharePreferences(Context context, String name, String value) {
		SharedPreferences sp = context.getSharedPreferences(APP_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(name, value);
		editor.apply();
	}

	public static long GetLONGSharedPreferences(Context context, String name,int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(APP_NAME, context.MODE_PRIVATE);
		return sp.getLong(name, defaultValue);
	}

	public static String GetStringSharedPreferences(Context context, String name,String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(APP_NAME, context.MODE_PRIVATE);
		return sp.getString(name, defaultValue);
	}
	
}
