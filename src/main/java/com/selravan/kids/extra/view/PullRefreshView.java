package com.selravan.kids.extra.view;

/**
 * The watch list's name for PullRefreshListView's listener.
 */
public interface PullRefreshView {

	interface OnRefreshListener extends PullRefreshListView.RefreshListener {
	}
}
