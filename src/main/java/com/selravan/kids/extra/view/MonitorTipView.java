package com.selravan.kids.extra.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * The note beside the monitor button: its message, with dots that run while the request is on
 * its way.
 */
public class MonitorTipView extends TextView {
	private String message = "";
	private int dots;
	private boolean running;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			dots = (dots + 1) % 4;
			show();
			postDelayed(this, 500);
		}
	};

	public MonitorTipView(Context context) {
		super(context);
		setBackgroundColor(0xCC333333);
		setTextColor(Color.WHITE);
		setPadding(20, 12, 20, 12);
	}

	public void setMessage(String message) {
		this.message = message;
		show();
	}

	public void start() {
		setVisibility(VISIBLE);
		if (!running) {
			running = true;
			dots = 0;
			postDelayed(tick, 500);
		}
	}

	public void restart() {
		stop();
		start();
	}

	/** The dots stop; the message stays. */
	public void stop() {
		running = false;
		dots = 0;
		removeCallbacks(tick);
		show();
	}

	private void show() {
		StringBuilder text = new StringBuilder(message);
		for (int i = 0; i < dots; i++) {
			text.append('.');
		}
		setText(text);
	}
}
