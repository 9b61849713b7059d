// Stand-in for the configurator engine's property list (com.selnolia.apps.configurator.bean); not the product's code.
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties of a model object, by name, in the order they were set.
 */
public class PropertyList implements IPropertyList {
	private final Map<String, IProperty> m_props = new LinkedHashMap<String, IProperty>();

	public boolean exist(String name) { return m_props.containsKey(name); }
	public IProperty get(String name) { return m_props.get(name); }

	public int getInt(String name) {
		IProperty p = m_props.get(name);
		if ((p != null) && (p.getValue() instanceof Number)) {
			return ((Number)p.getValue()).intValue();
		}
		try {
			return (p == null || p.getValue() == null) ? 0 : (int)Double.parseDouble(p.getValue().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public IListType getList(String name) {
		IProperty p = m_props.get(name);
		return ((p != null) && (p.getValue() instanceof IListType)) ? (IListType)p.getValue() : null;
	}

	public Collection<IProperty> getAll() { return m_props.values(); }

	public void put(IProperty prop) {
		m_props.put(prop.getName(), prop);
	}

	public void remove(String name) {
		m_props.remove(name);
	}
}
