/*
 * Configurator exception, built either from a message or by wrapping a cause.
 */
package com.selnolia.api.apps.configurator;

public class ConfiguratorException extends com.selnolia.api.exception.ICCException {
	private static final long serialVersionUID = 1L;

	public ConfiguratorException(String message) {
		super(message, null);
	}

	public ConfiguratorException(Throwable cause) {
		super(cause);
	}
}
