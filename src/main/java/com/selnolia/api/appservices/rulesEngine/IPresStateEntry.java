package com.selnolia.api.appservices.rulesEngine;

/**
 * A property pool entry as presented to pages and callers.
 */
public interface IPresStateEntry {
	public IProperty getProperty();

	public String getPath();
}
