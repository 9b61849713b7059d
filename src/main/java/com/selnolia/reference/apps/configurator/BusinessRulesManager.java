package com.selnolia.reference.apps.configurator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Gives the configurator properties (pricingType, configuratorDefaultTemplate,
 * allowConfigErrorsInCart ...), read once from the classpath resource businessrules.properties.
 */
public class BusinessRulesManager {

	public static final String RESOURCE = "businessrules.properties";

	private static Properties rules = null;

	private BusinessRulesManager() {
	}

	/**
	 * Returns a copy of the configurator properties for the given request.
	 */
	public static Properties getRules(ServletContext context, HttpServletRequest request) {
		Properties copy = new Properties();
		copy.putAll(load());
		return copy;
	}

	private static synchronized Properties load() {
		if (rules == null) {
			Properties p = new Properties();
			try (InputStream in = BusinessRulesManager.class.getResourceAsStream("/" + RESOURCE)) {
				if (in != null) {
					p.load(in);
				}
			} catch (IOException e) {
				throw new IllegalStateException("Could not read " + RESOURCE, e);
			}
			rules = p;
		}
		return rules;
	}
}
