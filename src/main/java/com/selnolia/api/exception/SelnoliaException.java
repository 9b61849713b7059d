/*
 * Checked base exception whose three constructors hand message, cause or both to Exception, so
 * callers must catch or declare it.
 */
package com.selnolia.api.exception;

public class SelnoliaException extends Exception {
	private static final long serialVersionUID = 1L;

	public SelnoliaException(String message) {
		super(message);
	}

	public SelnoliaException(Throwable cause) {
		super(cause);
	}

	public SelnoliaException(String message, Throwable cause) {
		super(message, cause);
	}
}
