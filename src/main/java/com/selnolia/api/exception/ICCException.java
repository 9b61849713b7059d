/*
 * A SelnoliaException subtype; both constructors pass their arguments straight to
 * SelnoliaException.
 */
package com.selnolia.api.exception;

public class ICCException extends SelnoliaException {
	private static final long serialVersionUID = 1L;

	public ICCException(String message, Exception cause) {
		super(message, cause);
	}

	public ICCException(Throwable cause) {
		super(cause);
	}
}
