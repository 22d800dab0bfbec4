/*
 * Receives which of ConfirmDialog's two buttons was pressed, after the dialog has closed.
 */
package com.selravan.kids.extra.dialog;

public interface DialogListener {
	void onConfirm();

	void onCancel();
}
