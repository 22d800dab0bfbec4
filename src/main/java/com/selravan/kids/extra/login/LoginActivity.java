/*
 * Shows the login form, sends the trimmed credentials through NetClient and, on a reply state of
 * 0, stores the returned user data in AppConfig and preferences before opening MyMainActivity.
 * onClick copies the inputs into fields that loginHandler later saves. The wait dialog is shown in
 * between and dismissed on every handler message. A global-layout listener moves the logo and
 * inputs up when the root view shrinks by more than 100 px, which it takes as the keyboard
 * opening, and moves them back when the gap closes. Forgot-password and register screens are
 * started for results that onActivityResult uses to prefill the form or to move on to the main or
 * add-device screen.
 */
package com.selravan.kids.extra.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.activity.AddDeviceActivity;
import com.selravan.kids.activity.AddDeviceWithCidActivity;
import com.selravan.kids.activity.AddDeviceWithImeiActivity;
import com.selravan.kids.activity.GetMessageActivity;
import com.selravan.kids.activity.MyMainActivity;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.AppLog;
import com.selravan.kids.extra.DensityUtil;
import com.selravan.kids.extra.NetClient;
import com.selravan.kids.extra.PrefUtil;
import com.selravan.kids.extra.SafeHandler;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.net.LoginParams;
import com.selravan.kids.extra.net.LoginResult;
import com.selravan.kids.extra.register.RegisterActivity;
import com.selravan.kids.view.WaitDialog;
import com.selravan.kids.yc.R;

