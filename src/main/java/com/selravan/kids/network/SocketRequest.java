package com.selravan.kids.network;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.selravan.kids.nav.RemoteQueryClient;
import com.selravan.kids.network.request.BasicParams;

/**
 * Sends params written by Gson and calls the listener on the main thread with the answer read as
 * params.getResponsePojo(), or with an error when there is none.
 */
public class SocketRequest implements Runnable {
	private final BasicParams params;
	private final NetWorkListener listener;

	public SocketRequest(BasicParams params, NetWorkListener<?> listener) {
		this.params = params;
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		final String answer = RemoteQueryClient.request(GsonFactory.newInstance().toJson(params));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer == null) {
					listener.onError(new VolleyError("no answer"));
				} else {
					listener.onSuccess(GsonFactory.newInstance().fromJson(answer, params.getResponsePojo()));
				}
			}
		});
	}
}
