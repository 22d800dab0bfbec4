/*
 * Passes each vertical scroll change to one optional listener, once ScrollView has already moved.
 */
package com.selravan.kids.extra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener each scroll.
 */
public class MyScrollView extends ScrollView {

	/**
	 * Receives the view itself, so a shared listener can tell its sources apart; l and t are the
	 * new offsets, and oldl and oldt the old ones.
	 */
	public interface OnScrollChangedListener {
		void onScrollChanged(MyScrollView scrollView, int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener scrollChangedListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollChangedListener(OnScrollChangedListener listener) {
		scrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null) {
			scrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