public class LoginActivity extends Activity implements TextWatcher,
		View.OnClickListener {

	/**
	 * Runs on the reply to the login request. Any message dismisses the dialog, but only what 1002
	 * is handled: a null body gives the no-connection toast and a state other than 0 gives the
	 * wrong-password toast.
	 */
	private SafeHandler loginHandler = new SafeHandler() {
		@Override
		public void handleMessage(Message msg) {
			waitDialog.dismiss();
			switch (msg.what) {
			case 1002:
				String loginResponse = (String) msg.obj;
				if (loginResponse != null) {
					if (NetClient.getState(loginResponse) == 0) {
						LoginResult loginResult = NetClient.parseObject(
								LoginResult.class, loginResponse);
						// Success fills the global session values first, then persists the
						// credentials plus userkey, userid and products, so goToAddDevice and
						// later launches can read them.
						AppConfig.isLogin = true;
						AppConfig.userId = loginResult.userid;
						AppConfig.userKey = loginResult.userkey;
						// username and password are the fields captured in onClick, not the
						// current edit text contents.
						PrefUtil.putString(getApplicationContext(), "username",
								username);
						PrefUtil.putString(getApplicationContext(), "password",
								password);
						PrefUtil.putString(getApplicationContext(), "userkey",
								loginResult.userkey);
						PrefUtil.putString(getApplicationContext(), "userid",
								loginResult.userid);
						AppLog.getInstance().log(
								"loginResult.products" + loginResult.products);
						PrefUtil.putString(getApplication(), "products",
								loginResult.products);
						goToMain();
					} else {
						ToastUtil.show(getApplicationContext(),
								getString(R.string.account_password_wrong));
					}
				} else {
					ToastUtil.show(getApplicationContext(),
							getString(R.string.app_no_connection));
				}
				break;
			default:
				break;
			}
		};
	};

	private EditText usernameEt;
	private EditText passwordEt;
	private Button loginButton;
	/**
	 * Trimmed values captured when login is tapped; the handler stores these, so edits made while
	 * waiting don't change what is saved.
	 */
	private String username, password;
	private WaitDialog waitDialog;

	// 页面居中布局
	private View rootView;
	private View logoView, appNameView, usernameLayout;
	/**
	 * True while the keyboard layout is applied. It stops each branch of the layout listener from
	 * running again on every layout pass, including the passes caused by its own setLayoutParams
	 * calls.
	 */
	private boolean layoutShifted;

	/**
	 * Pixel margins set in onCreate after initViews; the layout listener only fires once layout
	 * runs after onCreate, so they are set by the time it reads them.
	 */
	private int shiftedLogoMargin, normalLogoMargin;
	private int smallMargin;
	private int normalUsernameMargin;

	private void initViews() {
		usernameEt = (EditText) findViewById(R.id.username_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		usernameEt.addTextChangedListener(this);
		passwordEt.addTextChangedListener(this);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);

		TextView forgotPasswordTv = (TextView) findViewById(R.id.forgotPassword_tv);
		forgotPasswordTv.setOnClickListener(this);

		TextView registerTv = (TextView) findViewById(R.id.rigister_tv);
		registerTv.setOnClickListener(this);

		waitDialog = new WaitDialog(this, R.style.wait_dialog);
		waitDialog.setCanceledOnTouchOutside(false);

		// 适配
		if (getString(R.string.app_name).equals("样例品牌")
				|| getString(R.string.app_name).equals("SampleBrand")) {
			// Reached only when app_name equals one of the two literals; other builds keep the
			// colours from the layout.
			loginButton.setTextColor(Color.rgb(0x49, 0xA0, 0xEE));
			forgotPasswordTv.setTextColor(Color.rgb(0x7D, 0x46, 0x15));
			registerTv.setTextColor(Color.rgb(0x7D, 0x46, 0x15));
		}

		// 监听键盘弹出收起事件以实现页面居中布局
		this.logoView = findViewById(R.id.logo_iv);
		this.appNameView = findViewById(R.id.app_name_tv);
		this.usernameLayout = findViewById(R.id.input_username_rl);
		this.rootView = findViewById(R.id.root);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int screenHeight = LoginActivity.this.rootView
								.getRootView().getHeight();
						int rootViewHeight = LoginActivity.this.rootView
								.getHeight();
						// The top-level view keeps the full window height while the root view
						// shrinks for the keyboard, so a gap above 100 px is taken as the keyboard
						// being open.
						int heightDiff = screenHeight - rootViewHeight;
						if (heightDiff > 100) { // if more than 100 pixels,
												// its probably a keyboard...
							if (!layoutShifted) {
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoView
										.getLayoutParams();
								// Example: a root 900 px tall with shiftedLogoMargin of 560 px
								// gives a top margin of 340 px; a root shorter than
								// shiftedLogoMargin gives a negative margin.
								params.topMargin = LoginActivity.this.rootView
										.getHeight() - shiftedLogoMargin;
								logoView.setLayoutParams(params);

								appNameView.setVisibility(View.GONE);

								params = (LinearLayout.LayoutParams) LoginActivity.this.usernameLayout
										.getLayoutParams();
								params.topMargin = smallMargin;
								usernameLayout.setLayoutParams(params);

								params = (LinearLayout.LayoutParams) LoginActivity.this.loginButton
										.getLayoutParams();
								params.topMargin = smallMargin;
								loginButton.setLayoutParams(params);
								layoutShifted = true;
							}
						} else if (layoutShifted
								&& !LoginActivity.this.waitDialog.isShowing()) {
							// Restoring waits until the wait dialog is gone, so the shifted layout
							// stays in place during a login even if the height gap closes.
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoView
									.getLayoutParams();
							params.topMargin = normalLogoMargin;
							logoView.setLayoutParams(params);

							appNameView.setVisibility(View.VISIBLE);

							params = (LinearLayout.LayoutParams) usernameLayout
									.getLayoutParams();
							params.topMargin = normalUsernameMargin;
							usernameLayout.setLayoutParams(params);

							params = (LinearLayout.LayoutParams) loginButton
									.getLayoutParams();
							// The restored button margin is twice smallMargin, while the shifted
							// one is smallMargin alone.
							params.topMargin = smallMargin * 2;
							loginButton.setLayoutParams(params);
							layoutShifted = false;
						}
					}
				});
	}

	private void goToMain() {
		startActivity(new Intent(this, MyMainActivity.class));
		finish();
	}

	private void goToAddDevice() {
		// A missing preference defaults to "2", so the CID screen is chosen until a login stores
		// products. "1" picks the IMEI screen and any other value picks the generic one.
		String products = PrefUtil.getString(this, "products", "2");
		Intent it;
		if ("1".equals(products)) {
			it = new Intent(this, AddDeviceWithImeiActivity.class);
		} else if ("2".equals(products)) {
			// CID.
			it = new Intent(this, AddDeviceWithCidActivity.class);
		} else {
			it = new Intent(this, AddDeviceActivity.class);
		}
		// Tells the add-device screen what to do when it finishes; the login screen itself is
		// closed right after it is started.
		it.putExtra("finish_operation", "gomainact");
		startActivity(it);
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// You must enter your mobile phone number and password
		if (usernameEt.getText().length() > 0
				&& passwordEt.getText().length() > 0) {
			// The length checks use untrimmed text, so spaces-only input enables the button;
			// onClick then trims it and shows the input_empty toast.
			loginButton.setEnabled(true);
		} else {
			loginButton.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 100 and 200 are checked first and act whatever the request code was; the
		// two prefill branches need both codes to match.
		if (resultCode == 100) {
			goToMain();
		} else if (resultCode == 200) {
			goToAddDevice();
		} else if (requestCode == 1 && resultCode == 1) {
			// Comes from the forgot-password screen: the returned number goes into the username
			// box and focus moves to the password.
			String phoneNumber = data.getStringExtra("phoneNumber");
			if (phoneNumber != null) {
				usernameEt.setText(phoneNumber);
				passwordEt.requestFocus();
			}
		} else if (requestCode == 2 && resultCode == 2) {
			// Comes from registration: the password is filled only when present, and the cursor is
			// placed after the username.
			String phoneNumber = data.getStringExtra("username");
			String password = data.getStringExtra("password");
			if (phoneNumber != null) {
				if (password != null) {
					passwordEt.setText(password);
				}
				usernameEt.setText(phoneNumber);
				usernameEt.setSelection(phoneNumber.length());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Stored in fields rather than locals because loginHandler saves them after the reply.
			username = usernameEt.getText().toString().trim();
			password = passwordEt.getText().toString().trim();
			if (username.equals("") || password.equals("")) {
				ToastUtil.show(getApplicationContext(),
						getString(R.string.input_empty));
			} else {
				// While the dialog shows, the layout listener won't undo the keyboard shift.
				waitDialog.show();
				NetClient.request(loginHandler,
						new LoginParams(username, password),
						getApplicationContext());
			}
			break;
		case R.id.forgotPassword_tv:
			// Jump to retrieve password interface
			String phoneNumber = usernameEt.getText().toString().trim();
			Intent it = new Intent(this, GetMessageActivity.class);

			// Passes the current trimmed username, which may be empty; request code 1 matches the
			// prefill branch in onActivityResult.
			it.putExtra("phoneNumber", phoneNumber);
			startActivityForResult(it, 1);
			break;
		case R.id.rigister_tv:
			// Request code 2 pairs with the registration branch of onActivityResult.
			startActivityForResult(
					new Intent(LoginActivity.this, RegisterActivity.class), 2);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		this.shiftedLogoMargin = DensityUtil.dip2px(this, 280);
		this.smallMargin = DensityUtil.dip2px(this, 12);
		// normalLogoMargin is five times smallMargin, so it scales with whatever dip2px returns
		// for 12.
		this.normalLogoMargin = this.smallMargin * 5;
		this.normalUsernameMargin = DensityUtil.dip2px(this, 40);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginHandler.destroyed = true;
	}
}
