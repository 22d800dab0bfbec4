/*
 * Steps RegisterActivity's pager from the number page (0) through the code (1) and password (2)
 * pages to the result page (3), against the local backend. It reads the sent code from the
 * server's state. It also checks that a registered number is refused on page 0 and that a wrong
 * code is caught only once the password is sent. Last, LoginActivity, given result 200, must go on
 * to AddDeviceWithCidActivity.
 */
package com.selravan.kids.extra.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selravan.kids.Backend;
import com.selravan.kids.activity.AddDeviceWithCidActivity;
import com.selravan.kids.extra.login.LoginActivity;
import com.selravan.kids.extra.PrefUtil;
import com.selravan.kids.server.BackendServer;
import com.selravan.kids.yc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private BackendServer server;
	private RegisterActivity activity;
	private MyViewPager pager;

	@Before
	public void setUp() throws Exception {
		// Kept so the tests can read the verification codes and users the server stores.
		server = Backend.start();
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		pager = (MyViewPager) activity.findViewById(R.id.pager);
	}

	@Test
	public void newNumberIsRegisteredAndLoggedIn() throws Exception {
		enterNumber("13700001111");
		awaitPage(1);
		// the code the stand-in "texted"
		String code = server.state().data.getAsJsonObject("validcodes").get("13700001111").getAsString();
		next(R.id.register_validcode_et, code);
		awaitPage(2);
		next(R.id.register_password_et, "secret1");
		awaitPage(3);
		assertEquals(activity.getString(R.string.register_success), text(R.id.title_bar_title_tv));
		assertEquals(activity.getString(R.string.your_account) + "13700001111", text(R.id.register_username_tv));
		// The server gives a new account the userid one above the highest so far and the userkey
		// "k" plus that id, and the app must have saved that key.
		JsonObject user = server.state().user("username", "13700001111");
		assertEquals("secret1", user.get("password").getAsString());
		assertEquals(user.get("userkey").getAsString(), PrefUtil.getString(activity, "userkey", null));
		// no watch yet: the finish button offers to add one
		Button finish = (Button) page(R.id.register_username_tv).findViewById(R.id.next_step_btn);
		assertEquals(activity.getString(R.string.add_watch), finish.getText().toString());
		finish.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(200, shadowOf(activity).getResultCode());

		// the login screen that opened the register screen goes on to add a watch, as "products" names
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.rigister_tv).performClick();
		// The register screen's result is fed to the login screen by hand through the shadow, with
		// the code 200 the finish button set.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), 200, null);
		Intent add = shadowOf(login).getNextStartedActivity();
		assertEquals(AddDeviceWithCidActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("gomainact", add.getStringExtra("finish_operation"));
	}

	@Test
	public void registeredNumberAndWrongCodeAreRefused() throws Exception {
		// getvalidcode answers code 2 for a number that already has an account, so the pager must
		// stay on page 0.
		enterNumber(Backend.USERNAME);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.username_exists).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, pager.getCurrentItem());

		enterNumber("13700002222");
		awaitPage(1);
		String code = server.state().data.getAsJsonObject("validcodes").get("13700002222").getAsString();
		// Any code unlike the real one will do; both candidates are six digits, so only the value
		// is wrong.
		next(R.id.register_validcode_et, code.equals("000000") ? "111111" : "000000");
		// The code page moves on without a server check; only the register command compares the
		// code, so the error comes after the password page.
		awaitPage(2);
		next(R.id.register_password_et, "secret1");
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.validcode_wrong).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The failed register added no account, and the pager stays on the password page.
		assertEquals(null, server.state().user("username", "13700002222"));
		assertEquals(2, pager.getCurrentItem());
	}

	private void enterNumber(String number) {
		next(R.id.register_username_et, number);
	}

	/** Types into the page's field and clicks its next button. */
	private void next(int fieldId, String text) {
		View page = page(fieldId);
		((EditText) page.findViewById(fieldId)).setText(text);
		View next = page.findViewById(R.id.next_step_btn);
		assertTrue(next.isEnabled());
		next.performClick();
	}

	/** The pager's page that holds the view. */
	private View page(int id) {
		// Searches the pager's children for the one holding the view, so a page is found by its
		// field and not by position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shows " + activity.getResources().getResourceEntryName(id));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void awaitPage(final int item) throws Exception {
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() == item;
			}
		});
	}
}
