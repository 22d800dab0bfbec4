/*
 * Opens CheckBillActivity for T1001 against the backend started with the two watches loaded,
 * presses the balance and traffic buttons, and checks the rows the list shows. query records the
 * row count, clicks, and waits for a PENDING row. It then advances the main looper 10 s and waits
 * until that row is replaced. The tests cover answers, the refusal of a repeated query, rows kept
 * across reopening, deleting one or all rows, a query the server refuses, and day headers.
 */
package com.selravan.kids.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.kids.Backend;
import com.selravan.kids.entity.BillMessage;
import com.selravan.kids.extra.db.BillDbHelper;
import com.selravan.kids.network.GsonFactory;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

/** The bill queries of watch T1001, opened with the extras the map screen gives. */
@RunWith(RobolectricTestRunner.class)
public class CheckBillActivityTest {
	/**
	 * PENDING is the row shown while a query waits; BALANCE and TRAFFIC are the rows expected
	 * after the balance and traffic queries.
	 */
	static final String PENDING = "查询信息已发出,请稍等";
	static final String BALANCE = "【10086】CXYE：您的账户余额为52.30元。";
	static final String TRAFFIC = "【10086】CXLL：您本月剩余流量356.8MB。";

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Each test starts from the backend's seeded state, logged in, with T1001 and T1002 in
		// AppConfig.
		server = Backend.watchesLoaded();
	}

	private static ActivityController<CheckBillActivity> open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckBillActivity.class)
				.putExtra("terminalid", "T1001").putExtra("phone", "13900000001");
		// setup runs create, start and resume, so the screen is shown and its list filled before
		// this returns.
		return Robolectric.buildActivity(CheckBillActivity.class, intent).setup();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.checkbill_listview);
	}

	private static String row(Activity activity, int position) {
		return (String) list(activity).getAdapter().getItem(position);
	}

	private static void query(final Activity activity, int button) throws Exception {
		// Counted before the click, so the wait sees exactly one new row.
		final int rows = list(activity).getCount();
		activity.findViewById(button).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return list(activity).getCount() == rows + 1;
			}
		});
		// The new row sits at index rows, the old count: 0 on the first query, 1 on the second.
		assertEquals(PENDING, row(activity, rows));
		// the poll 10 s later brings the operator's reply in place of the placeholder
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return !PENDING.equals(row(activity, rows));
			}
		});
	}

	private static void confirm() {
		// The confirm button is driven with an ACTION_UP touch event rather than performClick.
		ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void longPress(ListView list, int position) {
		// Builds the row's view from the adapter and long-presses its content child, which brings
		// up the dialog that confirm answers.
		list.getAdapter().getView(position, null, list).findViewById(R.id.content).performLongClick();
	}

	@Test
	public void queriesAreAnsweredKeptAcrossVisitsAndDeleted() throws Exception {
		ActivityController<CheckBillActivity> controller = open();
		CheckBillActivity activity = controller.get();
		assertEquals("小明", ((TextView) activity.findViewById(R.id.title_bar_terminal_name_tv)).getText().toString());
		query(activity, R.id.bill_hbt);
		assertEquals(BALANCE, row(activity, 0));
		// A second balance query right after the first is refused with a toast and adds no row, as
		// the count of 2 below shows.
		activity.findViewById(R.id.bill_hbt).performClick();
		assertEquals("查询过于频繁,请稍后再试", ShadowToast.getTextOfLatestToast());
		query(activity, R.id.bill_lbt);
		assertEquals(TRAFFIC, row(activity, 1));
		// The reset keeps the next toast check from passing on the earlier toast's text.
		ShadowToast.reset();
		activity.findViewById(R.id.bill_lbt).performClick();
		assertEquals("查询过于频繁,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list(activity).getCount());
		// After this instance is destroyed, a fresh open still lists both rows, so the replies
		// outlive the activity.
		controller.pause().stop().destroy();

		activity = open().get();
		assertEquals(2, list(activity).getCount());
		longPress(list(activity), 0);
		confirm();
		assertEquals(1, list(activity).getCount());
		assertEquals(TRAFFIC, row(activity, 0));
		// The title bar's delete icon, once confirmed, clears every row, and a fresh open also
		// shows none.
		activity.findViewById(R.id.title_bar_delete_sms_iv).performClick();
		confirm();
		assertEquals(0, list(activity).getCount());
		assertEquals(0, list(open().get()).getCount());
	}

	@Test
	public void aReplyIsStoredOnceAndStaysDeletedAfterTheSettingsScreen() throws Exception {
		ActivityController<CheckBillActivity> controller = open();
		CheckBillActivity activity = controller.get();
		query(activity, R.id.bill_hbt);
		activity.findViewById(R.id.title_bar_right_iv).performClick();
		// The settings screen receives the same terminalid.
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(CheckBillSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("T1001", settings.getStringExtra("terminalid"));
		// hidden by the settings screen and back: the reply is now in the database
		controller.pause().stop().restart().start().resume();
		// A new instance reading storage finds exactly one row, so the reply was not stored twice.
		assertEquals(1, list(open().get()).getCount());
		longPress(list(activity), 0);
		confirm();
		controller.pause().stop().destroy();
		// The deletion made on the old instance holds after that instance is destroyed and a new
		// one opens.
		assertEquals(0, list(open().get()).getCount());
	}

	@Test
	public void aQueryTheServerRefusesShowsNoPlaceholder() throws Exception {
		// the watch's SIM has no balance command set
		server.state().data.getAsJsonObject("sim").getAsJsonObject("T1001").addProperty("cxye", "");
		final Activity activity = open().get();
		activity.findViewById(R.id.bill_hbt).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				// The wait is on the failure toast, not on a placeholder; the count of 0 below
				// shows that no row was added.
				return "查询失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, list(activity).getCount());
	}

	@Test
	public void eachDayHasOneHeaderInWhateverOrderRowsAreShown() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The L keeps the day's milliseconds in long arithmetic; two rows are dated yesterday and
		// one today, saved straight to the database before the screen opens.
		String yesterday = day.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		String today = day.format(new Date());
		new BillDbHelper(RuntimeEnvironment.getApplication()).saveBills("T1001", Arrays.asList(
				bill(yesterday + " 10:00:00"), bill(yesterday + " 11:00:00"), bill(today + " 09:00:00")));
		ListView list = list(open().get());
		View first = list.getAdapter().getView(0, null, list);
		// Rows 0 and 2 each show the header line.
		assertEquals(View.VISIBLE, first.findViewById(R.id.line).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.line).getVisibility());
		// scrolled back up: the second row reuses the first's view, and follows a row of its own day
		assertEquals(View.GONE, list.getAdapter().getView(1, first, list).findViewById(R.id.line).getVisibility());
	}

	/** A reply as the screen stores it. */
	private static String bill(String datetime) {
		// Every row carries the same balance text, so only datetime differs, and that decides the
		// headers.
		BillMessage bill = new BillMessage();
		bill.datetime = datetime;
		bill.message = BALANCE;
		return GsonFactory.newInstance().toJson(bill);
	}
}
