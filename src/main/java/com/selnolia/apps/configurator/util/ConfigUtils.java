package com.selnolia.apps.configurator.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;

import java.util.Properties;

/**
 * Reads the configurator properties.
 */
public class ConfigUtils {

	private ConfigUtils() {
	}

	/**
	 * Returns the configurator property of the given name: from the current ConfiguratorContext's
	 * properties (the business rules), else the System property `configurator.<key>`, else the default.
	 */
	public static String getProperty(String key, String defaultValue) {
		IApplicationContext ctx = ContextHolder.get();
		if (ctx instanceof ConfiguratorContext) {
			Properties props = ((ConfiguratorContext) ctx).getProperties();
			if (props != null) {
				String value = props.getProperty(key);
				if (value != null) {
					return value;
				}
			}
		}
		return System.getProperty("configurator." + key, defaultValue);
	}
}
