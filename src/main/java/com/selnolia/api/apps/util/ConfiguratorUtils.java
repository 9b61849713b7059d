package com.selnolia.api.apps.util;

/**
 * Configurator helpers shared by the service layer.
 */
public class ConfiguratorUtils {

	/** The response option naming the elements and attributes of the configuration service answers. */
	public static final String DEFAULT_RESPONSE_OPTION = "default";

	/**
	 * @return the option that selects the element and attribute names of the configuration service
	 * answers (see ResponseXMLConstants.getValue)
	 */
	public static String getResponseOption() {
		return DEFAULT_RESPONSE_OPTION;
	}
}
