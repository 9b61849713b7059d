// Stand-in for the configurator engine's model bean (com.selnolia.apps.configurator.bean); not the product's code.
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A loaded model: the root object (id 0, quantity 1) holding the option classes, the tabs, the
 * input/output property names for nesting, and an index of every object by id.
 */
public class ModelBean extends AbstractItemBean implements IModelBean {
	/** A tab of the model file: name, guiding text and the names of its option classes. */
	public static class TabDef {
		public final String name;
		public final String guidingText;
		public final List<String> classNames = new ArrayList<String>();

		public TabDef(String name, String guidingText) {
			this.name = name;
			this.guidingText = guidingText;
		}
	}

	private final ArrayList<IOptionClassBean> m_children = new ArrayList<IOptionClassBean>();
	private final Map<Integer, IItemBean> m_ids = new LinkedHashMap<Integer, IItemBean>();
	private final List<TabDef> m_tabs = new ArrayList<TabDef>();
	private final Map<String, String> m_input = new LinkedHashMap<String, String>();
	private final Map<String, String> m_output = new LinkedHashMap<String, String>();
	private final Set<String> m_localProps = new HashSet<String>();
	private String m_catalogOrgCode;
	private String m_modelPath;
	private int m_nextId = 0;

	public ModelBean() {
		m_quantity = 1;
		register(this, 0);
	}

	public int getType() { return MODEL; }
	public String getCatalogOrgCode() { return m_catalogOrgCode; }
	public void setCatalogOrgCode(String code) { m_catalogOrgCode = code; }
	public String getModelPath() { return m_modelPath; }
	public void setModelPath(String path) { m_modelPath = path; }
	public ArrayList getChildren() { return m_children; }
	public List<TabDef> getTabDefs() { return m_tabs; }

	/** Adds an option class to the model, with the next free id. */
	public void addOptionClass(OptionClassBean oc) {
		addOptionClass(oc, -1);
	}

	/** Adds an option class with that id (the next free id when it is taken or &lt; 0). */
	public void addOptionClass(OptionClassBean oc, int id) {
		oc.setParent(this);
		m_children.add(oc);
		register(oc, (id < 0 || m_ids.containsKey(id)) ? -1 : id);
	}

	/** Adds an option item to an option class, with the next free id. */
	public void addItem(OptionClassBean oc, OptionItemBean item) {
		oc.addChild(item);
		register(item, -1);
	}

	public void addObject(IOptionClassBean optionClass, IOptionItemBean item, int id) {
		((OptionClassBean)optionClass).addChild((AbstractItemBean)item);
		register((AbstractItemBean)item, (id < 0 || m_ids.containsKey(id)) ? -1 : id);
	}

	private void register(AbstractItemBean bean, int id) {
		if (id < 0) {
			id = m_nextId;
		}
		bean.setId(id);
		m_ids.put(Integer.valueOf(id), bean);
		m_nextId = Math.max(m_nextId, id + 1);
	}

	public IItemBean getObject(int id) throws ConfiguratorException {
		return m_ids.get(Integer.valueOf(id));
	}

	/** The object of that full name ("Model.OptionClass.Item"), or null. */
	public IItemBean getObject(String fullName) throws ConfiguratorException {
		if (fullName == null) {
			return null;
		}
		for (IItemBean b : m_ids.values()) {
			if (fullName.equals(b.getFullName())) {
				return b;
			}
		}
		return null;
	}

	public IItemBean getParentObject(int id) throws ConfiguratorException {
		IItemBean b = getObject(id);
		return (b == null) ? null : ((AbstractItemBean)b).getParent();
	}

	public Map getIdObjectMap() { return m_ids; }

	public void markLocal(String propertyName) {
		m_localProps.add(propertyName);
	}

	public String getPropertyScope(String name) { return m_localProps.contains(name) ? "local" : "global"; }
	public Map getInputProperties() { return m_input; }
	public Map getOutputProperties() { return m_output; }
}
