package com.selnolia.api.appservices.rulesEngine;

/**
 * A copy of a rule engine property for display: name, value and type code
 * (0 string, 1 numeric, 2 list, 3 integer, 6 date).
 */
public class RuleEngineProperty implements IProperty {
	private String m_name;
	private Object m_value;
	private int m_type;

	public RuleEngineProperty(String name, Object value, int type) {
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
}
