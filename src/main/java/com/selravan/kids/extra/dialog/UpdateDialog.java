package com.selravan.kids.extra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selravan.kids.extra.net.GetNewAppResult;
import com.selravan.kids.yc.R;

/**
 * Offers to download a newer version of the app.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
	private GetNewAppResult result;
	private UpdateDialogListener listener;

	public UpdateDialog(Activity activity, GetNewAppResult result, UpdateDialogListener listener) {
		super(activity);
		this.result = result;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapextra_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(R.string.mx_new_version);
		((TextView) findViewById(R.id.dialog_text)).setText(
				getContext().getString(R.string.mx_new_version_text, result.ver));
		CheckBox check = (CheckBox) findViewById(R.id.dialog_check);
		check.setVisibility(View.VISIBLE);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				listener.onCheckedChanged(button, checked);
			}
		});
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.dialog_ok) {
			listener.onConfirm();
		} else {
			listener.onCancel();
		}
	}
}
