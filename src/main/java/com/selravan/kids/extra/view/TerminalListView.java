/*
 * Slides a white pull-to-refresh list down from the top over a dimmed backdrop, and back up. The
 * owner supplies the adapter and the item and refresh listeners, which pass straight to the inner
 * list, and calls onRefreshComplete when reloading ends. show, hide and dismiss all drive the
 * list's one animator, so each one cancels or replaces what the last one started.
 */
package com.selravan.kids.extra.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * The list of the account's watches that drops over the map; pulling it down reloads it. A touch
 * beside the list reaches this view's own click listener.
 */
public class TerminalListView extends FrameLayout {
	private final PullRefreshListView listView;

	public TerminalListView(Context context) {
		super(context);
		setBackgroundColor(0x66000000);
		// Clickable, so taps on the dimmed area beside the list are taken by this view and not by
		// what lies under it.
		setClickable(true);
		// INVISIBLE rather than GONE keeps the list laid out, so its height is known for the
		// slide.
		setVisibility(INVISIBLE);
		listView = new PullRefreshListView(context);
		listView.setCanRefresh(true);
		listView.setBackgroundColor(Color.WHITE);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	public void setRefreshListener(PullRefreshView.OnRefreshListener listener) {
		listView.setPullRefreshListener(listener);
	}

	public void setLvItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setLvItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		listView.setOnItemLongClickListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void onRefreshComplete() {
		// An empty time leaves the header without a time line.
		listView.onRefreshComplete("");
	}

	/** Drops the list down. */
	public void show() {
		// The listener is cleared before cancel, so an unfinished hide cannot end by making the
		// view invisible again.
		ViewPropertyAnimator.animate(listView).setListener(null).cancel();
		setVisibility(VISIBLE);
		// Starts one list height above its place; before the first layout that height is 0, so the
		// list appears without sliding.
		ViewHelper.setTranslationY(listView, -listView.getHeight());
		ViewPropertyAnimator.animate(listView).translationY(0).setDuration(300).start();
	}

	/** Pulls the list up, then hides. */
	public void hide() {
		ViewPropertyAnimator.animate(listView).translationY(-listView.getHeight()).setDuration(300)
				.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Runs only when the slide finishes; show and dismiss clear this listener first.
				setVisibility(INVISIBLE);
			}
		}).start();
	}

	/** Hides at once. */
	public void dismiss() {
		// Stops any slide where it is, with no end callback left to fire later.
		ViewPropertyAnimator.animate(listView).setListener(null).cancel();
		setVisibility(INVISIBLE);
	}
}
