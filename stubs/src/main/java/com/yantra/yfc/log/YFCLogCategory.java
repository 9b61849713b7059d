// Stand-in for the commerce platform's logger (com.yantra.yfc.log), over log4j 1.2; not the product's code.
package com.yantra.yfc.log;

import org.apache.log4j.Logger;

/** Logger per class. "verbose" is log4j's DEBUG level. */
public class YFCLogCategory {

	private final Logger logger;

	private YFCLogCategory(Logger logger) {
		this.logger = logger;
	}

	public static YFCLogCategory instance(Class<?> c) {
		return new YFCLogCategory(Logger.getLogger(c));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isVerboseEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	/** Logs at DEBUG; a Throwable is logged with its stack trace. */
	public void verbose(Object message) {
		if (message instanceof Throwable) {
			logger.debug(((Throwable) message).toString(), (Throwable) message);
		} else {
			logger.debug(message);
		}
	}

	public void warn(Object message) {
		logger.warn(message);
	}

	public void error(Object message) {
		logger.error(message);
	}

	public void error(Object message, Throwable t) {
		logger.error(message, t);
	}
}
