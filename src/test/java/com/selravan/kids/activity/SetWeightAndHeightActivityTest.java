/*
 * Walks the child-info wizard screen by screen: gender, weight on a horizontal ruler, height on a
 * vertical ruler, relation from a grid, then nickname and watch phone. Each button press goes
 * through tap(), and the final press returns a serializable UserInfo with RESULT_OK. Empty or
 * malformed input on the last step shows a toast and keeps the screen open.
 */
package com.selravan.kids.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.register.UserInfo;
import com.selravan.kids.yc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The child's gender, weight, height, relation, nickname and watch phone. */
@RunWith(RobolectricTestRunner.class)
public class SetWeightAndHeightActivityTest {

	/** A tap as the user makes it: after the last step's animations, past the 500 ms tap guard. */
	private static void tap(Activity activity, int id) throws Exception {
		Thread.sleep(510);
		activity.findViewById(id).performClick();
		// One second of looper time lets the step's animations end before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String number(Activity activity) {
		return ((TextView) activity.findViewById(R.id.setting_number_tv1)).getText().toString();
	}

	private static void type(Activity activity, String nickName, String phone) {
		((EditText) activity.findViewById(R.id.nick_name_et)).setText(nickName);
		((EditText) activity.findViewById(R.id.phone_number_et)).setText(phone);
	}

	@Test
	public void theWizardReturnsTheChildsInfo() throws Exception {
		// Set before the screen is built.
		AppConfig.screenWidth = 320;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetWeightAndHeightActivity.class)
				.putExtra("imei", "860000000000033");
		Activity activity = Robolectric.buildActivity(SetWeightAndHeightActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// unit is 7 dp in pixels, and the scroll offsets below are whole multiples of it.
		float unit = 7 * activity.getResources().getDisplayMetrics().density;

		tap(activity, R.id.gender_boy_iv);
		// Choosing boy shows a starting weight of 40.
		assertEquals("40", number(activity));
		activity.findViewById(R.id.weight_hsv).scrollTo((int) (28 * unit), 0);
		// Scrolling 28 units along the weight ruler reads 33.
		assertEquals("33", number(activity));
		tap(activity, R.id.next_btn);
		assertEquals("140", number(activity));
		activity.findViewById(R.id.height_sv).scrollTo(0, (int) (75 * unit));
		// Scrolling 75 units down the height ruler moves the reading from 140 to 125.
		assertEquals("125", number(activity));
		tap(activity, R.id.next_btn);
		GridView relations = (GridView) activity.findViewById(R.id.set_relation_gv);
		// Grid item 1 comes back as 妈妈, with the relation_mum drawable as its picture path.
		relations.performItemClick(null, 1, 1);
		tap(activity, R.id.next_btn);
		// On the last step, the button reads 完成.
		assertEquals("完成", ((TextView) activity.findViewById(R.id.next_btn)).getText().toString());

		type(activity, "小刚", "");
		tap(activity, R.id.next_btn);
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		// Ten digits fail the phone format check.
		type(activity, "小刚", "1390000000");
		tap(activity, R.id.next_btn);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The ! is dropped from the nickname in the result.
		type(activity, "小刚!", "13900000003");
		tap(activity, R.id.next_btn);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		UserInfo info = (UserInfo) shadowOf(activity).getResultIntent().getSerializableExtra("userinfo");
		assertEquals("860000000000033", info.imei);
		// Gender 1 is the boy chosen first.
		assertEquals(1, info.gender);
		assertEquals(33, info.weight);
		assertEquals(125, info.height);
		assertEquals("妈妈", info.relation);
		assertEquals("android.resource://com.selravan.kids.yc/drawable/relation_mum", info.picPath);
		assertEquals("小刚", info.nickName);
		assertEquals("13900000003", info.phoneNumber);
	}
}
