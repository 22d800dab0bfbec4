/*
 * Fills in the new-watch form with a name and a phone number and presses commit. A valid form
 * finishes with RESULT_OK and returns the name, the phone and the IMEI the screen was opened with.
 * An invalid form shows a toast and the screen stays open.
 */
package com.selravan.kids.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selravan.kids.yc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A new watch's name and phone. */
@RunWith(RobolectricTestRunner.class)
public class SetBaseInfoActivityTest {

	/**
	 * The IMEI passed in here is expected back unchanged in the result.
	 */
	private static Activity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetBaseInfoActivity.class)
				.putExtra("imei", "860000000000033");
		return Robolectric.buildActivity(SetBaseInfoActivity.class, intent).setup().get();
	}

	private static void commit(Activity activity, String name, String phone) {
		((EditText) activity.findViewById(R.id.base_info_name)).setText(name);
		((EditText) activity.findViewById(R.id.base_info_phone)).setText(phone);
		activity.findViewById(R.id.commit_btn).performClick();
	}

	@Test
	public void nameAndPhoneComeBackWithTheImei() {
		Activity activity = open();
		// The surrounding spaces and the emoji are dropped from the name, leaving only the two
		// characters.
		commit(activity, " 小刚😀 ", "13900000003");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals("小刚", data.getStringExtra("name"));
		assertEquals("13900000003", data.getStringExtra("phone"));
		assertEquals("860000000000033", data.getStringExtra("imei"));
	}

	@Test
	public void anEmptyNameOrABadPhoneIsRefused() {
		Activity activity = open();
		// A name made only of an emoji is empty once the emoji is stripped, so it is refused as
		// empty.
		commit(activity, "😀", "13900000003");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// A dashed, too-short phone number fails the format check even with a valid name.
		commit(activity, "小刚", "139-0000");
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
