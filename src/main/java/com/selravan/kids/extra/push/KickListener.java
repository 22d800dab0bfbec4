/*
 * Callback interface with a completion hook and a hook that receives a UserReadResult.KickUser.
 */
package com.selravan.kids.extra.push;

import com.selravan.kids.extra.net.UserReadResult;

public interface KickListener {

	void onDone();
	void onUserKicked(UserReadResult.KickUser userInfo);

}
