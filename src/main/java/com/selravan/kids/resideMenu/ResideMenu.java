/*
 * The constructor inflates the menu layout as an invisible first child. attachToActivity then
 * moves the window's first decor child into this view, above the menu, and puts this view in its
 * place. openMenu and closeMenu animate that content's scale and x offset and keep the opened
 * flag. dispatchTouchEvent reads that flag, together with state recorded at ACTION_DOWN, to decide
 * at ACTION_UP whether a tap or a horizontal swipe opens or closes the menu. attachToActivity must
 * run before any open, close or touch, since all three use content.
 */
package com.selravan.kids.resideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.selravan.kids.yc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu: it takes the activity's screen into itself and, when open, shows the menu behind
 * that screen shrunk to the right. A tap on the shrunk screen closes it; a swipe opens or closes it
 * unless that direction is disabled or it starts on an ignored view.
 */
public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;

	public interface OnMenuListener {
		void onMenuOpened();

		void onMenuClosed();
	}

	private final View menuView;
	private View content;
	private OnMenuListener menuListener;
	private float scaleValue = 0.5f;
	private boolean opened;
	/**
	 * Only DIRECTION_LEFT is ever checked here, when a swipe would open the menu.
	 */
	private final List<Integer> disabledDirections = new ArrayList<Integer>();
	private final List<View> ignoredViews = new ArrayList<View>();
	private float downX;
	private boolean downOnContent;
	private boolean downOnIgnored;

	public ResideMenu(Context context) {
		super(context);
		menuView = LayoutInflater.from(context).inflate(R.layout.residemenu, this, false);
		menuView.setVisibility(INVISIBLE);
		addView(menuView);
	}

	/** Puts the activity's screen into this view, above the menu. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		// The content must leave the decor before addView, since a view can have only one parent.
		decor.removeViewAt(0);
		addView(content);
		decor.addView(this, 0);
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void setSwipeDirectionDisable(int direction) {
		disabledDirections.add(direction);
	}

	/** How small the screen gets while the menu is open. */
	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	/** Swipes that start on the view stay with it. */
	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	public void openMenu(int direction) {
		menuView.setVisibility(VISIBLE);
		// Dropping the listener before cancelling keeps a running close from hiding the menu after
		// it has been reopened.
		ViewPropertyAnimator.animate(content).setListener(null).cancel();
		// The pivot is the left edge at mid-height, so the screen shrinks toward the left; the
		// translation then moves it right by 55% of this view's width, 594 px on a 1080 px view.
		ViewHelper.setPivotX(content, 0);
		ViewHelper.setPivotY(content, content.getHeight() / 2f);
		ViewPropertyAnimator.animate(content).scaleX(scaleValue).scaleY(scaleValue).translationX(getWidth() * 0.55f)
				.setDuration(250).start();
		opened = true;
		if (menuListener != null) {
			menuListener.onMenuOpened();
		}
	}

	public void closeMenu() {
		ViewPropertyAnimator.animate(content).setListener(null).cancel();
		ViewPropertyAnimator.animate(content).scaleX(1f).scaleY(1f).translationX(0).setDuration(250)
				.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// opened is checked at the end because the menu may have been opened again while
				// the close was running.
				if (!opened) {
					menuView.setVisibility(INVISIBLE);
				}
			}
		}).start();
		opened = false;
		if (menuListener != null) {
			menuListener.onMenuClosed();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The threshold is a sixth of the width: on 720 px, a move of 120 px or more counts as a
		// swipe.
		int slop = getWidth() / 6;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				Rect rect = new Rect();
				content.getHitRect(rect);
				// A press counts as on the content only while the menu is open.
				downOnContent = opened && rect.contains((int) ev.getX(), (int) ev.getY());
				downOnIgnored = false;
				for (View view : ignoredViews) {
					// Ignored views are tested in screen coordinates from getRawX and getRawY,
					// while the content test uses coordinates local to this view.
					if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
						downOnIgnored = true;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				float dx = ev.getRawX() - downX;
				// A press on the shrunk content that moves less than the threshold closes the
				// menu; with 120 px, a 30 px drift still counts as a tap.
				if (downOnContent && Math.abs(dx) < slop) {
					closeMenu();
				} else if (!downOnIgnored && opened && dx < -slop) {
					closeMenu();
				} else if (!downOnIgnored && !opened && dx > slop
						&& !disabledDirections.contains(DIRECTION_LEFT)) {
					openMenu(DIRECTION_LEFT);
				}
				break;

			default:
				break;
		}
		// When the press landed on the shrunk content, the whole gesture is taken here and the
		// content's own views get none of it.
		if (downOnContent) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
