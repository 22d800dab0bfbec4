/*
 * Covers the map screen's main flows against a backend whose JSON state each test edits. These are
 * the watch list with pull refresh and a cache, markers and timed relocation, the locate, call,
 * monitor, steps and chat actions, the side menu and its gallery, the saved map type, the phone's
 * location, offline handling, and notifications. Helpers restart the screen in the same or a
 * simulated new process, and point the app at an unreachable host. They also find the views the
 * screen adds to its map container by class. Clicks are spaced 450 ms apart and followed by a
 * zero-length idle.
 */
package com.selravan.kids.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selravan.kids.Backend;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.TerminalUtil;
import com.selravan.kids.extra.db.DB;
import com.selravan.kids.extra.dialog.MapTypeDialog;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.extra.view.MonitorTipView;
import com.selravan.kids.extra.view.NetworkWarningView;
import com.selravan.kids.extra.view.PullRefreshListView;
import com.selravan.kids.extra.view.TerminalListView;
import com.selravan.kids.extra.view.TipView;
import com.selravan.kids.server.BackendServer;
import com.selravan.kids.yc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The map screen: the watches, where they are, locate, call, monitor, steps, the side menu, the map type,
 * the phone's own location, offline and a notification; with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyMainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private ActivityController<MyMainActivity> controller;
	private MyMainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		Backend.loggedIn();
	}

	private void open(Intent intent) {
		controller = Robolectric.buildActivity(MyMainActivity.class, intent).setup();
		activity = controller.get();
	}

	/** Starts the screen as after the login and waits for the watches and their configs. */
	private void start() throws Exception {
		// A null intent builds the screen as a plain launch.
		open(null);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return AppConfig.terminalInfoMap.size() == 2 && AppConfig.terminalConfigMap.size() == 2;
			}
		});
		// Intents started while loading are cleared, so next() and awaitStarted() see only what
		// the test's own clicks start.
		shadowOf(app).clearNextStartedActivities();
	}

	/** The screen starts again while the app is logged in: what the screen held is gone, the prefs stay. */
	private void restart(Intent intent) {
		controller.pause().stop().destroy();
		Backend.loggedIn();
		open(intent);
	}

	/** The next start in a new process: nobody is logged in, the login is kept in the prefs. */
	private void newProcess(Intent intent) {
		// loggedIn runs first so the prefs hold the login; then only the in-memory AppConfig login
		// fields are cleared.
		controller.pause().stop().destroy();
		Backend.loggedIn();
		AppConfig.isLogin = false;
		AppConfig.userId = null;
		AppConfig.userKey = null;
		open(intent);
	}

	private void unreachable() {
		AppConfig.serverHost = "127.0.0.2";
	}

	/** A user's click; the screen takes one click per 400 ms. */
	private void click(View view) throws Exception {
		Thread.sleep(450);
		view.performClick();
		// Idling with zero time runs the tasks already posted to the main looper, so the click's
		// direct effects can be asserted at once.
		idle(0);
	}

	private void click(int id) throws Exception {
		click(activity.findViewById(id));
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Returns the first child of the map container with the given class, or null; the map, tips,
	 * warning bar and watch list are all found this way.
	 */
	private <T extends View> T child(Class<T> type) {
		ViewGroup container = activity.getMapContainer();
		for (int i = 0; i < container.getChildCount(); i++) {
			if (type.isInstance(container.getChildAt(i))) {
				return type.cast(container.getChildAt(i));
			}
		}
		return null;
	}

	private MapView map() {
		return child(MapView.class);
	}

	/**
	 * Markers are matched by title, which carries the watch's name (or the phone_location string);
	 * null when none matches.
	 */
	private MapView.Marker marker(String title) {
		for (MapView.Marker marker : map().getMarkers()) {
			if (title.equals(marker.title)) {
				return marker;
			}
		}
		return null;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private PullRefreshListView list() throws Exception {
		// Waits 650 ms before the spaced click, then returns the refreshable list inside the
		// TerminalListView the click opened.
		Thread.sleep(650);
		click(R.id.title_bar_right_iv);
		return (PullRefreshListView) child(TerminalListView.class).getChildAt(0);
	}

	/** Picks a row of the watch list: 1 all, 2 the first watch, 3 the second, 4 add a watch. */
	private void pick(int row) throws Exception {
		// The row index is passed as both position and id.
		list().performItemClick(null, row, row);
		idle(0);
	}

	private String row(PullRefreshListView list, int row) {
		// The row view comes straight from the adapter, so it can be read without a layout pass.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.select_person_name_textview)).getText().toString();
	}

	private JsonObject watch(String terminalId) {
		// The backend's map entry for a watch; the relocation test changes its position here.
		return server.state().data.getAsJsonObject("map").getAsJsonObject(terminalId);
	}

	private Intent next() {
		// Pops the next started activity intent, or null when there is none.
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent awaitStarted() throws Exception {
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so next() below returns that same one.
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		return next();
	}

	private void assertStarted(Class<?> type, String terminalId) throws Exception {
		Intent intent = awaitStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(terminalId, intent.getStringExtra("terminalid"));
	}

	@Test
	public void watchesLoadReloadOnPullAndShowFromTheCacheAtTheNextStart() throws Exception {
		start();
		assertEquals("小明", TerminalUtil.getName("T1001"));
		PullRefreshListView list = list();
		// Count 5, of which rows 1, 3 and 4 hold all_people, the second watch's name and
		// add_watch.
		assertEquals(5, list.getCount());
		assertEquals(app.getString(R.string.all_people), row(list, 1));
		assertEquals("小红", row(list, 3));
		assertEquals(app.getString(R.string.add_watch), row(list, 4));

		// The name is changed on the backend, then a downward pull from y 10 to y 400 (390 px)
		// within 200 ms is dispatched to start the refresh.
		server.state().terminal("T1002").addProperty("name", "小华");
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 400, 0));
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return "小华".equals(TerminalUtil.getName("T1002"));
			}
		});
		assertEquals("小华", row(list, 3));

		// the backend out of reach at the next start: the list kept from before shows
		unreachable();
		// With the backend unreachable, the two watches and the renamed second watch can only come
		// from the list stored earlier.
		restart(null);
		assertEquals(2, AppConfig.terminalList.size());
		assertEquals("小华", TerminalUtil.getName("T1002"));
		assertEquals("小华", row(list(), 3));
	}

	@Test
	public void withNoWatchPickedEveryWatchShowsWhereItWasLast() throws Exception {
		start();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// With no watch picked, both watches get markers, the all-watch title shows and
				// the picked-watch bottom bar stays hidden.
				return map().getMarkers().size() == 2;
			}
		});
		// The backend keeps coordinates as integers in millionths of a degree, and the marker
		// shows them as degrees; 39915000 would read 39.915.
		assertEquals(39.915, marker("小明").position.latitude, 1e-9);
		assertEquals(116.3975, marker("小红").position.longitude, 1e-9);
		assertTrue(shown(R.id.title_all_terminal_tv));
		assertFalse(shown(R.id.fragment_baidumap_bottom_rl));
	}

	@Test
	public void aPickedWatchShowsItsNameAndIconAndIsLocatedEveryMinute() throws Exception {
		JsonArray fences = new JsonArray();
		fences.add("F1");
		// A fence id on T1001 makes the fencing indicator show once that watch is picked.
		server.state().terminal("T1001").add("fencing", fences);
		start();
		pick(2);
		assertEquals("小明", text(R.id.title_bar_terminal_name_tv));
		assertNotNull(((ImageView) activity.findViewById(R.id.title_bar_terminal_icon_iv)).getDrawable());
		assertTrue(shown(R.id.fencing_indicator));
		assertFalse(shown(R.id.alarm_indicator));
		assertTrue(shown(R.id.fragment_baidumap_bottom_rl));
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return map().getInfoWindow() != null && map().getInfoWindow().startsWith("小明\n北京市东城区");
			}
		});
		assertEquals(1, map().getMarkers().size());

		// 50 s of looper time plus a short real sleep lets pending work settle. The position is
		// then moved to 39930000, which is 39.93, yet the marker must still show 39.915. After 11
		// s more, over 60 s in all, the next relocation picks it up.
		idle(50000);
		Thread.sleep(300);
		idle(0);
		watch("T1001").getAsJsonObject("fix").addProperty("baidulat", 39930000);
		assertEquals(39.915, marker("小明").position.latitude, 1e-9);
		idle(11000);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return marker("小明").position.latitude == 39.93;
			}
		});
	}

	@Test
	public void locateShowsTheLastFixAtOnceThenTheNewOne() throws Exception {
		start();
		pick(2);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return map().getInfoWindow() != null;
			}
		});
		final String before = map().getInfoWindow();
		// Locate first shows the TipView with the last time, then moves the marker to the
		// backend's baidulat divided by 1e6 and enables the button again.
		click(R.id.fragment_baidumap_actionbar_ll1);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return child(TipView.class).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(child(TipView.class).getText().toString().startsWith("正在定位小明，最后定位时间："));
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(map().getInfoWindow());
			}
		});
		JsonObject fix = watch("T1001").getAsJsonObject("fix");
		assertEquals(fix.get("baidulat").getAsInt() / 1e6, marker("小明").position.latitude, 1e-9);
		assertTrue(activity.findViewById(R.id.fragment_baidumap_actionbar_ll1).isEnabled());
	}

	@Test
	public void callDialsTheWatch() throws Exception {
		start();
		pick(3);
		click(R.id.fragment_baidumap_actionbar_ll3);
		// next() is read without waiting, so the dial intent must already be started during the
		// click.
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
	}

	@Test
	public void monitorDialsBackWhenTheWatchIsOnElseTellsWhy() throws Exception {
		start();
		pick(2);
		// For the first watch the monitoring tip shows at once, and the dial intent arrives later.
		click(R.id.fragment_baidumap_actionbar_ll4);
		assertEquals(app.getString(R.string.monitoring), child(MonitorTipView.class).getText().toString());
		Intent dial = awaitStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		pick(3);
		final View monitor = activity.findViewById(R.id.fragment_baidumap_actionbar_ll4);
		// The button is disabled while the request runs, so waiting for it to be enabled again
		// marks the answer, which for this watch is cannot_monitor_by_power_off.
		click(monitor);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return monitor.isEnabled();
			}
		});
		assertEquals(app.getString(R.string.cannot_monitor_by_power_off),
				child(MonitorTipView.class).getText().toString());
		// With the host unreachable the tip shows monitor_failure, and no dial intent is started.
		unreachable();
		click(monitor);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return monitor.isEnabled();
			}
		});
		assertEquals(app.getString(R.string.monitor_failure), child(MonitorTipView.class).getText().toString());
		assertEquals(null, next());
	}

	@Test
	public void stepsAndChatShowForAWatchThatHasThem() throws Exception {
		start();
		pick(2);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return "3562".equals(text(R.id.step_count_tv));
			}
		});
		assertTrue(shown(R.id.blue_foot_ll));
		assertTrue(shown(R.id.map_bottom_middle_rl));
		click(R.id.blue_foot_ll);
		Intent pedometer = next();
		assertEquals(PedometerActivity.class.getName(), pedometer.getComponent().getClassName());
		// The pedometer gets the user-terminal id UT1001, not the terminal id.
		assertEquals("UT1001", pedometer.getStringExtra("userterminalid"));
		click(R.id.fragment_baidumap_actionbar_chat);
		assertStarted(ChatActivity.class, "T1001");

		pick(3);
		// The second watch has neither: the steps are hidden and the middle bar is GONE.
		assertFalse(shown(R.id.blue_foot_ll));
		assertEquals(View.GONE, activity.findViewById(R.id.map_bottom_middle_rl).getVisibility());
	}

	private void menuEntry(int id, Class<?> type, String terminalId) throws Exception {
		click(id);
		// Idles 500 ms of looper time before checking, so work the screen delays after the click
		// has run.
		idle(500);
		assertStarted(type, terminalId);
	}

	@Test
	public void everySideMenuEntryOpensItsScreen() throws Exception {
		start();
		click(R.id.title_bar_left_iv);
		assertEquals("小明", text(R.id.personName_textview));
		menuEntry(R.id.custodyLayout, SecurityActivity.class, "T1001");
		menuEntry(R.id.safezoneLayout, SafetyActivity.class, "T1001");
		menuEntry(R.id.myalarmLayout, NewTerminalSettingActivity.class, "T1001");
		click(R.id.numbersetLayout);
		idle(500);
		// The number settings entry carries the whole TerminalListResult as a Parcelable, not a
		// terminalid string.
		assertEquals("T1001", ((TerminalListResult) awaitStarted().getParcelableExtra("terminal")).terminalid);
		menuEntry(R.id.help, AboutActivity.class, null);
		menuEntry(R.id.reside_setting, SettingActivity.class, null);

		// the watch gallery: another icon picks that watch, the picked one opens its settings
		ViewGroup icons = (ViewGroup) ((ViewGroup) activity.findViewById(
				R.id.residemenu_choose_terminal_gallery)).getChildAt(0);
		// Icon 1 is the second watch: the first click picks it, and a second click on the same
		// icon opens its settings center.
		click(icons.getChildAt(1));
		assertEquals("小红", text(R.id.personName_textview));
		click(icons.getChildAt(1));
		idle(500);
		Intent settings = awaitStarted();
		assertEquals(TerminalSettingCenterActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("T1002", ((TerminalListResult) settings.getParcelableExtra("terminal")).terminalid);
		// its entries open the watch's bill, time and service screens
		ListView entries = (ListView) ((ViewGroup) Robolectric.buildActivity(TerminalSettingCenterActivity.class,
				settings).setup().get().findViewById(android.R.id.content)).getChildAt(0);
		entries.performItemClick(null, 0, 0);
		// The bill entry also passes the watch's phone number; peek leaves the intent for
		// assertStarted.
		assertEquals("13900000002", shadowOf(app).peekNextStartedActivity().getStringExtra("phone"));
		assertStarted(CheckBillActivity.class, "T1002");
		entries.performItemClick(null, 1, 1);
		assertStarted(SetWatchTimeActivity.class, "T1002");
		entries.performItemClick(null, 2, 2);
		assertStarted(ServiceRenewActivity.class, "T1002");
		menuEntry(R.id.custodyLayout, SecurityActivity.class, "T1002");

		// with no watch each entry leads to adding one
		server.state().user("userid", "1001").add("terminals", new JsonArray());
		restart(null);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return AppConfig.terminalList.isEmpty();
			}
		});
		click(R.id.title_bar_left_iv);
		menuEntry(R.id.safezoneLayout, AddDeviceWithCidActivity.class, null);
	}

	@Test
	public void theMapTypeChosenIsSavedAndAppliedAtTheNextStart() throws Exception {
		start();
		click(R.id.map_uisettings_btn);
		MapTypeDialog dialog = (MapTypeDialog) ShadowDialog.getLatestDialog();
		// 2D is checked by default; satellite applies at once and closes the dialog.
		assertTrue(((RadioButton) dialog.findViewById(R.id.uisettings_2d_btn)).isChecked());
		dialog.findViewById(R.id.uisettings_satellite_btn).performClick();
		assertEquals(MapView.MAP_TYPE_SATELLITE, map().getMapType());
		assertFalse(dialog.isShowing());
		click(R.id.map_uisettings_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.uisettings_3d_btn).performClick();
		// The choice is stored per user, here 1001, as the string 3D.
		assertEquals("3D", DB.getMapType(app, "1001"));

		newProcess(null);
		// In a new process the saved 3D shows as the normal map type with an overlook of -45, and
		// the dialog checks 3D.
		assertEquals(MapView.MAP_TYPE_NORMAL, map().getMapType());
		assertEquals(-45, map().getOverlook());
		click(R.id.map_uisettings_btn);
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.uisettings_3d_btn)).isChecked());
	}

	@Test
	public void thePhonesOwnLocationGoesOnAndOff() throws Exception {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.23);
		location.setLongitude(121.47);
		location.setTime(System.currentTimeMillis());
		// GPS is enabled with a last known location at 31.23, 121.47 stamped with the current
		// time, so the phone marker can be placed without waiting for updates.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		start();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return marker("小明") != null && marker("小红") != null;
			}
		});
		RadioButton button = (RadioButton) activity.findViewById(R.id.phone_location_btn);
		// The first click adds a phone marker there and centers the map on it; the second removes
		// it and unchecks the button.
		click(button);
		MapView.Marker phone = marker(app.getString(R.string.phone_location));
		assertEquals(31.23, phone.position.latitude, 1e-9);
		assertEquals(phone.position, map().getCenter());
		assertTrue(button.isChecked());
		click(button);
		assertEquals(null, marker(app.getString(R.string.phone_location)));
		assertFalse(button.isChecked());
	}

	private void network(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; the CONNECTIVITY_ACTION broadcast reaches the
		// registered receivers, and idle(0) runs them.
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
	}

	@Test
	public void offlineShowsTheWarningBarAndTheWatchesLoadWhenBackOnline() throws Exception {
		network(false);
		unreachable();
		// Both the network and the backend are down at start, so the wait dialog must close
		// without a load.
		open(null);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return !activity.waitDialog.isShowing();
			}
		});
		NetworkWarningView bar = child(NetworkWarningView.class);
		assertTrue(bar.isShown());
		assertEquals(app.getString(R.string.network_unavailable), bar.getText().toString());
		click(bar);
		assertEquals(NetWorkWarningActivity.class.getName(), next().getComponent().getClassName());

		// Back online with the backend reachable, the bar hides and the watches load; going
		// offline again shows the bar.
		AppConfig.serverHost = "127.0.0.1";
		network(true);
		assertFalse(bar.isShown());
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return AppConfig.terminalInfoMap.size() == 2;
			}
		});
		network(false);
		assertTrue(bar.isShown());
	}

	private Intent notification(String terminalId) {
		// The what and terminalid extras are what the screen reads to open that watch's message
		// center.
		return new Intent(app, MyMainActivity.class).putExtra("what", 2014).putExtra("terminalid", terminalId);
	}

	@Test
	public void aNotificationOpensTheWatchsMessageCenter() throws Exception {
		start();
		// newIntent delivers the notification to the running screen; restart delivers it as the
		// launching intent of a new one.
		controller.newIntent(notification("T1002"));
		assertStarted(SecurityActivity.class, "T1002");
		restart(notification("T1001"));
		assertStarted(SecurityActivity.class, "T1001");

		// in a new process nobody is logged in: the cached watches show; once the backend answers, the
		// saved login runs and the list loads
		server.state().terminal("T1002").addProperty("name", "小华");
		unreachable();
		newProcess(notification("T1001"));
		// Before the backend is reached, the old name comes from the cache even though the backend
		// already has the new one.
		assertEquals("小红", TerminalUtil.getName("T1002"));
		AppConfig.serverHost = "127.0.0.1";
		network(true);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return AppConfig.isLogin && "小华".equals(TerminalUtil.getName("T1002"));
			}
		});
	}
}
