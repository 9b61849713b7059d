// Stand-in for the configurator engine's option item bean (com.selnolia.apps.configurator.bean); not the product's code.
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IOptionItemBean;

/**
 * An option item: a pickable member of an option class, with a default quantity and an optional sub-model
 * (property "CONFIG: SUBMODEL NAME").
 */
public class OptionItemBean extends AbstractItemBean implements IOptionItemBean {
	private String m_uev;
	private int m_defaultQuantity;

	public OptionItemBean() {
	}

	public int getType() { return OPTION_ITEM; }
	public String getUEVSelection() { return m_uev; }
	public void setUEVSelection(String value) { m_uev = value; }
	public int getDefaultQuantity() { return m_defaultQuantity; }
	public void setDefaultQuantity(int quantity) { m_defaultQuantity = quantity; }

	/** The sub-model this item configures, or null. */
	public String getSubModelName() {
		String s = getStringProperty("CONFIG: SUBMODEL NAME");
		return (s == null || s.trim().length() == 0) ? null : s.trim();
	}
}
