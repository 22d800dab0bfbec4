/*
 * Reuses ConfirmDialog with a new-version title and a text formatted with the result's ver. It
 * also shows the layout's check box and forwards its changes to the listener.
 */
package com.selravan.kids.extra.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selravan.kids.extra.net.GetNewAppResult;
import com.selravan.kids.yc.R;

/**
 * Offers to download a newer version of the app.
 */
public class UpdateDialog extends ConfirmDialog {

	public UpdateDialog(Activity activity, GetNewAppResult result, UpdateDialogListener listener) {
		// The listener is stored as a plain DialogListener and cast back later. The cast holds
		// because this constructor accepts only an UpdateDialogListener.
		super(activity, activity.getString(R.string.mx_new_version),
				activity.getString(R.string.mx_new_version_text, result.ver), listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared layout's check box is made visible here.
		CheckBox check = (CheckBox) findViewById(R.id.dialog_check);
		check.setVisibility(View.VISIBLE);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				((UpdateDialogListener) listener).onCheckedChanged(button, checked);
			}
		});
	}
}
