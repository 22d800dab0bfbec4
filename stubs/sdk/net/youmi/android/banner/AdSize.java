package net.youmi.android.banner;

/**
 * Stand-in for the Youmi ad SDK's banner size (ad service, not rebuilt here).
 */
public enum AdSize {
	FIT_SCREEN
}
