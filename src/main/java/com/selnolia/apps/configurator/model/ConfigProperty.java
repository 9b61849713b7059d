package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.rulesEngine.RuleEngineProperty;

/**
 * A configurator property: name, value and type code (0 string, 1 numeric (Double),
 * 2 list (ListType), 3 integer (Integer), 6 date (Long)). A transient property is only
 * kept for the current request.
 */
public class ConfigProperty extends RuleEngineProperty {
	private boolean m_transient = false;

	public ConfigProperty(String name, Object value, int type) {
		super(name, value, type);
	}

	public void setTransient() {
		m_transient = true;
	}

	public boolean isTransient() {
		return m_transient;
	}
}
