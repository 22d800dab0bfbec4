package com.selravan.kids.resideMenu;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.MenuAnimator;

/**
 * An entry of the side menu.
 */
public class ResideMenuItem extends LinearLayout {

	public ResideMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the width of the menu's column beside the shrunk screen; touchable. */
	public void setup() {
		getLayoutParams().width = (int) (AppConfig.screenWidth * 0.5f);
		setClickable(true);
		requestLayout();
	}

	/** The ring flashes over this entry, then the intent is started. */
	public void startWithAnimation(View ring, Intent intent) {
		MenuAnimator.ring(ring, this, intent);
	}
}
