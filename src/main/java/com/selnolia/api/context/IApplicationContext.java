package com.selnolia.api.context;

/**
 * The application context of the current request, as seen by the configurator.
 */
public interface IApplicationContext {

	/**
	 * Returns the request-scope attribute of the given name, or null.
	 */
	public Object getAttribute(String name);
}
