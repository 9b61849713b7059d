// Stand-in for the configurator engine's rule state (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of one configuration: the property pool (entries keyed by path and property name, in the
 * order added), the rule trace log (null until tracing is switched on), the messages, the model and
 * the object currently being processed.
 */
public class ConfigState implements IState {
	/** One property pool entry: a property at a path such as "MXDS-7500.Memory". */
	public static class Entry implements IStateEntry, IPresStateEntry {
		private final String m_path;
		private final IProperty m_property;

		public Entry(String path, IProperty property) {
			m_path = path;
			m_property = property;
		}

		public String getPath() {
			return m_path;
		}

		public IProperty getProperty() {
			return m_property;
		}

		public String toString() {
			return m_path + "." + m_property.getName() + "=" + m_property.getValue();
		}
	}

	private final Map<String, Entry> m_entries = new LinkedHashMap<String, Entry>();
	private final ArrayList m_messages = new ArrayList();
	private ArrayList m_log;
	private Object m_current;
	private IModelBean m_model;

	public ConfigState() {
	}

	public ConfigState(IModelBean model) { m_model = model; }
	private static String key(String path, String name) { return path + "\n" + name; }

	/** Adds the property at the path; mode 0 keeps an entry already there, any other mode replaces it. */
	public void add(String path, IProperty property, int mode) {
		String k = key(path, property.getName());
		if ((mode != 0) || !m_entries.containsKey(k)) {
			m_entries.put(k, new Entry(path, property));
		}
	}

	public void add(IState state, String prefix) {
		ArrayList props = state.getProperties();
		for (int i = 0; i < props.size(); i++) {
			IPresStateEntry e = (IPresStateEntry)props.get(i);
			add(((prefix == null) ? "" : prefix) + e.getPath(), e.getProperty(), 1);
		}
	}

	/** The entry of the property name at the path; path "*" finds the first entry of that name at any path. */
	public IStateEntry getStateEntry(String path, String name) {
		if ("*".equals(path)) {
			for (Entry e : m_entries.values()) {
				if (e.getProperty().getName().equals(name)) {
					return e;
				}
			}
			return null;
		}
		return m_entries.get(key(path, name));
	}

	/** The entry named "path.name" (split at the last dot). */
	public IStateEntry getStateEntry(String fullName) {
		int idx = (fullName == null) ? -1 : fullName.lastIndexOf('.');
		return (idx < 0) ? getStateEntry("*", fullName) : getStateEntry(fullName.substring(0, idx), fullName.substring(idx + 1));
	}

	public ArrayList getProperties() { return new ArrayList(m_entries.values()); }
	public ArrayList getLog() { return m_log; }
	public void setLog(ArrayList log) { m_log = log; }

	public void log(String message) {
		if (m_log != null) {
			m_log.add(new ConfigLog(message));
		}
	}

	public ArrayList getMessages() { return m_messages; }
	public Object getCurrentObject() { return m_current; }
	public void setCurrentObject(Object current) { m_current = current; }
	public IModelBean getModel() { return m_model; }
	public void setModel(IModelBean model) { m_model = model; }
}
