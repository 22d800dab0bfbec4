/*
 * Opens CheckBillSettingActivity for T1001 and waits until the balance command field is filled
 * from the backend. It checks the loaded commands, operator numbers and watch number, then edits
 * fields and submits. It checks the sim entry the backend stored and reopens the screen to see the
 * changes. Finally it makes the user key invalid and expects the failure toast.
 */
package com.selravan.kids.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selravan.kids.Backend;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.server.BackendServer;
import com.selravan.kids.yc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The SMS commands and operator number of watch T1001's bill queries. */
@RunWith(RobolectricTestRunner.class)
public class CheckBillSettingActivityTest {

	private static Activity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckBillSettingActivity.class)
				.putExtra("terminalid", "T1001");
		// The fields fill only after the answer arrives, so a non-empty balance field marks the
		// load as done.
		final Activity activity = Robolectric.buildActivity(CheckBillSettingActivity.class, intent).setup().get();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, R.id.checkbill_h_sms_edt).length() > 0;
			}
		});
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void settingsLoadAndSavedChangesComeBack() throws Exception {
		BackendServer server = Backend.watchesLoaded();
		Activity activity = open();
		assertEquals("CXYE", text(activity, R.id.checkbill_h_sms_edt));
		assertEquals("CXLL", text(activity, R.id.checkbill_l_sms_edt));
		assertEquals("10086", text(activity, R.id.mobile_operators_h_num_edt));
		assertEquals("10086", text(activity, R.id.mobile_operators_l_num_edt));
		// The intent carries only terminalid, so this number comes from the loaded data.
		assertEquals("13900000001", text(activity, R.id.notice_three_tv));

		type(activity, R.id.checkbill_h_sms_edt, "YECX");
		type(activity, R.id.checkbill_l_sms_edt, "LLCX");
		type(activity, R.id.mobile_operators_h_num_edt, "10010");
		activity.findViewById(R.id.submit_btn).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return "设置成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Reads the backend's own stored state, not just the toast.
		JsonObject sim = server.state().data.getAsJsonObject("sim").getAsJsonObject("T1001");
		assertEquals("YECX", sim.get("cxye").getAsString());
		assertEquals("LLCX", sim.get("cxll").getAsString());

		activity = open();
		assertEquals("YECX", text(activity, R.id.checkbill_h_sms_edt));
		assertEquals("LLCX", text(activity, R.id.checkbill_l_sms_edt));
		// Only the balance operator number was typed, yet the traffic field reads it back, so one
		// saved number fills both fields.
		assertEquals("10010", text(activity, R.id.mobile_operators_l_num_edt));

		// the login has expired since: the server refuses the change
		AppConfig.userKey = "expired";
		// The reopened fields still hold the changed values, so this submit differs from the
		// earlier one only in the user key.
		activity.findViewById(R.id.submit_btn).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return "设置失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
