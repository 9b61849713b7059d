/*
 * Configured-item exception, built either from a message or by wrapping another throwable as its
 * cause.
 */
package com.selnolia.api.appservices.configuredItem;

public class ConfiguredItemException extends com.selnolia.api.exception.SelnoliaException {
	private static final long serialVersionUID = 1L;

	public ConfiguredItemException(String message) {
		super(message);
	}

	public ConfiguredItemException(Throwable cause) {
		super(cause);
	}
}
