/*
 * Lets the user pick a date and a time for a watch and sends them to the server as one string.
 * initViews seeds dateText and timeText with the device's current date and time. The two picker
 * dialogs parse those strings to open at the current choice and write the user's pick back into
 * them. The submit button joins them with the user key, user id and terminal id into a socket
 * request, and the outcome is reported with a toast.
 */
package com.selravan.kids.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.TerminalUtil;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.widget.DatePickerDialog;
import com.selravan.kids.extra.widget.TimePickerDialog;
import com.selravan.kids.extra.chooseterminalgallery.TerminalGallery;
import com.selravan.kids.extra.net.SetWatchTimeParams;
import com.selravan.kids.network.NetWorkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.response.BasicResult;
import com.selravan.kids.yc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetWatchTimeActivity extends BaseActivity implements OnClickListener {

	private ImageView titleLeftIv, terminalIconIv;
	private Button submitBt;
	private TextView timeTv, dateTv;
	private TextView titleTv, terminalNameTv;
	/**
	 * Read from the "terminalid" extra in onCreate; it selects the name and icon in the title bar
	 * and the watch in the request.
	 */
	private String terminalId;
	
	/**
	 * Seeds for the picker dialogs, refilled from dateText and timeText, or from the clock, each
	 * time a picker opens.
	 */
	int year = 0;
	int month = 0;
	int day = 0;
	int hour = 0;
	int minute = 0;
	/**
	 * Current choices in "yyyy-MM-dd" and "HH:mm" form; the pickers rewrite them and
	 * sendSetTimeRequest joins them.
	 */
	private String dateText;
	private String timeText;
	
	

	/**
	 * A which of 0 formats the current moment as "yyyy-MM-dd" and 1 as "HH:mm"; any other value
	 * gives an empty string.
	 */
	private String formatDate(int which) {
		String result = "";
		if (which == 0) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			result = dateFormat.format(new Date());
		} else if (which == 1) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			result = dateFormat.format(new Date());
		}
		return result;
	}

	private void initTitleBar() {
		titleTv = (TextView) findViewById(R.id.title_bar_title_tv);
		titleLeftIv = (ImageView) findViewById(R.id.title_bar_left_iv);
		terminalNameTv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		terminalIconIv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);

		titleTv.setText(R.string.datetime);
		// Both the back arrow and the title text close the screen.
		titleLeftIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetWatchTimeActivity.this.finish();
			}
		});
		titleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetWatchTimeActivity.this.finish();
			}
		});
		terminalNameTv.setVisibility(View.VISIBLE);
		// Depends on terminalId, so onCreate must read the extra before calling this method.
		terminalNameTv.setText(TerminalUtil.getName(terminalId));
		terminalIconIv.setVisibility(View.VISIBLE);
		Bitmap icon = TerminalGallery.loadIcon(SetWatchTimeActivity.this,
				TerminalUtil.getTerminalIconId(terminalId), TerminalUtil.getGender(terminalId));
		terminalIconIv.setImageBitmap(icon);
	}

	private void initViews() {
		submitBt = (Button) findViewById(R.id.submit_bt);
		dateTv = (TextView) findViewById(R.id.date_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);

		dateTv.setOnClickListener(this);
		timeTv.setOnClickListener(this);
		submitBt.setOnClickListener(this);

		// Both fields start at the device's current date and time, so a submit made without
		// opening a picker sends that moment.
		dateText = formatDate(0);
		timeText = formatDate(1);
		timeTv.setText(timeText);
		dateTv.setText(dateText);
	}

	private void sendSetTimeRequest() {
		// Joined with one space, so a time of "09:05" gives "yyyy-MM-dd 09:05".
		String time = dateText + " " + timeText;
		SetWatchTimeParams params = new SetWatchTimeParams(
				AppConfig.userKey, AppConfig.userId,
				terminalId, time);
		sendRequest(new SocketRequest(params,
				new NetWorkListener<BasicResult>() {

					@Override
					public void onSuccess(BasicResult result) {
						// A code of 0 counts as success; any other code, and any network error
						// reaching onError, shows a failure toast.
						if (result.code == 0) {
							ToastUtil.show(getApplicationContext(), "设置时间成功");
						} else {
							ToastUtil.show(getApplicationContext(), "设置时间失败");
						}
					}

					@Override
					public void onError(VolleyError error) {
						ToastUtil.show(getApplicationContext(), "VolleyError设置时间失败");
					}
				}));
	}

	private void showTimePicker() {
		if (TextUtils.isEmpty(timeText)) {
			Calendar calendar = Calendar.getInstance();
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		} else {
			// Parses the HH:mm text back into numbers, so "09:05" seeds the dialog with hour 9 and
			// minute 5.
			String[] times = timeText.split(":");
			hour = Integer.parseInt(times[0]);
			minute = Integer.parseInt(times[1]);
		}
		TimePickerDialog dialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(int year, int month, int dayOfMonth,
							int hourOfDay, int minute) {
						// Pads each part to two digits so timeText keeps the HH:mm form that the
						// next parse expects: 9 and 5 become "09:05".
						String hour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
						String min = minute < 10 ? "0" + minute : "" + minute;
						 timeText = hour + ":" + min;
						timeTv.setText(timeText);
					}
				}, hour, minute);
		dialog.show();
	}

	private void showDatePicker() {
		if (TextUtils.isEmpty(dateText)) {
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			String[] dates = dateText.split("-");
			year = Integer.parseInt(dates[0]);
			// Stored months are 1-based, and the seed is shifted to the 0-based form
			// Calendar.MONTH uses: "03" becomes 2.
			month = Integer.parseInt(dates[1]) - 1;
			day = Integer.parseInt(dates[2]);
		}
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(int year, int monthOfYear,
							int dayOfMonth, int hourOfDay, int minute) {
						
						// Pads monthOfYear and dayOfMonth to two digits exactly as received. It
						// then writes dateText in year-month-day order for the next parse and for
						// the request.
						String month = monthOfYear < 10 ? "0" +monthOfYear : String.valueOf(monthOfYear);
						String day = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
						dateText = year + "-" + month + "-" + day;
						
						dateTv.setText(dateText);
					}
				}, year, month, day);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_tv:
			showTimePicker();
			break;
		case R.id.date_tv:
			showDatePicker();
			break;
		case R.id.submit_bt:
			sendSetTimeRequest();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.setwatchtime);
		// Read before initTitleBar, which looks up the name and icon for this id.
		terminalId = getIntent().getStringExtra("terminalid");
		initViews();
		initTitleBar();
	}
}
