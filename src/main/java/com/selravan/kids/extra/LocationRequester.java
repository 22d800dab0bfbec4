package com.selravan.kids.extra;

import android.content.Context;

import com.selravan.kids.extra.net.LocationParams;
import com.selravan.kids.extra.net.LocationResult;
import com.selravan.kids.extra.net.Params;

/**
 * Asks the backend where a watch is, on a worker thread, and tells a LocationCallback.
 */
public class LocationRequester {
	static long pollInterval = 2000;

	/**
	 * Has the watch locate itself: 101 with the last fix at once, then polls until a newer fix
	 * (200) or gives up with the last one (102); 1 when the backend does not answer, 2 when it
	 * refuses.
	 */
	public static void locate(final LocationCallback callback, final String userKey, final String userId,
			final String terminalId, final Context context) {
		callback.start();
		NetClient.execute(new Runnable() {
			@Override
			public void run() {
				String answer = NetClient.requestSync(context, new LocateParams(userKey, userId, terminalId));
				if (answer == null || NetClient.getState(answer) != 0) {
					finish(callback, answer == null ? 1 : 2, null);
					return;
				}
				LocationResult last = query(context, userKey, terminalId);
				if (last == null) {
					finish(callback, 1, null);
					return;
				}
				callback.onResult(101, last);
				while (callback.getPendingCount() > 0) {
					try {
						Thread.sleep(pollInterval);
					} catch (InterruptedException e) {
						return;
					}
					if (callback.isLocating()) {
						NetClient.requestSync(context, new LocateParams(userKey, userId, terminalId));
					}
					LocationResult fix = query(context, userKey, terminalId);
					if (fix != null && fix.curdatetime != null && !fix.curdatetime.equals(last.curdatetime)) {
						if (callback.getPendingCount() > 0) {
							callback.onResult(200, fix);
						}
						return;
					}
					if (!callback.poll()) {
						return;
					}
				}
				callback.onResult(102, last);
			}
		});
	}

	/** The watch's last fix: 101 with it, 1 when there is no answer. */
	public static void queryLocation(final LocationCallback callback, final String userKey, String userId,
			final String terminalId, final Context context) {
		NetClient.execute(new Runnable() {
			@Override
			public void run() {
				LocationResult last = query(context, userKey, terminalId);
				callback.onResult(last == null ? 1 : 101, last);
			}
		});
	}

	private static void finish(LocationCallback callback, int status, LocationResult location) {
		callback.cancel();
		callback.onResult(status, location);
	}

	private static LocationResult query(Context context, String userKey, String terminalId) {
		String answer = NetClient.requestSync(context, new LocationParams(userKey, terminalId));
		if (answer == null || NetClient.getState(answer) != 0) {
			return null;
		}
		return NetClient.parseObject(LocationResult.class, answer);
	}

	/** Asks the backend to have the watch locate itself now. */
	private static class LocateParams extends Params {
		private String userkey;
		private String userid;
		private String terminalid;

		LocateParams(String userkey, String userid, String terminalid) {
			super("locate");
			this.userkey = userkey;
			this.userid = userid;
			this.terminalid = terminalid;
		}

		@Override
		public int getType() {
			return 1007;
		}

		@Override
		protected void serialize() {
			builder.append("\"userkey\":\"").append(string(userkey)).append("\",");
			builder.append("\"userid\":\"").append(string(userid)).append("\",");
			builder.append("\"terminalid\":\"").append(string(terminalid)).append("\"");
		}
	}
}
