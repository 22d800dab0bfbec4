package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK (not served by a registry): there is no push service here, so
 * initialize connects to nothing. The app reads its push log from the backend instead.
 */
public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}
}
