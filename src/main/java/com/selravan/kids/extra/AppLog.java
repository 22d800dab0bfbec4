/*
 * Logs through android.util.Log under the fixed tag kids, at verbose, debug and info levels;
 * String.valueOf turns a null text into "null".
 */
package com.selravan.kids.extra;

import android.util.Log;

public class AppLog {
	private static final String TAG = "kids";
	private static final AppLog instance = new AppLog();

	public static AppLog getInstance() {
		return instance;
	}

	public void log(String text) {
		Log.v(TAG, String.valueOf(text));
	}

	public void debug(String text) {
		Log.d(TAG, String.valueOf(text));
	}

	public void info(String text) {
		Log.i(TAG, String.valueOf(text));
	}
}
