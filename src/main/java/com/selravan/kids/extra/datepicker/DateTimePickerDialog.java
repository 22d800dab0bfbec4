/*
 * Shows a dialog with a date picker and a 24-hour time picker, preset from a "yyyyMMddHHmmss"
 * string. onCreate parses fixed-width slices of that string into the pickers. On OK, onClick
 * writes the choice to the given TextView as "yyyy-MM-dd HH:mm" and passes the listener the
 * compact form. The seconds are "00" for type 1 and "59" for any other type. Both buttons close
 * the dialog.
 */
package com.selravan.kids.extra.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selravan.kids.yc.R;

import java.util.Locale;

/**
 * Picks the start (type 1) or end (type 2) of a track: shows the time given as "yyyyMMddHHmmss",
 * writes the picked one as "yyyy-MM-dd HH:mm" into the text view and hands it on as "yyyyMMddHHmmss".
 */
public class DateTimePickerDialog extends Dialog implements View.OnClickListener {

	public interface OnDateSelectedListener {
		void onDateSelected(String time);
	}

	private OnDateSelectedListener listener;
	private String time;
	private int type;
	private TextView textView;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePickerDialog(Context context, OnDateSelectedListener listener, String time, int type,
			TextView textView) {
		super(context);
		this.listener = listener;
		this.time = time;
		this.type = type;
		this.textView = textView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_time_picker_dialog);
		((TextView) findViewById(R.id.datetime_title)).setText(type == 1 ? R.string.mx_start_time
				: R.string.mx_end_time);
		datePicker = (DatePicker) findViewById(R.id.datetime_date);
		timePicker = (TimePicker) findViewById(R.id.datetime_time);
		timePicker.setIs24HourView(true);
		// DatePicker months run 0 to 11, so the two-digit month is lowered by one; "03" becomes 2.
		datePicker.updateDate(part(0, 4), part(4, 6) - 1, part(6, 8));
		timePicker.setCurrentHour(part(8, 10));
		timePicker.setCurrentMinute(part(10, 12));
		findViewById(R.id.datetime_ok).setOnClickListener(this);
		findViewById(R.id.datetime_cancel).setOnClickListener(this);
	}

	/**
	 * Parses the characters from start up to end. A time shorter than 12 characters, or one with
	 * non-digits in that range, throws.
	 */
	private int part(int start, int end) {
		return Integer.parseInt(time.substring(start, end));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.datetime_ok) {
			int year = datePicker.getYear();
			// Adds back the one taken off when presetting, so the month is 1 to 12 again.
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();
			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();
			textView.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute));
			// Seconds of 00 for a start and 59 for an end make the range include the whole final
			// minute. For example, an end of 9:05 ends in "090559".
			listener.onDateSelected(String.format(Locale.US, "%04d%02d%02d%02d%02d%s", year, month, day, hour,
					minute, type == 1 ? "00" : "59"));
		}
		dismiss();
	}
}
