/*
 * Runs the multi-step sign-up flow in a pager. Pages are appended as the user advances: username,
 * validation code, password and finish, at indexes 0 to 3. Pages call goToStep with their input,
 * and goToStep starts network requests whose replies arrive on registerHandler. That handler moves
 * the pager, chains register into login and then into the terminal list, and records in status
 * where a failure happened. A second handler drives the 120-second resend countdown on the code
 * page, and the back arrow exits, returns credentials or rewinds depending on page and status.
 */
package com.selravan.kids.extra.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.DensityUtil;
import com.selravan.kids.extra.NetClient;
import com.selravan.kids.extra.PrefUtil;
import com.selravan.kids.extra.SafeHandler;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.net.GetValidCodeParams;
import com.selravan.kids.extra.net.LoginParams;
import com.selravan.kids.extra.net.LoginResult;
import com.selravan.kids.extra.net.RegisterParams;
import com.selravan.kids.extra.net.TerminalListParams;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.extra.pedometer.BasePage;
import com.selravan.kids.yc.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Flow state: -1 idle, 1 while the first code request is out, 3 while register, login or
	 * terminal list run. Values -2 and -3 mark a failed login or terminal-list step, so a retried
	 * step 3 resumes there instead of registering again.
	 */
	private int status;
	/**
	 * Built fresh on each step 1, then filled with the validation code and password; later steps
	 * and the finish page read the username and password from it.
	 */
	private RegisterParams registerParams;
	/**
	 * Seconds left before a resend. It is decremented before display, so when starting from 120
	 * the first value shown is 119.
	 */
	private int countdownSeconds;

	private MyViewPager pager;
	private RegisterPagerAdapter pagerAdapter;
	private List<BasePage> pages;
	private TextView titleView;
	private View rootView;
	private boolean keyboardVisible;
	/**
	 * Captions that goToStep(4) compares against to decide the activity result; both are set in
	 * onCreate.
	 */
	public static String addWatchText;
	public String openAppText;

	/**
	 * Receives the replies to requests started from goToStep; a null reply object is treated as
	 * having no connection.
	 */
	private SafeHandler registerHandler = new SafeHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Reply to the step-1 code request. On success the code page is added once and shown,
			// and the countdown starts. Status returns to -1 on every outcome, so the user can
			// retry.
			case 1000:
				if (msg.obj != null) {
					int rCode = NetClient.getState((String) msg.obj);
					if (rCode == 0) {
						// Only the first success adds the code page; after a rewind, the existing
						// page at index 1 is reused.
						if (RegisterActivity.this.pages.size() < 2) {
							RegisterActivity.this.pages
									.add(new ValidCodePage(RegisterActivity.this));
							RegisterActivity.this.pagerAdapter.notifyDataSetChanged();
						}
						// The username is written onto the code page only when the device locale
						// is exactly simplified Chinese.
						if (Locale.SIMPLIFIED_CHINESE.equals(getResources()
								.getConfiguration().locale)) {
							((ValidCodePage) RegisterActivity.this.pages.get(1))
									.setUsername(RegisterActivity.this.registerParams
											.getUsername());
						}
						RegisterActivity.this.pager.setCurrentItem(1);
						RegisterActivity.this.titleView
								.setText(RegisterActivity.this
										.getString(R.string.input_validcode));
						// Starts the countdown at once; each tick then re-posts itself one second
						// later.
						RegisterActivity.this.countdownHandler.sendEmptyMessage(1);
					} else if (rCode == 2) {
						ToastUtil.show(RegisterActivity.this.getApplicationContext(), RegisterActivity.this
								.getString(R.string.username_exists));
					}
				} else {
					ToastUtil.show(RegisterActivity.this.getApplicationContext(),
							RegisterActivity.this
									.getString(R.string.app_no_connection));
				}
				status = -1;
				break;

			// Registration reply: success chains straight into a login with the same credentials
			// and keeps status at 3. Any failure, including code 6 for a wrong validation code,
			// returns status to -1, so the next step 3 registers again.
			case 1001:
				if (msg.obj != null) {
					int rCode = NetClient.getState((String) msg.obj);
					if (rCode == 0) {
						NetClient.request(this, new LoginParams(
								RegisterActivity.this.registerParams
										.getUsername(),
								RegisterActivity.this.registerParams
										.getUserpwd()), RegisterActivity.this
								.getApplicationContext());
					} else if (rCode == 6) {
						ToastUtil.show(RegisterActivity.this.getApplicationContext(),
								RegisterActivity.this
										.getString(R.string.validcode_wrong));
						status = -1;
					} else {
						status = -1;
					}
				} else {
					ToastUtil.show(RegisterActivity.this.getApplicationContext(),
							RegisterActivity.this
									.getString(R.string.app_no_connection));

					status = -1;
				}
				break;

			// Login reply: saves the credentials and session keys to preferences and AppConfig,
			// then requests the terminal list. Failure sets -2, so a retry skips registration and
			// only logs in.
			case 1002:
				if (msg.obj != null) {
					int rCode = NetClient.getState((String) msg.obj);
					if (rCode == 0) {
						LoginResult result = NetClient.parseObject(LoginResult.class,
								(String) msg.obj);
						PrefUtil.putString(RegisterActivity.this
										.getApplicationContext(),
								"username",
								RegisterActivity.this.registerParams
										.getUsername());
						PrefUtil.putString(RegisterActivity.this
										.getApplicationContext(),
								"password",
								RegisterActivity.this.registerParams
										.getUserpwd());
						PrefUtil.putString(RegisterActivity.this
										.getApplicationContext(),
								"userkey", result.userkey);
						PrefUtil.putString(RegisterActivity.this
										.getApplicationContext(),
								"userid", result.userid);
						PrefUtil.putString(RegisterActivity.this.getApplication(), "products", result.products);
						AppConfig.isLogin = true;
						AppConfig.userId = result.userid;
						AppConfig.userKey = result.userkey;
						// Uses the key and id just returned; a -3 retry reads the same values back
						// from AppConfig.
						NetClient.request(this, new TerminalListParams(result.userkey, result.userid),
								RegisterActivity.this.getApplicationContext());
					} else {
						status = -2;
					}
				} else {
					status = -2;
				}
				break;

			// Terminal-list reply: builds the finish page with the add-watch caption when the
			// account has no terminals, and with the open-app caption otherwise. Failure sets -3.
			// On success status stays 3, so further step-3 calls do nothing.
			case 1004:
				if (msg.obj != null) {
					int rCode = NetClient.getState((String) msg.obj);
					if (rCode == 0) {
						List<TerminalListResult> results = (List<TerminalListResult>) NetClient.parseList(
								new TypeToken<List<TerminalListResult>>() {
								}.getType(), (String) msg.obj);
						FinishPage finishPage = new FinishPage(
								RegisterActivity.this);
						if (results.isEmpty()) {
							finishPage
									.setAccountInfo(
											RegisterActivity.addWatchText,
											RegisterActivity.this.registerParams
													.getUsername(),
											RegisterActivity.this.registerParams
													.getUserpwd());
						} else {
							finishPage
									.setAccountInfo(
											RegisterActivity.this.openAppText,
											RegisterActivity.this.registerParams
													.getUsername(),
											RegisterActivity.this.registerParams
													.getUserpwd());
						}
						RegisterActivity.this.pages.add(finishPage);
						RegisterActivity.this.pagerAdapter.notifyDataSetChanged();
						// The finish page is appended after the three earlier pages, so it sits at
						// index 3, the index the back arrow checks.
						RegisterActivity.this.pager.setCurrentItem(3);
						RegisterActivity.this.titleView
								.setText(RegisterActivity.this
										.getString(R.string.register_success));
					} else {
						status = -3;
					}
				} else {
					status = -3;
				}
				break;
			}
		};
	};

	/**
	 * Handles countdown ticks, and the reply to a resend request, which restarts the countdown.
	 */
	private SafeHandler countdownHandler = new SafeHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Example: starting from 120, the ticks show 119 down to 1 while the button stays
				// disabled. Showing 0 re-enables it, and the next tick reaches -1 and resets the
				// counter to 120 without posting again.
				RegisterActivity.this.countdownSeconds--;
				if (RegisterActivity.this.countdownSeconds >= 0) {
					((ValidCodePage) RegisterActivity.this.pages.get(1))
							.setCountdown(RegisterActivity.this.countdownSeconds);
					sendEmptyMessageDelayed(1, 1000L);
				} else {
					RegisterActivity.this.countdownSeconds = 120;
				}
				break;
			// Resend reply: only success starts ticking; otherwise the page's button keeps its
			// disabled sending state.
			case 1000:
				if (msg.obj != null) {
					int rCode = NetClient.getState((String) msg.obj);
					if (rCode == 0) {
						sendEmptyMessage(1);
					}
				}
				break;
			}
		};
	};

	private void initViews() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		this.titleView = ((TextView) findViewById(R.id.title_bar_title_tv));
		this.titleView.setText(getString(R.string.new_user));
		this.pager = ((MyViewPager) findViewById(R.id.pager));

		// The list is shared with the adapter, so appending a page and calling
		// notifyDataSetChanged is how the pager grows.
		this.pages = new ArrayList<BasePage>();
		this.pages.add(new UsernamePage(this));
		this.pagerAdapter = new RegisterPagerAdapter(this.pages);
		this.pager.setAdapter(this.pagerAdapter);

		this.rootView = findViewById(R.id.root);
		this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// a large height difference means the soft keyboard is shown
						int heightDiff = RegisterActivity.this.rootView
								.getRootView().getHeight()
								- RegisterActivity.this.rootView.getHeight();
						// A difference above 100 pixels counts as the keyboard being shown, and
						// the bottom padding is dropped; otherwise the 20dp padding is restored.
						// Padding changes only when keyboardVisible flips.
						if (heightDiff > 100) {
							if (!RegisterActivity.this.keyboardVisible) {
								RegisterActivity.this.rootView.setPadding(0,
										0, 0, 0);
								RegisterActivity.this.keyboardVisible = true;
							}
						} else if (RegisterActivity.this.keyboardVisible) {
							RegisterActivity.this.rootView.setPadding(0, 0, 0,
									DensityUtil.dip2px(
											RegisterActivity.this, 20.0F));
							RegisterActivity.this.keyboardVisible = false;
						}
					}
				});
	}

	/**
	 * Resend path: the reply goes to countdownHandler rather than registerHandler, so it restarts
	 * the countdown without moving the pager.
	 */
	public void requestValidCode() {
		NetClient.request(this.countdownHandler, new GetValidCodeParams(
				this.registerParams.getUsername()), getApplicationContext());
	}

	/**
	 * Single entry point for page actions. A call for the step already in progress is ignored, so
	 * a double tap on step 1 or step 3 sends only one request.
	 */
	public void goToStep(int step, String value) {
		if (this.status == step) {
			return;
		}
		switch (step) {
		case 1:
			this.registerParams = new RegisterParams();
			this.registerParams.setUsername(value);
			this.status = 1;
			NetClient.request(this.registerHandler,
					new GetValidCodeParams(value), getApplicationContext());
			break;
		case 2:
			// Stops the countdown once a code is submitted; the code is only checked by the server
			// during the step-3 registration.
			this.countdownHandler.removeMessages(1);
			this.registerParams.setValidcode(value);
			// The password page is added only once, at index 2.
			if (this.pages.size() < 3) {
				this.pages.add(new PasswordPage(this));
				this.pagerAdapter.notifyDataSetChanged();
			}
			this.pager.setCurrentItem(2);
			this.titleView.setText(getString(R.string.register));
			break;
		case 3:
			// Acts only when no request is pending, and each branch resumes at the request that
			// failed.
			if (this.status == -1) {
				this.registerParams.setUserpwd(value);
				this.status = 3;
				NetClient.request(this.registerHandler, this.registerParams,
						getApplicationContext());
			} else if (this.status == -2) {
				this.status = 3;
				NetClient.request(this.registerHandler, new LoginParams(
						this.registerParams.getUsername(), this.registerParams
								.getUserpwd()), getApplicationContext());
			} else if (this.status == -3) {
				this.status = 3;
				NetClient.request(this.registerHandler, new TerminalListParams(
						AppConfig.userKey, AppConfig.userId), getApplicationContext());
			}
			break;
		case 4:
			// 100 : open watch app, 200 adder watch
			if (RegisterActivity.addWatchText.equals(value)) {
				setResult(200);
				finish();
			} else {
				setResult(100);
				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			// Back arrow: exits on the first page, and returns result 2 with the credentials on
			// the finish page. Otherwise it rewinds to the start only while status is -1; during a
			// pending request it does nothing.
			int currentItem = this.pager.getCurrentItem();
			if (currentItem == 0) {
				finish();
			} else if (currentItem == 3) {
				Intent intent = new Intent();
				intent.putExtra("username", this.registerParams.getUsername());
				intent.putExtra("password", this.registerParams.getUserpwd());
				setResult(2, intent);
				finish();
			} else if (this.status == -1) {
				this.countdownHandler.removeMessages(1);
				this.countdownSeconds = 120;
				// Each page clears its input; the code page also returns to a disabled sending
				// state, ready for the next step 1.
				for (int i = 0; i < this.pages.size(); i++) {
					this.pages.get(i).reset();
				}
				this.pager.setCurrentItem(0);
				this.titleView.setText(getString(R.string.new_user));
			}
			break;
		default:
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_register);
		initViews();
		// Starting at -1 lets the first step 3 send the registration.
		this.status = -1;
		this.countdownSeconds = 120;
		// Both captions are built here, before any finish page exists, because the terminal-list
		// reply and goToStep(4) read them.
		this.openAppText = (getString(R.string.open_app_prefix) + getString(R.string.app_name));
		addWatchText = getString(R.string.add_watch);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.registerHandler.destroyed = true;
		this.countdownHandler.destroyed = true;
		// Drops a pending tick so the countdown stops re-posting after the activity is gone.
		this.countdownHandler.removeMessages(1);
	}

	/**
	 * Adapter over the activity's own page list. Each BasePage supplies its view, and that view
	 * also serves as the item key checked by isViewFromObject.
	 */
	private static class RegisterPagerAdapter extends PagerAdapter {
		private List<BasePage> pages;

		public RegisterPagerAdapter(List<BasePage> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return this.pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = this.pages.get(position).getView();
			container.addView(page);

			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached; the page object stays in the list.
			container.removeView(this.pages.get(position)
					.getView());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
