/*
 * Shows a DatePicker inside an AlertDialog whose OK and Cancel buttons both call this dialog's
 * onClick. Only OK reaches the listener, and only when one was given. It passes the picked date
 * with the month made one-based, plus the hour and minute read from the clock at the moment of the
 * tap.
 */
package com.selravan.kids.extra.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.selravan.kids.yc.R;

import java.util.Calendar;

/**
 * Picks a date; reports it with a one-based month, together with the current hour and minute.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
	}

	private final OnDateSetListener listener;
	private final DatePicker picker;

	/** month is zero-based, as Calendar.MONTH is. */
	public DatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
		super(context);
		this.listener = listener;
		picker = new DatePicker(context);
		// The null listener means date changes are not watched; the picked value is read once,
		// when OK is tapped.
		picker.init(year, month, day, null);
		setView(picker);
		setButton(BUTTON_POSITIVE, context.getString(R.string.mx_ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.mx_cancel), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && listener != null) {
			Calendar now = Calendar.getInstance();
			// getMonth is zero-based, so picking March gives 2 and the listener receives 3.
			listener.onDateSet(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth(),
					now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		}
	}
}
