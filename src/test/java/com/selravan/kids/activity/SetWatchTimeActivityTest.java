/*
 * Drives the watch-time screen: picks a date and a time in the app's own picker dialogs, submits
 * them, and waits for the result toast. The success test then reads the watch time back from the
 * backend's state for T1001. The second test submits for T9999, which the backend rejects, and
 * waits for the failure toast. ok() checks both button labels before pressing the positive one and
 * idling.
 */
package com.selravan.kids.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selravan.kids.Backend;
import com.selravan.kids.extra.widget.DatePickerDialog;
import com.selravan.kids.extra.widget.TimePickerDialog;
import com.selravan.kids.server.BackendServer;
import com.selravan.kids.yc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The watch's clock set from a picked date and time. */
@RunWith(RobolectricTestRunner.class)
public class SetWatchTimeActivityTest {

	private static Activity open(String terminalId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetWatchTimeActivity.class)
				.putExtra("terminalid", terminalId);
		return Robolectric.buildActivity(SetWatchTimeActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The picker a dialog shows: the view it was given, in the dialog's custom frame. */
	private static View picker(AlertDialog dialog) {
		// android.R.id.custom is the frame AlertDialog puts a custom view in; its first child is
		// the picker.
		return ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
	}

	private static void ok(AlertDialog dialog) {
		// Both labels are checked first, so a missing or relabelled button fails before the click.
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper before the caller reads the screen's field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedDateAndTimeAreSetOnTheWatch() throws Exception {
		BackendServer server = Backend.watchesLoaded();
		Activity activity = open("T1001");
		// The title bar shows the watch's name for the terminal id it was given.
		assertEquals("小明", text(activity, R.id.title_bar_terminal_name_tv));
		activity.findViewById(R.id.date_tv).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker(date)).updateDate(2026, 2, 5);
		ok(date);
		assertEquals("2026-03-05", text(activity, R.id.date_tv));
		activity.findViewById(R.id.time_tv).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		((TimePicker) picker(time)).setCurrentHour(8);
		((TimePicker) picker(time)).setCurrentMinute(7);
		ok(time);
		assertEquals("08:07", text(activity, R.id.time_tv));

		activity.findViewById(R.id.submit_bt).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return "设置时间成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The backend stores date and time joined by one space, with no seconds.
		assertEquals("2026-03-05 08:07", server.state().terminal("T1001").get("watchtime").getAsString());

		// the picker opens again on the picked day: March is month 2 to it
		activity.findViewById(R.id.date_tv).performClick();
		assertEquals(2, ((DatePicker) picker((DatePickerDialog) ShadowDialog.getLatestDialog())).getMonth());
	}

	@Test
	public void aWatchOfAnotherAccountIsRefused() throws Exception {
		Backend.watchesLoaded();
		// Nothing is picked here; submitting for T9999 alone must end in the failure toast.
		open("T9999").findViewById(R.id.submit_bt).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return "设置时间失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
