// Stand-in for the commerce platform's XML DOM wrapper (com.yantra.yfc.dom); not the product's code.
package com.yantra.yfc.dom;

import java.util.List;

/** A fixed list of wrapped nodes. */
public class YFCNodeList<T extends YFCNode> {

	private final List<T> items;

	YFCNodeList(List<T> items) {
		this.items = items;
	}

	/** The i-th node, or null when out of range (like org.w3c.dom.NodeList). */
	public T item(int i) {
		return i >= 0 && i < items.size() ? items.get(i) : null;
	}

	public int getLength() {
		return items.size();
	}
}
