package com.selnolia.apps.configurator.model;

/**
 * Names of the elements and attributes of the configuration service answers (model, messages,
 * trace log, property pool, summary). They also name the Include/Exclude classes of a request.
 */
public enum ResponseXMLConstants {
	MODEL("model"),
	TRACELOG("traceLog"),
	LOG("log"),
	MESSAGE("message"),
	MESSAGES("messages"),
	TIME("time"),
	PROPERTYPOOL("propertyPool"),
	PROPERTY("property"),
	NAME("name"),
	TYPE("type"),
	PATH("path"),
	VALUE("value"),
	SUMMARY("summary");

	private final String name;

	private ResponseXMLConstants(String name) {
		this.name = name;
	}

	/**
	 * @param responseOption the response option (ConfiguratorUtils.getResponseOption())
	 * @return the element or attribute name for that option
	 */
	public String getValue(String responseOption) {
		return name;
	}
}
