package com.selnolia.appservices.rulesEngine;

import com.selnolia.api.appservices.rulesEngine.IListType;

import java.util.ArrayList;
import java.util.List;

/**
 * A list property value. Its text form is the values separated by commas, each value
 * trimmed, empty values dropped: "a, b,c" holds [a, b, c]. toString() gives it back as "a,b,c".
 */
public class ListType implements IListType {
	private String m_name;
	private List<String> m_values = new ArrayList<String>();

	public ListType(String name, String value) {
		m_name = name;
		if (value != null) {
			for (String v : value.split(",")) {
				v = v.trim();
				if (v.length() > 0) {
					m_values.add(v);
				}
			}
		}
	}

	public String getName() {
		return m_name;
	}

	public List<String> getValues() {
		return m_values;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String v : m_values) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(v);
		}
		return sb.toString();
	}
}
