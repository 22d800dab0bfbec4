package com.selravan.kids.extra.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.yc.R;

/**
 * Tells that the account was removed from a watch's member list, and when; one OK button.
 */
public class KickDialog extends ConfirmDialog {
	private String time;

	public KickDialog(Context context, String time, String text, DialogListener listener) {
		super(context, context.getString(R.string.mx_notice), text, listener);
		this.time = time;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView timeText = (TextView) findViewById(R.id.dialog_time);
		timeText.setText(time);
		timeText.setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
	}
}
