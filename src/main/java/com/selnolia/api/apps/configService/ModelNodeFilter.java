/*
 * Collects FilterSpec rules in two ordered lists, inclusions and exclusions, that a configuration
 * service call can carry.
 */
package com.selnolia.api.apps.configService;

import java.util.ArrayList;

/**
 * Says which parts of a model the configuration service should answer with.
 */
public class ModelNodeFilter {
	private ArrayList<FilterSpec> m_inclusions = new ArrayList<FilterSpec>();
	private ArrayList<FilterSpec> m_exclusions = new ArrayList<FilterSpec>();

	public ModelNodeFilter() {
	}

	/**
	 * Appends to the end, so the rules keep the order in which they were added.
	 */
	public void addInclusion(String className, String name, String path, String type) {
		m_inclusions.add(new FilterSpec(className, name, path, type));
	}

	/**
	 * Returns the live list, so changes made through it change this filter.
	 */
	public ArrayList<FilterSpec> getInclusions() {
		return m_inclusions;
	}

	/**
	 * There is no add method for exclusions, so callers add them through this live list.
	 */
	public ArrayList<FilterSpec> getExclusions() {
		return m_exclusions;
	}
}
