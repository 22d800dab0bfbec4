package com.selravan.kids.extra.pedometer;

import android.content.Context;
import android.view.View;

/**
 * A page of a pager: its view is made once, when the page is made.
 */
public abstract class BasePage {
	protected Context context;
	private View view;

	public BasePage(Context context) {
		this.context = context;
		view = createView();
	}

	public abstract View createView();

	public View getView() {
		return view;
	}

	/** Clears what the user entered. */
	public void reset() {
	}
}
