package com.selnolia.api.appservices.rulesEngine;

/**
 * One entry of the property pool: a property at a path.
 */
public interface IStateEntry {
	public IProperty getProperty();

	public String getPath();
}
