/*
 * Runs LoginActivity under Robolectric against the local backend started before each test. A right
 * login must open MyMainActivity, finish the screen and save the account in AppConfig and
 * PrefUtil. A blank field, a wrong password and an unreachable host must each show their own
 * toast. The forgot-password, register and agreement links must each start their screens.
 */
package com.selravan.kids.extra.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selravan.kids.Backend;
import com.selravan.kids.activity.AgreementActivity;
import com.selravan.kids.activity.GetMessageActivity;
import com.selravan.kids.activity.MyMainActivity;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.PrefUtil;
import com.selravan.kids.extra.register.RegisterActivity;
import com.selravan.kids.yc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		// Started before the activity is built so the login request has a server; AccountCommands
		// answers login with the user's userid, userkey and products.
		Backend.start();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void rightPasswordOpensTheMapAndKeepsTheAccount() throws Exception {
		login(Backend.USERNAME, Backend.PASSWORD);
		// The reply comes back asynchronously, so the check waits on the condition that some
		// activity has been started rather than asserting right after the click.
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		assertEquals(MyMainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("k1001", AppConfig.userKey);
		// The kept values are what was typed plus the userkey, userid and products the login reply
		// carries for this account.
		String[][] kept = { { "username", Backend.USERNAME }, { "password", Backend.PASSWORD },
				{ "userkey", "k1001" }, { "userid", "1001" }, { "products", "2" } };
		for (String[] pref : kept) {
			assertEquals(pref[1], PrefUtil.getString(activity, pref[0], null));
		}
	}

	@Test
	public void emptyFieldWrongPasswordAndNoServerEachAnswer() throws Exception {
		// A username of spaces is refused before any request goes out: the toast is there at once,
		// with no wait.
		login("   ", Backend.PASSWORD);
		assertEquals(activity.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());

		// The login command fails with code 1 when the password differs, and the screen shows its
		// wrong-password text for it.
		login(Backend.USERNAME, "654321");
		awaitToast(R.string.account_password_wrong);

		// With the host pointed at another loopback address the request cannot reach the server,
		// and no screen is started.
		AppConfig.serverHost = "127.0.0.2";
		login(Backend.USERNAME, Backend.PASSWORD);
		awaitToast(R.string.app_no_connection);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordAndRegisterLinksOpenTheirScreens() {
		((EditText) activity.findViewById(R.id.username_et)).setText("13700003333");
		activity.findViewById(R.id.forgotPassword_tv).performClick();
		Intent forgot = shadowOf(activity).getNextStartedActivity();
		assertEquals(GetMessageActivity.class.getName(), forgot.getComponent().getClassName());
		assertEquals("13700003333", forgot.getStringExtra("phoneNumber"));

		activity.findViewById(R.id.rigister_tv).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.agreement_tv).performClick();
		assertEquals(AgreementActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}

	private void login(String username, String password) {
		((EditText) activity.findViewById(R.id.username_et)).setText(username);
		((EditText) activity.findViewById(R.id.password_et)).setText(password);
		// Filling both fields must be enough to make the login button enabled.
		assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
		activity.findViewById(R.id.login_btn).performClick();
	}

	private void awaitToast(final int id) throws Exception {
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(id).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
