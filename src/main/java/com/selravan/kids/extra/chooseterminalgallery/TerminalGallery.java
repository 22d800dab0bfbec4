package com.selravan.kids.extra.chooseterminalgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.PrefUtil;

/**
 * The watches' icons.
 */
public class TerminalGallery {

	/**
	 * The icon file the "<userterminalid>icon" pref names; else the male, female or default icon
	 * by gender (1 boy, 2 girl).
	 */
	public static Bitmap loadIcon(Context context, String userTerminalId, int gender) {
		String path = PrefUtil.getString(context, userTerminalId + "icon", null);
		Bitmap icon = path == null ? null : BitmapFactory.decodeFile(path);
		if (icon == null) {
			icon = BitmapFactory.decodeFile(gender == 1 ? AppConfig.maleIcon
					: gender == 2 ? AppConfig.femaleIcon : AppConfig.defaultIcon);
		}
		return icon;
	}
}
