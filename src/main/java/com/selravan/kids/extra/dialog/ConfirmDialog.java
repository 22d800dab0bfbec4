/*
 * Shows a title, a text, and OK and cancel buttons from the mapextra_dialog layout. A click on
 * either button closes the dialog, then calls onConfirm for OK and onCancel for any other clicked
 * view. Subclasses reach the listener through the protected field.
 */
package com.selravan.kids.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selravan.kids.yc.R;

/**
 * A question with OK and cancel; the listener hears which was pressed.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
	private String title;
	private String text;
	/**
	 * Protected so that subclasses can cast it to a wider listener type, as UpdateDialog does.
	 */
	protected DialogListener listener;

	public ConfirmDialog(Context context, String title, String text, DialogListener listener) {
		super(context);
		this.title = title;
		this.text = text;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapextra_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_text)).setText(text);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// With a null listener, both buttons only close the dialog.
		if (listener != null) {
			if (v.getId() == R.id.dialog_ok) {
				listener.onConfirm();
			} else {
				listener.onCancel();
			}
		}
	}
}
