package com.selravan.kids.extra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.yc.R;

/**
 * The track panel over the map: start and end time, the base-station and line switches, OK; the
 * shaded rest of the panel closes it.
 */
public class LocusPanelView extends LinearLayout {
	private TextView bsLabel;

	public LocusPanelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.locus_panel, this);
		bsLabel = (TextView) findViewById(R.id.locus_bs_label);
	}

	/** A watch with Wi-Fi positioning also shows its Wi-Fi points under the switch. */
	public void setWifiEnabled(boolean enabled) {
		bsLabel.setText(enabled ? R.string.mx_show_bs_wifi : R.string.mx_show_bs);
	}

	public void setOnClickBottomListener(View.OnClickListener listener) {
		findViewById(R.id.locus_panel_bottom).setOnClickListener(listener);
	}
}
