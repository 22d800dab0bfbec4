package com.selravan.kids.extra.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.kids.extra.DensityUtil;
import com.selravan.kids.yc.R;

/**
 * A list whose first row is a header the user pulls down to refresh the list.
 */
public class PullRefreshView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		/** The list was scrolled to its end. */
		void onLoadMore();
	}

	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;

	private final TextView header;
	private final int headerHeight;
	private float startY = -1;
	private int state = PULL;
	private OnRefreshListener listener;

	public PullRefreshView(Context context) {
		super(context);
		headerHeight = DensityUtil.dip2px(context, 50f);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.pull_to_refresh);
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		state = PULL;
		header.setText(R.string.pull_to_refresh);
		setHeaderHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;

			case MotionEvent.ACTION_MOVE:
				if (startY >= 0 && state != REFRESHING) {
					int pulled = (int) (ev.getY() - startY) / 2;
					setHeaderHeight(Math.max(pulled, 0));
					state = pulled >= headerHeight ? RELEASE : PULL;
					header.setText(state == RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE) {
					state = REFRESHING;
					header.setText(R.string.refreshing);
					setHeaderHeight(headerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else if (state == PULL) {
					setHeaderHeight(0);
				}
				break;

			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
