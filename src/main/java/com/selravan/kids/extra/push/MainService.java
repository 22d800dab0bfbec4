/*
 * Runs the map screen's background reads and the app download from one service that is both bound
 * and started. The binder's register and disconnect both call connect. connect snapshots the watch
 * ids, then on NetClient's executor fetches each watch's config and after that the account's
 * removal records. It hands every result back to the main thread through handler. listener and
 * downloading are shared between the binder calls and these callbacks.
 */
package com.selravan.kids.extra.push;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.gson.reflect.TypeToken;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.NetClient;
import com.selravan.kids.extra.net.TerminalConfigParams;
import com.selravan.kids.extra.net.TerminalConfigResult;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.extra.net.UserReadParams;
import com.selravan.kids.extra.net.UserReadResult;
import com.selravan.kids.service.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The push service. Bound by the map screen: on register and after each disconnect it reads the
 * listed watches' configs into AppConfig.terminalConfigMap (then onDone) and the account's removals
 * from watches, which go to the listener, or to push.db's kickuser table while nobody listens.
 * Started with extra "type": 2016 downloads the app (extras "url", "ver").
 */
public class MainService extends Service {
	/**
	 * Results of connect and of the download receiver are delivered through this handler, on the
	 * main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LocalBinder binder = new LocalBinder();
	private KickListener listener;
	private boolean downloading;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as type 0, which falls to the default case and does nothing.
		int type = intent == null ? 0 : intent.getIntExtra("type", 0);
		switch (type) {
			case 2016:
				binder.downloadApp(intent.getStringExtra("url"), intent.getStringExtra("ver"));
				break;

			case 1044:
				PushLogSync.start(this);
				break;

			default:
				break;
		}
		// If the process is killed, the system does not recreate the service, and a command's work
		// is not retried.
		return START_NOT_STICKY;
	}

	/** Reads the watches' configs and the account's removals, off the main thread. */
	private void connect() {
		// Read on the calling thread before the background task starts; the ids are copied so the
		// background loop never walks AppConfig.terminalList itself.
		final String userKey = AppConfig.userKey;
		final String userId = AppConfig.userId;
		final List<String> terminalIds = new ArrayList<String>();
		if (AppConfig.terminalList != null) {
			for (TerminalListResult terminal : AppConfig.terminalList) {
				terminalIds.add(terminal.terminalid);
			}
		}
		NetClient.execute(new Runnable() {
			@Override
			public void run() {
				final List<TerminalConfigResult> configs = new ArrayList<TerminalConfigResult>();
				for (String terminalId : terminalIds) {
					String response = NetClient.requestSync(MainService.this,
							new TerminalConfigParams(userKey, terminalId));
					// A watch whose request fails or returns a nonzero state is skipped, so its
					// old entry in terminalConfigMap stays as it was.
					if (response != null && NetClient.getState(response) == 0) {
						TerminalConfigResult config = NetClient.parseObject(TerminalConfigResult.class, response);
						// The id comes from the request, because the config is stored under it.
						config.terminalid = terminalId;
						configs.add(config);
					}
				}
				// This is posted before the removals are requested, so on the main thread onDone
				// runs before any onUserKicked from the same connect.
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (TerminalConfigResult config : configs) {
							AppConfig.terminalConfigMap.put(config.terminalid, config);
						}
						if (listener != null) {
							listener.onDone();
						}
					}
				});

				// userId was captured when connect started, so stored removals belong to that
				// account even if AppConfig.userId changes in the meantime.
				String response = NetClient.requestSync(MainService.this, new UserReadParams(userKey, userId));
				if (response != null && NetClient.getState(response) == 0) {
					@SuppressWarnings("unchecked")
					final List<UserReadResult.KickUser> kicks = (List<UserReadResult.KickUser>) NetClient.parseList(
							new TypeToken<List<UserReadResult.KickUser>>() {
							}.getType(), response);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// listener is checked per item at delivery time; with none registered,
							// each removal becomes a kickuser row, so two removals arriving after
							// unregister give two rows.
							for (UserReadResult.KickUser kick : kicks) {
								if (listener != null) {
									listener.onUserKicked(kick);
								} else {
									keepKick(userId, kick);
								}
							}
						}
					});
				}
			}
		});
	}

	/** Keeps a removal for the map screen's next start. */
	private void keepKick(String userId, UserReadResult.KickUser kick) {
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		values.put("terminalid", kick.terminalid);
		// Stored unread, under the account and the watch.
		values.put("isread", 0);
		values.put("imei", kick.imei);
		values.put("time", kick.time);
		getContentResolver().insert(MyContentProvider.kickUserUri, values);
	}

	/** Opens the system's installer for the downloaded app. */
	private void install(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A Service has no task of its own, so the installer activity needs a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Implements PushListener, so a client that receives it from onBind drives the service through
	 * that interface.
	 */
	private class LocalBinder extends Binder implements PushListener {

		@Override
		public void register(KickListener kickListener) {
			listener = kickListener;
			connect();
		}

		@Override
		public void unregister(KickListener kickListener) {
			// Only the current listener can clear itself, so a late unregister from an older
			// screen leaves a newer listener in place.
			if (listener == kickListener) {
				listener = null;
			}
		}

		@Override
		public void disconnect() {
			connect();
		}

		@Override
		public void downloadApp(String url, String ver) {
			// The flag stays true until the receiver reports or download returns a ready path.
			downloading = true;
			String path = DownloadService.download(MainService.this, url, "app_" + ver + ".apk",
					new ResultReceiver(handler) {
						@Override
						protected void onReceiveResult(int resultCode, Bundle resultData) {
							downloading = false;
							// Only result code 0 installs, using EXTRA_PATH; any other code just
							// clears the flag.
							if (resultCode == 0) {
								install(resultData.getString(DownloadService.EXTRA_PATH));
							}
						}
					});
			// A non-null path is installed at once instead of waiting for the receiver.
			if (path != null) {
				downloading = false;
				install(path);
			}
		}

		@Override
		public boolean isDownloading() {
			return downloading;
		}
	}
}
