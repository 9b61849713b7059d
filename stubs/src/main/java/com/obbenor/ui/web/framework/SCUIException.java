// Stand-in for the commerce platform's UI framework class (com.obbenor.ui.web.framework); not the product's code.
package com.obbenor.ui.web.framework;

/**
 * Checked error of the UI framework (e.g. a mashup file that cannot be read).
 */
public class SCUIException extends Exception {

	private static final long serialVersionUID = 1L;

	public SCUIException(String message) {
		super(message);
	}

	public SCUIException(String message, Throwable cause) {
		super(message, cause);
	}
}
