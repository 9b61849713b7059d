package com.selnolia.api.apps.configurator;

import java.util.Map;

/**
 * Request parameters as seen by control handlers.
 */
public class RequestMapper {
	private final Map m_params;

	public RequestMapper(Map params) { m_params = params; }

	/** The first value of the parameter, or null. */
	public String getParameter(String name) {
		Object v = (m_params == null) ? null : m_params.get(name);
		if (v instanceof String[]) {
			String[] a = (String[])v;
			return (a.length > 0) ? a[0] : null;
		}
		return (v == null) ? null : v.toString();
	}

	public Map getParameterMap() { return m_params; }
}
