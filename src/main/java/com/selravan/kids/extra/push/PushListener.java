package com.selravan.kids.extra.push;

/**
 * MainService's binder: what the map screen asks of the push service.
 */
public interface PushListener {
	/** The listener hears onDone after the watches' configs are read, and each removal from a watch. */
	void register(KickListener listener);

	void unregister(KickListener listener);

	/** Reads the configs and removals again for the current watch list. */
	void disconnect();

	/** Downloads the app's version ver and offers to install it. */
	void downloadApp(String url, String ver);

	boolean isDownloading();
}
