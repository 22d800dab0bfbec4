package net.youmi.android.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Youmi ad SDK's banner (ad service, not rebuilt here): an empty view that never
 * receives an ad.
 */
public class AdView extends FrameLayout {
	public AdView(Context context, AdSize size) {
		super(context);
	}

	public void setAdListener(AdViewListener listener) {
	}
}
