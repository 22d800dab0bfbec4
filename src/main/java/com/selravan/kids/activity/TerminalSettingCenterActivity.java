/*
 * Lists the entries of R.array.terminal_settings for the watch passed as the "terminal" extra. A
 * tap opens the screen at the same index, with that watch's terminalid as an extra; the first
 * screen also gets the watch's mobile number from AppConfig.terminalInfoMap.
 */
package com.selravan.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.yc.R;

/**
 * One watch's screens (extra "terminal"): the bill query, the watch's time and the service's expiry.
 */
public class TerminalSettingCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TerminalListResult terminal = getIntent().getParcelableExtra("terminal");
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.terminal_settings)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Matched by index to R.array.terminal_settings, so the array's order must match
				// this one, and any entry past the third would throw
				// ArrayIndexOutOfBoundsException.
				Class<?>[] screens = { CheckBillActivity.class, SetWatchTimeActivity.class, ServiceRenewActivity.class };
				Intent intent = new Intent(TerminalSettingCenterActivity.this, screens[position]);
				intent.putExtra("terminalid", terminal.terminalid);
				if (position == 0) {
					// The watch's details must already be in terminalInfoMap under its terminalid.
					intent.putExtra("phone", AppConfig.terminalInfoMap.get(terminal.terminalid).mobile);
				}
				startActivity(intent);
			}
		});
		setContentView(list);
	}
}
