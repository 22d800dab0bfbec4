package com.selravan.kids.extra.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A short note over the map that goes away by itself.
 */
public class TipView extends TextView {
	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			setVisibility(GONE);
		}
	};

	public TipView(Context context) {
		super(context);
		setBackgroundColor(0xCC333333);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setPadding(20, 12, 20, 12);
		setVisibility(GONE);
	}

	/** Shows the text for three seconds. */
	public void show(CharSequence text) {
		setText(text);
		setVisibility(VISIBLE);
		removeCallbacks(hide);
		postDelayed(hide, 3000);
	}
}
