package com.selnolia.api.appservices.configuredItem;

/**
 * A configuration message: the name (full path) of the object it is about, its type
 * ("error", "warning" or "suggestion") and its text.
 */
public interface IMessage {
	public String getName();

	public String getType();

	public String getMessage();
}
