// Stand-in for the configurator engine's tab builder (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.apps.configurator.bean.ModelBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the model's tabs (in model order) with their option classes. Option classes that no tab
 * names go to a tab named after the model. getTabMap: tab name -> Tab.
 */
public class BuildTabControls {
	private final IModelBean m_model;
	private final ArrayList<Tab> m_tabs = new ArrayList<Tab>();
	private final Map<String, Tab> m_tabMap = new LinkedHashMap<String, Tab>();

	public BuildTabControls(IModelBean model) { m_model = model; }

	public void doWalk() throws ConfiguratorException {
		m_tabs.clear();
		m_tabMap.clear();
		if (m_model == null) {
			return;
		}
		ArrayList<IOptionClassBean> placed = new ArrayList<IOptionClassBean>();
		if (m_model instanceof ModelBean) {
			for (ModelBean.TabDef def : ((ModelBean)m_model).getTabDefs()) {
				Tab tab = new Tab(def.name, def.guidingText);
				for (String cn : def.classNames) {
					Object oc = m_model.getObject(m_model.getFullName() + "." + cn);
					if (oc instanceof IOptionClassBean) {
						tab.addControl((IOptionClassBean)oc);
						placed.add((IOptionClassBean)oc);
					}
				}
				add(tab);
			}
		}
		Tab rest = null;
		ArrayList children = m_model.getChildren();
		for (int i = 0; i < children.size(); i++) {
			IOptionClassBean oc = (IOptionClassBean)children.get(i);
			if (!placed.contains(oc)) {
				if (rest == null) {
					rest = new Tab(m_model.getName(), m_model.getDescription());
					add(rest);
				}
				rest.addControl(oc);
			}
		}
	}

	private void add(Tab tab) {
		m_tabs.add(tab);
		m_tabMap.put(tab.getName(), tab);
	}

	public ArrayList<Tab> getTabs() { return m_tabs; }
	public Map<String, Tab> getTabMap() { return m_tabMap; }
}
