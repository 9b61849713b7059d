package com.selnolia.api.apps.configService;

/**
 * One include or exclude rule of a ModelNodeFilter: a node class (tab, item, property,
 * propertyPool, messages, traceLog, summary ...) optionally narrowed by a name pattern,
 * a path and a type. Null means "any".
 */
public class FilterSpec {
	private String m_className;
	private String m_name;
	private String m_path;
	private String m_type;

	public FilterSpec(String className, String name, String path, String type) {
		m_className = className;
		m_name = name;
		m_path = path;
		m_type = type;
	}

	public String getClassName() {
		return m_className;
	}

	public String getName() {
		return m_name;
	}

	public String getPath() {
		return m_path;
	}

	public String getType() {
		return m_type;
	}
}
