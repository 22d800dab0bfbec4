/*
 * Single-method callback: PushListFragment passes one to SecurityActivity.refreshAfterSync and
 * ends its pull refresh when onRefresh fires.
 */
package com.selravan.kids.extra.push;

public interface RefreshCallback {

	void onRefresh();
}
