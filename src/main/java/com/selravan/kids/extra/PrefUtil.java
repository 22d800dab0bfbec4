/*
 * Reads and writes single values in the private "config" shared preferences. Each put commits at
 * once on the caller's thread, so a read right after a put returns the new value.
 */
package com.selravan.kids.extra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file.
 */
public class PrefUtil {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}
}
