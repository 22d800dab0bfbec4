package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import rx.Observable;

/**
 * Stand-in for RxPermissions (not served in the version the app was built with): asks Android for
 * the permissions and emits whether all of them are granted.
 */
public class RxPermissions {
	private final Activity activity;

	private RxPermissions(Activity activity) {
		this.activity = activity;
	}

	public static RxPermissions getInstance(Activity activity) {
		return new RxPermissions(activity);
	}

	public Observable<Boolean> request(String... permissions) {
		boolean granted = true;
		for (String permission : permissions) {
			granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
		if (!granted) {
			activity.requestPermissions(permissions, 0);
		}
		return Observable.just(granted);
	}
}
