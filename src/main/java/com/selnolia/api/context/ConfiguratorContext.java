package com.selnolia.api.context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

/**
 * The configurator's context of one request: the request parameters, the user's session map,
 * the locale, the configurator properties and request-scope attributes. Context-scope attributes
 * and the servlet context are shared by all requests.
 */
public class ConfiguratorContext implements IApplicationContext {

	private static ServletContext servletContext;

	private static final Map<String, Object> contextAttributes = new ConcurrentHashMap<String, Object>();

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private final Map parameters;
	private final Map sessionMap;
	private final Locale locale;
	private Properties properties;
	private String requestContextPath;
	private String sessionId;

	/**
	 * @param parameters the request parameters (name to String[])
	 * @param sessionMap the map kept in the user's session
	 * @param locale the user's locale; null means the JVM default
	 * @param properties the configurator properties; may be null and set later
	 */
	public ConfiguratorContext(Map parameters, Map sessionMap, Locale locale, Properties properties) {
		this.parameters = parameters;
		this.sessionMap = sessionMap;
		this.locale = locale;
		this.properties = properties;
	}

	public static void setServletContext(ServletContext context) {
		servletContext = context;
	}

	public static ServletContext getServletContext() {
		return servletContext;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	/**
	 * Returns the attribute of the given name that all requests share, or null.
	 */
	public Object getContextAttribute(String name) {
		return contextAttributes.get(name);
	}

	/**
	 * Sets an attribute that all requests share; null removes it.
	 */
	public void setContextAttribute(String name, Object value) {
		if (value == null) {
			contextAttributes.remove(name);
		} else {
			contextAttributes.put(name, value);
		}
	}

	public String getRequestContextPath() {
		return requestContextPath;
	}

	public void setRequestContextPath(String path) {
		requestContextPath = path;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String id) {
		sessionId = id;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties props) {
		properties = props;
	}

	/**
	 * Returns the user's locale, or the JVM default when none was given.
	 */
	public Locale getCurrentLocale() {
		return locale != null ? locale : Locale.getDefault();
	}

	public Map getParameters() {
		return parameters;
	}

	public Map getSessionMap() {
		return sessionMap;
	}
}
