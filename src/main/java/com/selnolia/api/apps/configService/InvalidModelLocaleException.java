/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.selnolia.api.apps.configService;

public class InvalidModelLocaleException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidModelLocaleException(String message) {
		super(message);
	}
}
