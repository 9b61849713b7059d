/*
 * Rules-engine type exception built from a message. It extends ConfiguratorException, so a catch
 * for that exception also catches it.
 */
package com.selnolia.api.appservices.rulesEngine;

public class BadTypeException extends com.selnolia.api.apps.configurator.ConfiguratorException {
	private static final long serialVersionUID = 1L;

	public BadTypeException(String message) {
		super(message);
	}
}
