package com.selnolia.api.appservices.rulesEngine;

/**
 * A property of the rule engine state together with the path of the object it belongs to.
 */
public class RuleEngineStateEntry {
	private String m_path;
	private RuleEngineProperty m_property;

	public RuleEngineStateEntry(String path, RuleEngineProperty property) {
		m_path = path;
		m_property = property;
	}

	public String getPath() {
		return m_path;
	}

	public RuleEngineProperty getProperty() {
		return m_property;
	}
}
