/*
 * Exercises MyMainActivity against a running backend whose JSON state the tests edit directly. The
 * flows covered are track playback over a chosen time span, update checks from the menu and at
 * start, the notice when the account is removed from a watch, the back key's closing order, and
 * the ad banner. Each test starts the backend and logs in, then builds the screen and waits until
 * the watch info and config maps hold the expected count. Helpers then make spaced user clicks,
 * back presses and server-side changes. They also do the system's part: running DownloadService
 * and catching the installer intent.
 */
package com.selravan.kids.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selravan.kids.Backend;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.FilePaths;
import com.selravan.kids.extra.MapController;
import com.selravan.kids.extra.dialog.ConfirmDialog;
import com.selravan.kids.extra.dialog.KickDialog;
import com.selravan.kids.extra.dialog.UpdateDialog;
import com.selravan.kids.extra.push.MainService;
import com.selravan.kids.extra.push.PushDbHelper;
import com.selravan.kids.extra.push.PushListener;
import com.selravan.kids.server.BackendServer;
import com.selravan.kids.service.DownloadService;
import com.selravan.kids.yc.R;

import net.youmi.android.banner.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The map screen: the track, app updates, removal from a watch, the back key and the ad banner; with the
 * backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyMainActivityMoreTest {
	/**
	 * Robolectric's application; its shadow queues the services and activities the screen starts,
	 * which runDownload and awaitInstaller drain.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	/**
	 * Kept so a test can destroy the screen and build another one within the same test.
	 */
	private ActivityController<MyMainActivity> controller;
	private MyMainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		Backend.loggedIn();
		// Files left from an earlier test are deleted, so the APK that awaitInstaller reads can
		// only come from this test's download.
		File[] downloaded = new File(FilePaths.DOWNLOAD_DIR).listFiles();
		// listFiles returns null when the directory does not exist; the null check in the loop
		// condition covers that case.
		for (int i = 0; downloaded != null && i < downloaded.length; i++) {
			downloaded[i].delete();
		}
	}

	private void start(final int watches) throws Exception {
		controller = Robolectric.buildActivity(MyMainActivity.class).setup();
		activity = controller.get();
		// Both maps fill asynchronously after setup; waiting for both means the watch list and
		// every watch's config have arrived before any click.
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return AppConfig.terminalInfoMap.size() == watches && AppConfig.terminalConfigMap.size() == watches;
			}
		});
	}

	/** A user's click; the screen takes one click per 400 ms. */
	private void click(View view) throws Exception {
		// 450 ms clears the 400 ms window with 50 ms to spare, so back-to-back helper clicks are
		// never ignored.
		Thread.sleep(450);
		view.performClick();
	}

	private void click(int id) throws Exception {
		click(activity.findViewById(id));
	}

	private void back() {
		// Both halves of the key press are sent, as a real press would deliver them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// the menu's closing animation ends, so no animation is left running for the next test
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The watch's owner takes the account off the watch's member list. */
	private void removeFrom(String terminalId) {
		// Two backend changes: the terminal leaves user 1001's terminals, and a kick record is
		// appended to the kicks array under 1001. The record carries the terminal id, the
		// terminal's IMEI and a time. The removal test reads it through the push channel.
		JsonObject user = server.state().user("userid", "1001");
		user.getAsJsonArray("terminals").remove(new JsonPrimitive(terminalId));
		JsonObject kick = new JsonObject();
		kick.addProperty("terminalid", terminalId);
		kick.add("imei", server.state().terminal(terminalId).get("imei"));
		kick.addProperty("time", "2026-05-12 10:00:00");
		server.state().data.getAsJsonObject("kicks").getAsJsonArray("1001").add(kick);
	}

	private void publishVersion() {
		// versioncode 2 with name 1.1 makes the backend offer a newer app; awaitInstaller expects
		// exactly these two values in the downloaded file's text.
		JsonObject app = server.state().data.getAsJsonObject("app");
		app.addProperty("versioncode", 2);
		app.addProperty("ver", "1.1");
	}

	/** Android's part: runs the download the app asked for. */
	private void runDownload() throws Exception {
		// A one-element array lets the anonymous Callable hand back the intent it found.
		final Intent[] download = new Intent[1];
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// Each getNextStartedService call removes one intent from the queue, so intents
				// for other services are consumed and skipped while polling.
				for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
					if (i.getComponent().getClassName().equals(DownloadService.class.getName())) {
						download[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		// The captured intent is delivered by hand to a freshly built DownloadService.
		Robolectric.buildService(DownloadService.class, download[0]).create().startCommand(0, 1);
	}

	/** An account with one watch, which the screen picks by itself. */
	private void oneWatch() throws Exception {
		// The backend user holds T1001 and T1002; dropping T1002 leaves one watch, and start(1)
		// waits for that single one.
		server.state().user("userid", "1001").getAsJsonArray("terminals").remove(new JsonPrimitive("T1002"));
		start(1);
	}

	private Intent awaitInstaller() throws Exception {
		final Intent[] started = new Intent[1];
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// Every queued activity intent is drained and the last ACTION_VIEW seen is kept,
				// so other started screens do not end the wait.
				for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
					started[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : started[0];
				}
				return started[0] != null;
			}
		});
		// The intent must carry the APK MIME type, and its data path must name a file whose UTF-8
		// text matches what publishVersion set.
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		assertEquals("kids watch app 1.1, version code 2",
				new String(Files.readAllBytes(new File(started[0].getData().getPath()).toPath()), "UTF-8"));
		return started[0];
	}

	/**
	 * Reads the message of the app's own dialogs (update, confirm, kick), which share the
	 * dialog_text view.
	 */
	private String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
	}

	@Test
	public void trackPanelPicksTheSpanAndPlaysIt() throws Exception {
		// The default zone is pinned so the panel's times are read in one fixed zone whatever the
		// machine's; the finally block restores it for other tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			oneWatch();
			click(R.id.fragment_baidumap_actionbar_ll2);
			TextView startText = (TextView) activity.findViewById(R.id.start_text);
			// Formatted in the zone just set, matching the panel's default span of the whole
			// current day.
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			assertEquals(today + " 00:00", startText.getText().toString());
			assertEquals(today + " 23:59", ((TextView) activity.findViewById(R.id.stop_text)).getText().toString());

			click(startText);
			Dialog picker = ShadowDialog.getLatestDialog();
			((TimePicker) picker.findViewById(R.id.datetime_time)).setCurrentHour(8);
			((TimePicker) picker.findViewById(R.id.datetime_time)).setCurrentMinute(5);
			picker.findViewById(R.id.datetime_ok).performClick();
			assertEquals(today + " 08:05", startText.getText().toString());
			activity.findViewById(R.id.bsswitch).performClick();
			click(R.id.track_image_ok);

			// 08:10 (a base station's), 08:20, 08:30: the 08:00 point is before the span
			final SeekBar seekBar = (SeekBar) activity.findViewById(R.id.locus_play_contol_seekbar);
			final MapController map = activity.mapFragment.getMapController();
			// The points at 08:10, 08:20 and 08:30 give a seek bar max of the last index, 2, and
			// playback starts once they load.
			Backend.await(new Callable<Boolean>() {
				public Boolean call() {
					return seekBar.getMax() == 2 && map.isPlaying();
				}
			});
			// The play button toggles, so clicking it while playing pauses.
			click(R.id.locus_play_contol_play_iv);
			assertFalse(map.isPlaying());
			SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
			// A touch drag is replayed through the bar's listener: start, move to 0, stop. Idling
			// 3 s then shows the paused playback stays at 0.
			drag.onStartTrackingTouch(seekBar);
			seekBar.setProgress(0);
			drag.onStopTrackingTouch(seekBar);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			assertEquals(0, seekBar.getProgress());
			// Two nexts from 0 give 2, and one previous gives 1.
			click(R.id.locus_play_contol_playNext_iv);
			click(R.id.locus_play_contol_playNext_iv);
			assertEquals(2, seekBar.getProgress());
			click(R.id.locus_play_contol_playPre_iv);
			assertEquals(1, seekBar.getProgress());
			// Resumed at index 1, one second of looper time advances it to the last index, 2.
			click(R.id.locus_play_contol_play_iv);
			assertTrue(map.isPlaying());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals(2, seekBar.getProgress());

			// a span with one point: 08:25 to 23:59 holds 08:30; it shows and the playback ends there
			click(R.id.fragment_baidumap_actionbar_ll2);
			click(startText);
			picker = ShadowDialog.getLatestDialog();
			((TimePicker) picker.findViewById(R.id.datetime_time)).setCurrentHour(8);
			((TimePicker) picker.findViewById(R.id.datetime_time)).setCurrentMinute(25);
			picker.findViewById(R.id.datetime_ok).performClick();
			click(R.id.track_image_ok);
			// A single point gives max 0; after 2 s of idling, playback has stopped by itself at
			// progress 0.
			Backend.await(new Callable<Boolean>() {
				public Boolean call() {
					return seekBar.getMax() == 0;
				}
			});
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			assertFalse(map.isPlaying());
			assertEquals(0, seekBar.getProgress());

			// a span without points: 00:00 to 07:00
			click(R.id.fragment_baidumap_actionbar_ll2);
			// Reopening the panel puts the start back to midnight, so setting the stop hour to 7
			// makes the span 00:00 to 07:00.
			assertEquals(today + " 00:00", startText.getText().toString());
			click(R.id.stop_text);
			picker = ShadowDialog.getLatestDialog();
			((TimePicker) picker.findViewById(R.id.datetime_time)).setCurrentHour(7);
			picker.findViewById(R.id.datetime_ok).performClick();
			click(R.id.track_image_ok);
			Backend.await(new Callable<Boolean>() {
				public Boolean call() {
					// With no points the screen shows the not_track_info toast instead of loading
					// playback.
					return app.getString(R.string.not_track_info).equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void updateFromTheMenuAnswersCurrentOrDownloadsAndInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(2);
		// With the backend still at its first version, the check answers with the not_need_update
		// toast.
		click(activity.updateButton);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.not_need_update).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// After 1.1 is published, the same button shows download_last_release_app; the helpers
		// then drive the download and the installer intent.
		publishVersion();
		click(activity.updateButton);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.download_last_release_app).equals(
						ShadowToast.getTextOfLatestToast());
			}
		});
		runDownload();
		awaitInstaller();
	}

	@Test
	public void newVersionAtStartIsDownloadedOnWifiElseOffered() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		publishVersion();
		// not on Wi-Fi: the update dialog; its OK has MainService download
		start(2);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		Intent service;
		// Queued service intents are popped until one has type extra 2016; its url and ver must
		// name the published 1.1 APK.
		do {
			service = shadowOf(app).getNextStartedService();
		} while (service.getIntExtra("type", 0) != 2016);
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getStringExtra("url").endsWith("/app/1.1.apk"));
		assertEquals("1.1", service.getStringExtra("ver"));
		// The first screen is torn down so that the next start() builds a new one with Wi-Fi
		// active.
		controller.pause().stop().destroy();

		// on Wi-Fi: downloaded at once, then the install dialog
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		Backend.loggedIn();
		start(2);
		// No dialog is clicked here: on Wi-Fi the download intent must come right after start.
		runDownload();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof ConfirmDialog
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(app.getString(R.string.update_app_explain), dialogText(ShadowDialog.getLatestDialog()));
		// Intents queued earlier are cleared, so an older ACTION_VIEW cannot satisfy
		// awaitInstaller; only what the OK click starts counts.
		shadowOf(app).clearNextStartedActivities();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		awaitInstaller();
	}

	@Test
	public void removalFromAWatchIsToldAndTheListReloaded() throws Exception {
		start(2);
		final PushListener[] push = new PushListener[1];
		// The bound MainService's binder is used as a PushListener, which lets the test drop the
		// push connection.
		app.bindService(new Intent(app, MainService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				push[0] = (PushListener) binder;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return push[0] != null;
			}
		});

		// the push channel reconnects and reads the removal while the screen listens
		removeFrom("T1002");
		push[0].disconnect();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof KickDialog;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog names the removed watch by its backend name, followed by
		// kick_from_memberlist.
		assertEquals("小红" + app.getString(R.string.kick_from_memberlist), dialogText(dialog));
		dialog.findViewById(R.id.dialog_ok).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// OK reloads the list, and only T1001 may remain.
				return AppConfig.terminalInfoMap.size() == 1 && AppConfig.terminalInfoMap.containsKey("T1001");
			}
		});

		// with the screen gone the removal is kept, and shown at the next start
		controller.pause().stop().destroy();
		removeFrom("T1001");
		push[0].disconnect();
		// With no screen listening, the kick becomes one row in push.db's kickuser table instead
		// of a dialog.
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseUtils.queryNumEntries(PushDbHelper.getInstance(app).getReadableDatabase(),
						"kickuser") == 1;
			}
		});
		Backend.loggedIn();
		// The new screen's controller is not kept; the test only needs the stored kick to show on
		// it.
		Robolectric.buildActivity(MyMainActivity.class).setup();
		final Dialog[] kick = new Dialog[1];
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// All shown dialogs are scanned for a showing KickDialog, rather than taking only
				// the latest one.
				for (Dialog shown : ShadowDialog.getShownDialogs()) {
					kick[0] = shown instanceof KickDialog && shown.isShowing() ? shown : kick[0];
				}
				return kick[0] != null;
			}
		});
		assertEquals("小明" + app.getString(R.string.kick_from_memberlist), dialogText(kick[0]));
		// Showing the stored kick removes its row, leaving kickuser empty.
		assertEquals(0, DatabaseUtils.queryNumEntries(PushDbHelper.getInstance(app).getReadableDatabase(),
				"kickuser"));
	}

	@Test
	public void backClosesPanelListAndMenuThenExitsOnASecondPress() throws Exception {
		// Each back press closes one layer, in this order: the track panel, the watch list, the
		// side menu. With nothing open, the first press only shows the press_to_exit toast and the
		// second finishes the screen.
		oneWatch();
		click(R.id.fragment_baidumap_actionbar_ll2);
		assertTrue(activity.findViewById(R.id.start_text).isShown());
		back();
		assertFalse(activity.findViewById(R.id.start_text).isShown());

		click(R.id.title_bar_right_iv);
		assertFalse(activity.terminalListHidden);
		back();
		assertTrue(activity.terminalListHidden);

		click(R.id.title_bar_left_iv);
		assertTrue(activity.menuOpened);
		back();
		assertFalse(activity.menuOpened);

		back();
		assertEquals(app.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adFallsBackToYoumiAndNoCloseButtonShowsWithoutAnAd() throws Exception {
		start(2);
		ViewGroup adLayout = (ViewGroup) activity.findViewById(R.id.adLayout);
		// The view added last to adLayout must be the youmi AdView, and the close button stays
		// INVISIBLE.
		assertTrue(adLayout.getChildAt(adLayout.getChildCount() - 1) instanceof AdView);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.close_ad_btn).getVisibility());
	}
}
