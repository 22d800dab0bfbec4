/*
 * Base of the app's screens; sendRequest runs the request on NetClient's thread pool, off the
 * caller's thread.
 */
package com.selravan.kids.activity;

import android.app.Activity;

import com.selravan.kids.extra.NetClient;
import com.selravan.kids.network.SocketRequest;

public class BaseActivity extends Activity {
	protected void sendRequest(SocketRequest request) {
		NetClient.execute(request);
	}
}
