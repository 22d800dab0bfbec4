/*
 * Receives either the parsed result or a Volley error.
 */
package com.selravan.kids.network;

import com.android.volley.VolleyError;

public interface NetWorkListener<T> {
	void onSuccess(T result);

	void onError(VolleyError error);
}
