// Stand-in for the commerce platform's UI framework class (com.obbenor.ui.web.framework); not the product's code.
package com.obbenor.ui.web.framework;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The UI framework's own attribute store for one HTTP session (kept as an HttpSession attribute by SCUIContext).
 */
public class SCUILocalSession {

	private final ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	public Object getAttribute(String name) {
		return name == null ? null : attributes.get(name);
	}

	/** Stores the value; a null value removes the attribute. */
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}
}
