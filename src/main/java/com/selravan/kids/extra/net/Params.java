package com.selravan.kids.extra.net;

/**
 * A request of the wire format: {"cmd":"<command>", <what serialize() writes>}.
 */
public abstract class Params {
	private final String command;
	protected StringBuilder builder;

	public Params(String command) {
		this.command = command;
	}

	/** The message type that NetClient hands back with the answer. */
	public abstract int getType();

	/** Appends the request's fields, without braces, to builder. */
	protected abstract void serialize();

	/** Escapes a value for a JSON string. */
	protected String string(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Override
	public String toString() {
		builder = new StringBuilder();
		builder.append("{\"cmd\":\"").append(command).append("\",");
		serialize();
		return builder.append("}").toString();
	}
}
