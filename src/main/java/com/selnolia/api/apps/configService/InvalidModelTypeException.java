/*
 * Checked exception with a message only and no cause attached.
 */
package com.selnolia.api.apps.configService;

public class InvalidModelTypeException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidModelTypeException(String message) {
		super(message);
	}
}
