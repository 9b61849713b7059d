// Stand-in for the configurator engine's option class bean (com.selnolia.apps.configurator.bean); not the product's code.
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;

import java.util.ArrayList;

/**
 * An option class: option items picked single or multiple, with a minimum and maximum total quantity,
 * effectivity dates, an icon and the name of its control. Its quantity is 1 when a child is picked.
 */
public class OptionClassBean extends AbstractItemBean implements IOptionClassBean {
	private final ArrayList<IItemBean> m_children = new ArrayList<IItemBean>();
	private final ArrayList m_messages = new ArrayList();
	private boolean m_singleSelect;
	private int m_min;
	private int m_max;
	private long m_startDate;
	private long m_endDate;
	private String m_icon;
	private String m_controlName;

	public int getType() { return OPTION_CLASS; }
	public int getQuantity() { return (getSelectedChild() != null) ? 1 : 0; }
	public ArrayList getChildren() { return m_children; }

	public void addChild(AbstractItemBean child) {
		child.setParent(this);
		m_children.add(child);
	}

	public IItemBean getSelectedChild() {
		for (IItemBean c : m_children) {
			if (c.getQuantity() > 0) {
				return c;
			}
		}
		return null;
	}

	/** Total quantity of the picked children. */
	public int getPickedQuantity() {
		int n = 0;
		for (IItemBean c : m_children) {
			n += Math.max(0, c.getQuantity());
		}
		return n;
	}

	public boolean getIsSingleSelect() { return m_singleSelect; }
	public void setIsSingleSelect(boolean single) { m_singleSelect = single; }
	public int getMinQuantity() { return m_min; }
	public void setMinQuantity(int min) { m_min = min; }
	public int getMaxQuantity() { return m_max; }
	public void setMaxQuantity(int max) { m_max = max; }
	public long getStartDate() { return m_startDate; }
	public void setStartDate(long ms) { m_startDate = ms; }
	public long getEndDate() { return m_endDate; }
	public void setEndDate(long ms) { m_endDate = ms; }
	public String getIconGraphic() { return m_icon; }
	public void setIconGraphic(String icon) { m_icon = icon; }
	public String getControlName() { return m_controlName; }
	public void setControlName(String name) { m_controlName = name; }
	public ArrayList getMessages() { return m_messages; }
}
