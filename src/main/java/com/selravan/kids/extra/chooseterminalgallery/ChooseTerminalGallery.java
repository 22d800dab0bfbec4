/*
 * Builds a horizontally scrolling row of watch icons from a TerminalIconAdapter and keeps track of
 * the picked one. fill() rebuilds the row each time the adapter or its icon list is set, and it
 * wires every icon's click. A tap on the picked icon goes to the gallery click listener. A tap on
 * any other icon calls selectItem, then the terminal-changed listener, then the animation handler.
 * setAdapter has to run before setIcons, because setIcons goes through the adapter.
 */
package com.selravan.kids.extra.chooseterminalgallery;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selravan.kids.extra.MenuAnimator;

import java.util.List;

/**
 * The side menu's row of watch icons. A tap on another icon picks that watch; a tap on the picked
 * one is a click on it.
 */
public class ChooseTerminalGallery extends HorizontalScrollView {

	/** Plays the menu's animation after another watch was picked. */
	public interface AnimationHandler {
		void playMenuAnimation();
	}

	public interface OnTerminalChangedListener {
		void onTerminalChanged(int pos);
	}

	/**
	 * This is the scroll view's single child. Icons are added in adapter order, so a child's index
	 * equals its adapter position.
	 */
	private final LinearLayout row;
	private TerminalIconAdapter adapter;
	/**
	 * Index of the picked icon. It starts at 0 and survives a refill while it is still in range.
	 */
	private int selected;
	private AnimationHandler animationHandler;
	private OnTerminalChangedListener terminalChangedListener;
	private AdapterView.OnItemClickListener galleryClickListener;

	public ChooseTerminalGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAnimationHandler(AnimationHandler animationHandler) {
		this.animationHandler = animationHandler;
	}

	public void setOnTerminalChangedListener(OnTerminalChangedListener listener) {
		this.terminalChangedListener = listener;
	}

	public void setOnGalleryClickListener(AdapterView.OnItemClickListener listener) {
		this.galleryClickListener = listener;
	}

	public void setAdapter(TerminalIconAdapter adapter) {
		this.adapter = adapter;
		fill();
	}

	public void setIcons(List<String> icons) {
		adapter.setIcons(icons);
		fill();
	}

	public int getSelectedItemIndex() {
		return selected;
	}

	/**
	 * Out-of-range indices leave everything unchanged. For example, selectItem(3) on a row of
	 * three icons does nothing. The picked icon is drawn full size and opaque, and the others at
	 * 70% scale and half alpha.
	 */
	public void selectItem(int index) {
		if (index >= 0 && index < row.getChildCount()) {
			selected = index;
			for (int i = 0; i < row.getChildCount(); i++) {
				View icon = row.getChildAt(i);
				icon.setAlpha(i == index ? 1f : 0.5f);
				icon.setScaleX(i == index ? 1f : 0.7f);
				icon.setScaleY(i == index ? 1f : 0.7f);
			}
		}
	}

	/** The ring flashes over the picked icon, then the intent is started. */
	public void startWithAnimation(View ring, Intent intent) {
		MenuAnimator.ring(ring, row.getChildAt(selected), intent);
	}

	private void fill() {
		row.removeAllViews();
		// Icons are square, with the view's layout height as their side. Before layout params
		// exist, the side is 0.
		int size = getLayoutParams() == null ? 0 : getLayoutParams().height;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Captured as a final local so that each listener keeps its own position.
			final int position = i;
			View icon = adapter.getView(i, null, row);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (position == selected) {
						if (galleryClickListener != null) {
							// The row is not an AdapterView, so null is passed as the parent and
							// the position also serves as the id.
							galleryClickListener.onItemClick(null, view, position, position);
						}
						return;
					}
					selectItem(position);
					if (terminalChangedListener != null) {
						terminalChangedListener.onTerminalChanged(position);
					}
					if (animationHandler != null) {
						animationHandler.playMenuAnimation();
					}
				}
			});
			row.addView(icon, new LinearLayout.LayoutParams(size, size));
		}
		// Keeps the previous pick if it still exists, else falls back to the first icon. For
		// example, selected 2 with two icons becomes 0. With no icons, selectItem(0) is out of
		// range and does nothing.
		selectItem(selected < adapter.getCount() ? selected : 0);
	}
}
