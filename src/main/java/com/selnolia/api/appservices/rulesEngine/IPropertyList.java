package com.selnolia.api.appservices.rulesEngine;

import java.util.Collection;

/**
 * The properties of a model object, by name.
 */
public interface IPropertyList {
	public boolean exist(String name);

	public IProperty get(String name);

	/** Integer value of a property, 0 when missing or not a number. */
	public int getInt(String name);

	/** List value of a property, null when missing or not a list. */
	public IListType getList(String name);

	public Collection<IProperty> getAll();
}
