package com.selravan.kids.extra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selravan.kids.nav.MapNavigator;

/**
 * Tells its owner when the phone's connection comes or goes.
 */
public abstract class NetworkReceiver extends BroadcastReceiver {

	public abstract void onNetworkChanged(boolean connected);

	@Override
	public void onReceive(Context context, Intent intent) {
		onNetworkChanged(MapNavigator.isNetworkAvailable(context));
	}
}
