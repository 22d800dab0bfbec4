/*
 * Drives the message-center screen for watch T1001 against the in-process backend through
 * Robolectric. Each test seeds push records with log() or detachNotice(). It then opens the screen
 * with open(), and sync() runs the MainService start the screen requested and waits until the list
 * holds the expected number of rows. rows() skips the pull-to-refresh header at adapter position
 * 0, so the adapter positions given to click() and longPress() are one more than indexes into
 * rows(). Taps, swipes and pulls are fed as raw MotionEvents, and idle() drains the main looper
 * after steps that post work.
 */
package com.selravan.kids.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.selravan.kids.Backend;
import com.selravan.kids.extra.TerminalUtil;
import com.selravan.kids.extra.push.MainService;
import com.selravan.kids.extra.push.MyContentProvider;
import com.selravan.kids.extra.push.PushDataQueries;
import com.selravan.kids.server.BackendServer;
import com.selravan.kids.yc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The message center, opened for watch T1001 as the map screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {
	/**
	 * Application context whose content resolver both seeds and counts the provider tables the
	 * screen reads.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Backend whose state log() appends to, so records added before open() reach the screen only
	 * through the sync.
	 */
	private BackendServer server;
	/**
	 * Replaced by every open(), so later checks always see the most recently built screen.
	 */
	private SecurityActivity activity;

	@Before
	public void setUp() throws Exception {
		// the device's clock shows today's date, as the headers' today/yesterday checks read it
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		server = Backend.watchesLoaded();
	}

	@Test
	public void tabsListMessagesByDayNewestFirstAndTheShownTabIsRead() throws Exception {
		// The T1001 record dated today is expected as the newest row under today's header; the
		// T1002 record must not appear on this watch's screen.
		log("{'kind':'chager','terminalid':'T1001','time':'" + day(0, "00:00:01") + "'}");
		log("{'kind':'lowbat','terminalid':'T1002','time':'" + day(0, "00:00:02") + "'}");
		// Yesterday's detach notice lands under the yesterday header, and its row text is just the
		// watch's name.
		detachNotice(day(1, "12:00:00"));
		// Nine rows are four day headers plus five messages, as listed below.
		open(9);
		assertEquals(Arrays.asList("# 今天" + weekday(0), "小明的手表需要充电了", "# 昨天" + weekday(1), "小明",
				"# 2025-05-12 星期一", "小明的手表电量低", "小明已到达学校", "# 2025-05-10 星期六", "小明发出了SOS求救"), rows());
		// Adapter position 2 is the charger message, because position 0 is the pull header and 1
		// is today's header. Its content line is the HH:mm time, two spaces, then the text, so the
		// record at 00:00:01 shows as 00:00.
		View row = list().getAdapter().getView(2, null, list());
		assertEquals("00:00  小明的手表需要充电了", text(row, R.id.content_tv));
		assertEquals("充电提醒", text(row, R.id.title_tv));
		// the shown tab is read, the other one counts its unread messages on its badge
		assertEquals(0, TerminalUtil.countUnread(context, "T1001", MyContentProvider.chargerUri)
				+ TerminalUtil.countUnread(context, "T1001", MyContentProvider.pushFencingUri)
				+ PushDataQueries.countUnread(context.getContentResolver(), "1001", "T1001"));
		// The shown tab's badge is hidden, while the other tab's badge shows its single unread
		// request.
		assertEquals(View.GONE, activity.findViewById(R.id.security_terminalread_count_rl).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.security_userread_count_rl).getVisibility());
		assertEquals("1", text(activity.getWindow().getDecorView(), R.id.security_userread_count_tv));
		assertEquals(1, TerminalUtil.countUnread(context, "T1001", MyContentProvider.authPhoneUri));
		// the other watch's message stays in the store, unread
		assertEquals(1, TerminalUtil.countUnread(context, "T1002", MyContentProvider.lowBatteryUri));

		// Choosing the second tab disables its button, marks its messages read and hides its
		// badge.
		activity.findViewById(R.id.security_userread_btn).performClick();
		idle();
		assertEquals(Arrays.asList("# 2025-05-12 星期一", "13700000009申请关注小明"), rows());
		assertFalse(activity.findViewById(R.id.security_userread_btn).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.security_userread_count_rl).getVisibility());
		assertEquals(0, TerminalUtil.countUnread(context, "T1001", MyContentProvider.authPhoneUri));

		// reopened with the messages kept and nothing new from the sync: no "no messages" over them
		open(9);
		// isShown is false when the view or any of its ancestors is not visible.
		assertFalse(activity.findViewById(R.id.no_message_tv).isShown());
	}

	@Test
	public void deleteAllEmptiesOnlyTheShownTabAfterConfirming() throws Exception {
		// Five rows: two day headers and three messages on the first tab.
		open(5);
		activity.findViewById(R.id.title_bar_right_iv).performClick();
		// Cancel must leave both the list and the store as they were.
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn));
		idle();
		assertEquals(5, rows().size());

		activity.findViewById(R.id.title_bar_right_iv).performClick();
		assertEquals("确定删除吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_msg_tv));
		// Confirming clears the first tab's low-battery, fence and SOS rows for T1001 but keeps
		// the auth-phone request, which the second tab then lists as a header and one row.
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		idle();
		assertEquals(0, rows().size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_message_tv).getVisibility());
		// The delete-all icon hides once there is nothing left to delete.
		assertEquals(View.GONE, activity.findViewById(R.id.title_bar_right_iv).getVisibility());
		assertEquals(0, count(MyContentProvider.lowBatteryUri) + count(MyContentProvider.pushFencingUri)
				+ count(MyContentProvider.sosMsgUri));
		assertEquals(1, count(MyContentProvider.authPhoneUri));
		activity.findViewById(R.id.security_userread_btn).performClick();
		assertEquals(2, rows().size());
	}

	@Test
	public void longPressDeletesOneMessageAndItsDayHeaderWhenItWasAlone() throws Exception {
		open(5);
		// Position 1 is a day header; no dialog has been shown yet in this test, so the latest
		// dialog stays null.
		longPress(1);
		assertNull("a day header offers no delete", ShadowDialog.getLatestDialog());
		// Position 2 is the low-battery message; its header stays after the delete because the
		// school arrival row still sits under it.
		longPress(2);
		assertEquals("确定删除这条消息吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_msg_tv));
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		// Checked without idling, so the removal must show at once rather than through posted
		// work.
		assertEquals(Arrays.asList("# 2025-05-12 星期一", "小明已到达学校", "# 2025-05-10 星期六", "小明发出了SOS求救"), rows());
		assertEquals(0, count(MyContentProvider.lowBatteryUri));
		// Position 2 is now the arrival message, alone under its day, so its header goes with it.
		longPress(2);
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		assertEquals(Arrays.asList("# 2025-05-10 星期六", "小明发出了SOS求救"), rows());
		longPress(2);
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		assertEquals(0, rows().size());
		// Idling after the last delete shows that no posted work puts rows back.
		idle();
		assertEquals(0, rows().size());
		assertEquals(0, count(MyContentProvider.pushFencingUri) + count(MyContentProvider.sosMsgUri));
	}

	@Test
	public void pullToRefreshSyncsOnlyTheNewRecordsAndReloads() throws Exception {
		open(5);
		// the list's view is made anew first, as when the fragment is detached and attached again
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment fragment = manager.findFragmentById(R.id.security_listview_frame);
		manager.beginTransaction().detach(fragment).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(fragment).commit();
		manager.executePendingTransactions();
		// A new SOS for today that only the backend holds, so the pull must fetch it.
		log("{'kind':'sosmsg','terminalid':'T1001','origilat':1,'origilng':2,'pushdesc':'SOS','time':'"
				+ day(0, "00:00:03") + "'}");
		ListView list = list();
		// A 390 px downward drag starting near the top of the list triggers the pull-to-refresh.
		list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 10));
		list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 400));
		list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 400));
		// The pull starts another MainService sync; seven rows are the earlier five plus today's
		// header and the new SOS.
		sync(7);
		assertEquals("小明发出了SOS求救", rows().get(1));
		// Exactly two stored SOS records: the earlier one and the new one, with nothing stored
		// twice.
		assertEquals(2, count(MyContentProvider.sosMsgUri));
		// Adapter position 0 is the pull header view itself.
		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		assertTrue(header.getText().toString().startsWith("正在刷新"));
		// After 1.6 s of main-looper time the header is hidden, and its text has switched to the
		// last-update label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(View.GONE, header.getVisibility());
		assertTrue(header.getText().toString().contains("最近更新："));
	}

	@Test
	public void fenceSosAndDetachMessagesOpenTheDetailScreen() throws Exception {
		// With yesterday's notice there are seven rows at adapter positions 1 to 7: yesterday's
		// header and the notice, then the 2025-05-12 header with low battery and school arrival,
		// then the 2025-05-10 header and the SOS.
		detachNotice(day(1, "12:00:00"));
		open(7);
		// Position 5 is the fence arrival, whose fence id, time and text are passed on as extras.
		click(5);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PushMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(61, detail.getIntExtra("type", 0));
		assertEquals("T1001", detail.getStringExtra("terminalid"));
		assertEquals("2025-05-12 07:55:00", detail.getStringExtra("time"));
		assertEquals("F1", detail.getStringExtra("fencingid"));
		assertEquals("小明已到达学校", detail.getStringExtra("desc"));
		// Position 7 is the SOS; its coordinates come through as int extras.
		click(7);
		detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(7, detail.getIntExtra("type", 0));
		assertEquals(39915000, detail.getIntExtra("origilat", 0));
		assertEquals(116404000, detail.getIntExtra("origilng", 0));
		// Position 2 is the detach notice.
		click(2);
		assertEquals(9, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
		// Position 4 is the low-battery message; getNextStartedActivity returns null when nothing
		// was started.
		click(4);
		assertNull("a low battery notice has no detail", shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void horizontalSwipeSwitchesTabsAndAVerticalMoveDoesNot() throws Exception {
		open(5);
		// The second tab's button; while disabled, its tab is the one shown.
		View tabUser = activity.findViewById(R.id.security_userread_btn);
		// A 150 px right-to-left move with no vertical part switches to the second tab.
		swipe(250, 100, 0);
		assertFalse(tabUser.isEnabled());
		assertEquals(2, rows().size());
		swipe(250, 100, 0);
		assertFalse("a left swipe on the second tab stays", tabUser.isEnabled());
		// The left-to-right move brings the first tab and its five rows back.
		swipe(100, 250, 0);
		assertTrue(tabUser.isEnabled());
		assertEquals(5, rows().size());
		// The same left swipe, preceded by a 130 px downward move, must be ignored.
		swipe(250, 100, 130);
		assertTrue("scrolling first is no swipe", tabUser.isEnabled());
	}

	/**
	 * The terminal id travels in a Bundle of extras. setup() creates, starts and resumes the
	 * activity before sync() consumes the service start it made.
	 */
	private void open(int rows) throws Exception {
		Intent intent = new Intent(context, SecurityActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("terminalid", "T1001");
		intent.putExtras(bundle);
		activity = Robolectric.buildActivity(SecurityActivity.class, intent).setup().get();
		sync(rows);
	}

	/** The host's part: runs the MainService start the screen asked for, then waits for the list. */
	private void sync(final int rows) throws Exception {
		// Consumes the next recorded service start, so each call needs a start the screen made
		// since the previous one; type 1044 is the request these waits expect.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(1044, service.getIntExtra("type", 0));
		// Robolectric's controller runs onCreate, then onStartCommand with flags 0 and start id 1,
		// on the test thread.
		Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
		// Backend.await is handed a condition that holds once the list shows exactly the expected
		// row count.
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return rows().size() == rows;
			}
		});
		// Drains anything the reload posted after the rows appeared.
		idle();
	}

	private void log(String record) {
		// Appends to user 1001's array in the server's pushlog; Gson's parser reads the
		// single-quoted JSON leniently.
		server.state().data.getAsJsonObject("pushlog").getAsJsonArray("1001").add(JsonParser.parseString(record));
	}

	/** A detach notice as a push stores it. */
	private void detachNotice(String time) throws Exception {
		ContentValues v = new ContentValues();
		v.put("userid", "1001");
		v.put("terminalid", "T1001");
		v.put("isread", 0);
		v.put("userterminalname", "小明");
		v.put("isdetached", 1);
		v.put("time", time);
		// date holds the same time as epoch millis in the default time zone, alongside the text
		// form in time.
		v.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
		context.getContentResolver().insert(MyContentProvider.detachNoticeUri, v);
	}

	private static String day(int daysAgo, String clock) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// Calendar.add crosses month ends, so on the first of a month day(1, ...) gives the
		// previous month's last day.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + clock;
	}

	private static String weekday(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// DAY_OF_WEEK runs from Sunday = 1, so Sunday picks index 0 and a Monday (2) picks index 1
		// of the string.
		return " 星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	private int count(Uri uri) {
		// Only T1001's rows are counted, so the other watch's records never affect these totals.
		return context.getContentResolver().query(uri, null, "terminalid = ?", new String[] { "T1001" }, null)
				.getCount();
	}

	private ListView list() {
		return find((ViewGroup) activity.findViewById(R.id.security_listview_frame));
	}

	/**
	 * Depth-first search for the first ListView under the group; returns null if there is none.
	 */
	private static ListView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView) {
				return (ListView) child;
			}
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
				return find((ViewGroup) child);
			}
		}
		return null;
	}

	/** The list's rows after its pull header: "# label" for a day header, else the message text. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list().getAdapter();
		// Starts at 1 to skip the pull header at position 0.
		for (int i = 1; i < adapter.getCount(); i++) {
			SecurityActivity.MessageItem item = (SecurityActivity.MessageItem) adapter.getItem(i);
			// Items of type 8 are day headers, and their time field holds the day label.
			rows.add(item.type == 8 ? "# " + item.time : item.text);
		}
		return rows;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void longPress(int position) {
		ListView list = list();
		// Calls the list's long-click listener directly with no row view, using the adapter
		// position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
	}

	private void click(int position) {
		// With a null view, the click still reaches the item click listener with the adapter
		// position.
		list().performItemClick(null, position, 0);
	}

	private static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the final argument is metaState 0.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	private static void touch(View button) {
		// Coordinates are local to the button, so (1, 1) falls inside it.
		button.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		button.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
	}

	/** A finger moved across the message list, by dy down first. */
	private void swipe(float fromX, float toX, float dy) {
		Rect r = new Rect();
		// The gesture runs at the vertical middle of the content area, over the message list.
		// Events go to the activity, which sees them before any child view does.
		activity.findViewById(R.id.content).getGlobalVisibleRect(r);
		float y = r.centerY();
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, y));
		// The vertical leg, at the starting x, comes before the horizontal leg, so a nonzero dy
		// makes the gesture scroll first.
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, fromX, y + dy));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toX, y + dy));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toX, y + dy));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
