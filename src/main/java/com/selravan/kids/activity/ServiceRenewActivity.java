/*
 * Shows when one terminal's service expires. It takes terminalId from the "terminalid" intent
 * extra and the expiry string from AppConfig.terminalInfoMap, rewrites the string with Chinese
 * date units and shows it after the terminal name.
 */
package com.selravan.kids.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.AppLog;
import com.selravan.kids.extra.TerminalUtil;
import com.selravan.kids.yc.R;

public class ServiceRenewActivity extends BaseActivity implements View.OnClickListener
{
	TextView titleView;
	TextView serviceTextView;
	private String terminalId;

	private void initViews()
	{
		this.titleView = ((TextView) findViewById(R.id.title_bar_name));
		this.titleView.setText("服务续费");
		this.serviceTextView = ((TextView) findViewById(R.id.ServiceText));
	}

	/**
	 * Requires an entry in AppConfig.terminalInfoMap for this terminalId.
	 */
	public void loadExpireInfo()
	{
		// terminalId is first set here, so it is null until loadExpireInfo runs.
		this.terminalId = getIntent().getStringExtra("terminalid");
		AppLog.getInstance().log(this.terminalId);
		String expires = AppConfig.terminalInfoMap.get(this.terminalId).expire;
		// Only a string containing a hyphen is rewritten: the first two hyphens become 年 and 月 and
		// 日 is appended, so "a-b-c" becomes "a年b月c日". Without a hyphen the string is shown
		// unchanged.
		int index = expires.indexOf("-");
		if (index != -1) {
			expires = expires.replaceFirst("-", "年");
			expires = expires.replaceFirst("-", "月");
			expires = expires + "日";
		}
		String name = TerminalUtil.getName(this.terminalId);
		String text = name + "的服务截至" + expires;
		this.serviceTextView.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicerenew);
		initViews();
		loadExpireInfo();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
	}
}
