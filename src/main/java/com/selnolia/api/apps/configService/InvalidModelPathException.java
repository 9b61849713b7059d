/*
 * Checked exception with a message only and no cause attached.
 */
package com.selnolia.api.apps.configService;

public class InvalidModelPathException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidModelPathException(String message) {
		super(message);
	}
}
