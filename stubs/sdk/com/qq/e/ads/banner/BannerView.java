package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the GDT ad SDK's banner (ad service, not rebuilt here): there is no ad server, so
 * every load reports that no ad is to be had.
 */
public class BannerView extends FrameLayout {
	/** The code the listener gets when no ad is to be had. */
	public static final int NO_AD = 501;
	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		if (listener != null) {
			listener.onNoAD(NO_AD);
		}
	}
}
