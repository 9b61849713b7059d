package com.selnolia.api.context;

/**
 * Holds the application context of the request that the current thread serves.
 */
public class ContextHolder {

	private static final ThreadLocal<IApplicationContext> current = new ThreadLocal<IApplicationContext>();

	private ContextHolder() {
	}

	/**
	 * Returns the context of the current thread, or null when none was set.
	 */
	public static IApplicationContext get() {
		return current.get();
	}

	/**
	 * Sets the context of the current thread; null clears it.
	 */
	public static void set(ConfiguratorContext context) {
		if (context == null) {
			current.remove();
		} else {
			current.set(context);
		}
	}
}
