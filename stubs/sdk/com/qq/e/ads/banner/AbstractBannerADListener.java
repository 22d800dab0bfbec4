package com.qq.e.ads.banner;

/**
 * Stand-in for the GDT ad SDK's banner listener (ad service, not rebuilt here).
 */
public abstract class AbstractBannerADListener {
	public abstract void onADReceiv();

	public abstract void onNoAD(int errorCode);
}
