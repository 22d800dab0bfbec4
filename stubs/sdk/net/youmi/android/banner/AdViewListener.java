package net.youmi.android.banner;

/**
 * Stand-in for the Youmi ad SDK's listener (ad service, not rebuilt here).
 */
public interface AdViewListener {
	void onFailedToReceivedAd(AdView adView);

	void onReceivedAd(AdView adView);

	void onSwitchedAd(AdView adView);
}
