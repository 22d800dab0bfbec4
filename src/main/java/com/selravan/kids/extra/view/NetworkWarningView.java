package com.selravan.kids.extra.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.selravan.kids.yc.R;

/**
 * The bar over the map while the phone is offline.
 */
public class NetworkWarningView extends TextView {
	public NetworkWarningView(Context context) {
		super(context);
		setText(R.string.network_unavailable);
		setBackgroundColor(0xFFFFE0B2);
		setTextColor(0xFFB71C1C);
		setGravity(Gravity.CENTER);
	}
}
