package com.selnolia.api.appservices.configuredItem;

/**
 * A line item that differs between two bills of materials: present in only one of them,
 * or with another quantity. A missing item has quantity 0.
 */
public interface IBomDifference {
	/** The line item path (names joined by "."). */
	public String getPath();

	public int getSourceQuantity();

	public int getTargetQuantity();
}
