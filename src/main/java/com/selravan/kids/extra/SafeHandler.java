package com.selravan.kids.extra;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A handler on the main looper; once its owner sets destroyed, messages are dropped.
 */
public class SafeHandler extends Handler {
	public boolean destroyed;

	public SafeHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (!destroyed) {
			super.dispatchMessage(msg);
		}
	}
}
