// Stand-in for the commerce platform's input validation framework class (com.obbenor.security.dv); not the product's code.
package com.obbenor.security.dv;

/**
 * An input failed validation. The message is the user message; the log message and the context are kept apart.
 */
public class SCValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String logMessage;
	private final String context;

	public SCValidationException(String userMessage, String logMessage, String context) {
		super(userMessage);
		this.logMessage = logMessage;
		this.context = context;
	}

	public SCValidationException(String userMessage, String logMessage, Throwable cause, String context) {
		super(userMessage, cause);
		this.logMessage = logMessage;
		this.context = context;
	}

	public String getLogMessage() {
		return logMessage;
	}
}
