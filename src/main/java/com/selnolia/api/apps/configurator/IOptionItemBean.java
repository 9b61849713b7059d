package com.selnolia.api.apps.configurator;

/**
 * An option item of an option class.
 */
public interface IOptionItemBean extends IItemBean {
	/** The user-entered value of the item, or null. */
	public String getUEVSelection();

	public void setUEVSelection(String value);
}
