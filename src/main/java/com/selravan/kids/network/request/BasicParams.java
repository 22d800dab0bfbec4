package com.selravan.kids.network.request;

import java.lang.reflect.Type;

/**
 * A request that Gson writes: cmd and the subclass's fields.
 */
public abstract class BasicParams {
	protected String cmd;

	public BasicParams(String cmd) {
		this.cmd = cmd;
	}

	/** The class the answer is read as. */
	public abstract Type getResponsePojo();
}
