/*
 * Gives callers a new default Gson, for both writing and reading.
 */
package com.selravan.kids.network;

import com.google.gson.Gson;

public class GsonFactory {
	public static Gson newInstance() {
		return new Gson();
	}
}
