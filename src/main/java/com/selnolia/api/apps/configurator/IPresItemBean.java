package com.selnolia.api.apps.configurator;

/**
 * A model object (model, option class or option item) as presented to pages.
 */
public interface IPresItemBean {
	public int getId();

	public String getName();

	public String getFullName();

	public String getDescription();

	public int getQuantity();
}
