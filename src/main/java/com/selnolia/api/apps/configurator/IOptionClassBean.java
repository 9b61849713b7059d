package com.selnolia.api.apps.configurator;

import java.util.ArrayList;

/**
 * An option class: a group of option items, picked single or multiple.
 */
public interface IOptionClassBean extends IItemBean {
	/** The option items (IItemBean), in model order. */
	public ArrayList getChildren();

	public boolean getIsSingleSelect();

	public int getMinQuantity();

	public int getMaxQuantity();

	/** Start and end of effectivity in ms; 0 when open. */
	public long getStartDate();

	public long getEndDate();

	public String getIconGraphic();

	public String getControlName();

	/** The first picked child, or null. */
	public IItemBean getSelectedChild();

	/** The messages (IMessage) the last rule firing raised on this option class. */
	public ArrayList getMessages();
}
