/*
 * Shows and edits one terminal's bill query settings: two SMS text fields and two number fields.
 * onCreate reads the terminal's cached info from AppConfig.terminalInfoMap and puts its mobile
 * number into three labels. loadSettings then asks the server for the current values and
 * overwrites the fields when the code is 0. The submit button sends the text of the edit fields
 * through submitSettings and reports the outcome in a toast.
 */
package com.selravan.kids.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.TerminalUtil;
import com.selravan.kids.extra.chooseterminalgallery.TerminalGallery;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.net.GetQuerySIMInfoWayParams;
import com.selravan.kids.extra.net.GetQuerySIMInfoWayResult;
import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.selravan.kids.extra.net.UpdateQuerySIMInfoWayParams;
import com.selravan.kids.network.NetWorkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.response.BasicResult;
import com.selravan.kids.yc.R;

public class CheckBillSettingActivity extends BaseActivity {

	private QueryUserTerminalInfoResult terminalInfo;
	private EditText highSmsEdit;
	private EditText highNumEdit;
	private EditText lowSmsEdit;
	private EditText lowNumEdit;
	private String terminalId;
	TextView phoneNumTv;
	TextView lowPhoneNumTv;
	TextView noticeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkbill_setting);
		terminalId = getIntent().getStringExtra("terminalid");
		// initViews reads terminalInfo.mobile directly, so the map must hold an entry for
		// terminalId before this screen opens.
		terminalInfo = AppConfig.terminalInfoMap.get(terminalId);
		// 初始化标题栏
		initTitleBar();
		// 初始化控件
		initViews();
		// Runs after initViews so the fields exist when the reply arrives. On success, the
		// server's phone value replaces the cached mobile number in all three labels.
		loadSettings();
	}

	private void initTitleBar() {
		(findViewById(R.id.title_bar_left_iv)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTv = ((TextView) findViewById(R.id.title_bar_title_tv));
		titleTv.setText("设置");
		titleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置头像
		ImageView terminalIconIv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		terminalIconIv.setVisibility(View.VISIBLE);
		terminalIconIv.setImageBitmap(TerminalGallery.loadIcon(this,
				TerminalUtil.getTerminalIconId(terminalId), TerminalUtil.getGender(terminalId)));
		// 设置名字
		TextView terminalNameTv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		terminalNameTv.setVisibility(View.VISIBLE);
		terminalNameTv.setText(TerminalUtil.getName(terminalId));
	}

	/**
	 * Sends the values as typed, with no checks; empty fields go out as empty strings.
	 */
	private void submitSettings(String highSms, String highNum,
			String lowSms, String lowNum) {
		UpdateQuerySIMInfoWayParams params = new UpdateQuerySIMInfoWayParams(
				AppConfig.userKey, AppConfig.userId, terminalId,lowSms, highSms, highNum);
		sendRequest(new SocketRequest(params,new NetWorkListener<BasicResult>() {
					@Override
					public void onError(VolleyError error) {
						ToastUtil.show(CheckBillSettingActivity.this, getString(R.string.app_no_connection));
					}
					@Override
					public void onSuccess(BasicResult result) {
						// Any nonzero code is reported as a failure.
						ToastUtil.show(CheckBillSettingActivity.this, result.code == 0 ? "设置成功" : "设置失败");
					}
				}));
	}

	private void initViews() {
		phoneNumTv = (TextView) findViewById(R.id.watch_phone_num_tv);
		lowPhoneNumTv=(TextView) findViewById(R.id.watch_phone_l_num_tv);
		noticeTv = (TextView) findViewById(R.id.notice_three_tv);
		phoneNumTv.setText(terminalInfo.mobile);
		lowPhoneNumTv.setText(terminalInfo.mobile);
		noticeTv.setText(terminalInfo.mobile);
		highSmsEdit = (EditText) findViewById(R.id.checkbill_h_sms_edt);
		highNumEdit = (EditText) findViewById(R.id.mobile_operators_h_num_edt);
		lowSmsEdit = (EditText) findViewById(R.id.checkbill_l_sms_edt);
		lowNumEdit = (EditText) findViewById(R.id.mobile_operators_l_num_edt);
		findViewById(R.id.submit_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Text is read when the button is tapped, so any edits made after
						// loadSettings filled the fields are what gets sent.
						String highSms = highSmsEdit.getText().toString();
						String highNum = highNumEdit.getText().toString();
						String lowSms = lowSmsEdit.getText().toString();
						String lowNum = lowNumEdit.getText().toString();
						submitSettings(highSms, highNum, lowSms, lowNum);
					}
				});
	}

	private void loadSettings() {
		GetQuerySIMInfoWayParams params = new GetQuerySIMInfoWayParams(
				AppConfig.userKey, AppConfig.userId, terminalId);
		sendRequest(new SocketRequest(params,
				new NetWorkListener<GetQuerySIMInfoWayResult>() {
					@Override
					public void onError(VolleyError error) {
					}

					@Override
					public void onSuccess(GetQuerySIMInfoWayResult result) {
						if (result.code == 0) {
							highSmsEdit.setText(result.result.cxye);
							// A single server number value fills both number fields.
							highNumEdit.setText(result.result.number);
							lowSmsEdit.setText(result.result.cxll);
							lowNumEdit.setText(result.result.number);
							phoneNumTv.setText(result.result.phone);
							lowPhoneNumTv.setText(result.result.phone);
							noticeTv.setText(result.result.phone);
						}
					}
				}));
	}
}
