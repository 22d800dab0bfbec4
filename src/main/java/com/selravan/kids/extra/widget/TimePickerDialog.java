/*
 * Shows a 24-hour TimePicker inside an AlertDialog whose OK and Cancel buttons both call this
 * dialog's onClick. A tap on OK gives the listener the picked hour and minute. It adds the year,
 * one-based month and day read from the clock at that moment. Cancel only closes the dialog.
 */
package com.selravan.kids.extra.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.selravan.kids.yc.R;

import java.util.Calendar;

/**
 * Picks a time of day; reports it together with today's date (one-based month).
 */
public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnTimeSetListener {
		void onTimeSet(int year, int month, int dayOfMonth, int hourOfDay, int minute);
	}

	private final OnTimeSetListener listener;
	private final TimePicker picker;

	public TimePickerDialog(Context context, OnTimeSetListener listener, int hour, int minute) {
		super(context);
		this.listener = listener;
		picker = new TimePicker(context);
		// The 24-hour view keeps getCurrentHour in 0..23 with no AM/PM switch, so 3 pm is set and
		// read back as 15.
		picker.setIs24HourView(true);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		setView(picker);
		setButton(BUTTON_POSITIVE, context.getString(R.string.mx_ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.mx_cancel), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && listener != null) {
			Calendar now = Calendar.getInstance();
			// Calendar.MONTH is zero-based, so in January this passes 1.
			listener.onTimeSet(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
					now.get(Calendar.DAY_OF_MONTH), picker.getCurrentHour(), picker.getCurrentMinute());
		}
	}
}
