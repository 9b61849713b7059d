/*
 * Compares two bills of materials by first reducing each one to a map from item path to total
 * quantity, then reporting every path whose quantities differ or that only one side has.
 * quantities walks each top-level item's tree depth-first, and compare reads the two maps. Both
 * maps keep insertion order, so differences come out in the source's tree order, followed by the
 * target-only paths in the target's order.
 */
package com.selnolia.reference.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.IBomDifference;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares two bills of materials line item by line item (matched by path: the names from
 * the top-level item down, joined by "."). An item present in only one of them, or with
 * another quantity, is a difference.
 */
public class BomComparator {
	private ILineItemContainer m_source;
	private ILineItemContainer m_target;

	public BomComparator(ILineItemContainer source, ILineItemContainer target) {
		m_source = source;
		m_target = target;
	}

	public List<IBomDifference> compare() {
		// A null container gives an empty map, so every path of the other side is reported.
		Map<String, Integer> source = quantities(m_source);
		Map<String, Integer> target = quantities(m_target);
		List<IBomDifference> ret = new ArrayList<IBomDifference>();

		for (Map.Entry<String, Integer> e : source.entrySet()) {
			Integer t = target.get(e.getKey());
			int tq = (t == null) ? 0 : t.intValue();
			// Example: source {F:1, F.D:2} and target {F:1, F.D:3, F.L:1} give (F.D, 2, 3) here
			// and (F.L, 0, 1) in the loop below.
			if (t == null || tq != e.getValue().intValue()) {
				ret.add(new Difference(e.getKey(), e.getValue().intValue(), tq));
			}
		}
		for (Map.Entry<String, Integer> e : target.entrySet()) {
			if (!source.containsKey(e.getKey())) {
				ret.add(new Difference(e.getKey(), 0, e.getValue().intValue()));
			}
		}
		return ret;
	}

	private static Map<String, Integer> quantities(ILineItemContainer container) {
		Map<String, Integer> ret = new LinkedHashMap<String, Integer>();
		if (container != null) {
			for (ILineItem item : container.getLineItems()) {
				quantities(ret, null, item);
			}
		}
		return ret;
	}

	private static void quantities(Map<String, Integer> map, String parentPath, ILineItem item) {
		// A root named Frame with child Door gives the paths Frame and Frame.Door.
		String path = (parentPath == null) ? item.getName() : parentPath + "." + item.getName();
		Integer old = map.get(path);
		// Items sharing a path have their quantities summed, so sibling Doors of 1 and 2 give
		// Frame.Door 3.
		map.put(path, Integer.valueOf(item.getQuantity() + ((old == null) ? 0 : old.intValue())));
		for (ILineItem child : item.getLineItems()) {
			quantities(map, path, child);
		}
	}

	/** One difference found by compare(). */
	public static class Difference implements IBomDifference {
		private String m_path;
		private int m_sourceQuantity;
		private int m_targetQuantity;

		public Difference(String path, int sourceQuantity, int targetQuantity) {
			m_path = path;
			m_sourceQuantity = sourceQuantity;
			m_targetQuantity = targetQuantity;
		}

		public String getPath() {
			return m_path;
		}

		public int getSourceQuantity() {
			return m_sourceQuantity;
		}

		public int getTargetQuantity() {
			return m_targetQuantity;
		}
	}
}
