package com.selravan.kids.extra.dialog;

import android.widget.CompoundButton;

public interface UpdateDialogListener extends DialogListener {
	/** The dialog's "no reminder" box was ticked or cleared. */
	void onCheckedChanged(CompoundButton button, boolean checked);
}
