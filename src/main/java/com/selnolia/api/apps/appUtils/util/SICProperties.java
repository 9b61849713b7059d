package com.selnolia.api.apps.appUtils.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The sic settings, read once from the classpath resource sic.properties.
 */
public class SICProperties {

	public static final String RESOURCE = "sic.properties";

	private static Properties props = null;

	private SICProperties() {
	}

	/**
	 * Returns the setting of the given name, or null.
	 */
	public static String getProperty(String key) {
		return getProperties().getProperty(key);
	}

	private static synchronized Properties getProperties() {
		if (props == null) {
			Properties p = new Properties();
			try (InputStream in = SICProperties.class.getResourceAsStream("/" + RESOURCE)) {
				if (in != null) {
					p.load(in);
				}
			} catch (IOException e) {
				throw new IllegalStateException("Could not read " + RESOURCE, e);
			}
			props = p;
		}
		return props;
	}
}
