package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.rulesEngine.IProperty;

/**
 * A configurator property: name, value and type code (0 string, 1 numeric (Double),
 * 2 list (ListType), 3 integer (Integer), 6 date (Long)). A transient property is only
 * kept for the current request.
 */
public class ConfigProperty implements IProperty {
	private String m_name;
	private Object m_value;
	private int m_type;
	private boolean m_transient = false;

	public ConfigProperty(String name, Object value, int type) {
		m_name = name;
		m_value = value;
		m_type = type;
	}

	public String getName() {
		return m_name;
	}

	public Object getValue() {
		return m_value;
	}

	public int getType() {
		return m_type;
	}

	public void setTransient() {
		m_transient = true;
	}

	public boolean isTransient() {
		return m_transient;
	}
}
