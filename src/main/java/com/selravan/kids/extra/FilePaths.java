package com.selravan.kids.extra;

import android.os.Environment;

/**
 * The app's folders on the external storage.
 */
public class FilePaths {
	public static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/kidswatch";
	/** The watches' icons. */
	public static final String ICON_DIR = ROOT + "/icon";
	public static final String THUMBNAIL_DIR = ROOT + "/thumbnail";
	/** Downloaded app files. */
	public static final String DOWNLOAD_DIR = ROOT + "/download";
}
