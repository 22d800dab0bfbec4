/*
 * Turns a downward drag at the top of the list into a refresh request, shown in a header row.
 * onTouchEvent moves the state from DONE to PULL or RELEASE by how far the finger has gone. On
 * lift it either starts REFRESHING, which keeps the header open and calls the listener, or
 * collapses the header. While refreshing, touches skip this logic until onRefreshComplete sets
 * DONE again. Every event still reaches ListView's own handling.
 */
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
 * A ListView with a pull-to-refresh header row (so adapter positions are one ahead): pulled down
 * past the header's height at the top of the list and released, it calls onRefresh until
 * onRefreshComplete.
 */
public class PullRefreshListView extends ListView {
	/**
	 * Header states: DONE is hidden, PULL and RELEASE follow the finger, and REFRESHING holds the
	 * header at full height.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private TextView header;
	private int headerHeight;
	private boolean canRefresh;
	private RefreshListener listener;
	private String refreshTime = "";
	private int state = DONE;
	private boolean tracking;
	private float startY;

	public PullRefreshListView(Context context) {
		super(context);
		headerHeight = DensityUtil.dip2px(context, 50);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Not selectable; showHeader opens and closes it by changing its height.
		addHeaderView(header, null, false);
		showHeader(0);
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setPullRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		updateHeaderText();
	}

	/** Ends a refresh: hides the header and shows the given time text in it from now on. */
	public void onRefreshComplete(String time) {
		state = DONE;
		setRefreshTime(time);
		showHeader(0);
	}

	private void showHeader(int height) {
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		// Height 0 also sets GONE, so the collapsed header takes no room.
		header.setVisibility(height > 0 ? VISIBLE : GONE);
	}

	private void updateHeaderText() {
		int status = state == REFRESHING ? R.string.refreshing : (state == RELEASE ? R.string.release_to_refresh
				: R.string.pull_to_refresh);
		// For example, refreshing with refreshTime "12:00" shows the refreshing text, a line
		// break, then 12:00; an empty time adds no second line.
		header.setText(getContext().getString(status) + (refreshTime.length() > 0 ? "\n" + refreshTime : ""));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canRefresh && state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A gesture is tracked from its start only if it begins with the first row
				// showing.
				tracking = getFirstVisiblePosition() == 0;
				startY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that brings the list back to the top starts tracking at that point, with
				// startY reset so the pull is measured from there.
				if (!tracking && getFirstVisiblePosition() == 0) {
					tracking = true;
					startY = event.getY();
				}
				// Half the finger travel: with headerHeight 100 px, a 250 px drag gives 125, at
				// least 100, so RELEASE; a 150 px drag gives 75, so PULL.
				int pulled = tracking ? (int) ((event.getY() - startY) / 2) : 0;
				if (pulled > 0) {
					state = pulled >= headerHeight ? RELEASE : PULL;
					updateHeaderText();
					showHeader(pulled);
					// Keeps the header row in view while it grows.
					setSelection(0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				// Only a real lift in RELEASE refreshes; a cancel, or a lift short of the
				// threshold, collapses the header.
				if (state == RELEASE && event.getAction() == MotionEvent.ACTION_UP) {
					state = REFRESHING;
					updateHeaderText();
					showHeader(headerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else if (state == PULL || state == RELEASE) {
					state = DONE;
					showHeader(0);
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
