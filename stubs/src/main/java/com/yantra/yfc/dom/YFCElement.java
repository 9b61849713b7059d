// Stand-in for the commerce platform's XML DOM wrapper (com.yantra.yfc.dom); not the product's code.
package com.yantra.yfc.dom;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.date.YDate;

/** Wrapper over an org.w3c.dom.Element. Missing attributes read as null. */
public class YFCElement extends YFCNode {

	YFCElement(Element element) {
		super(element);
	}

	static YFCNodeList<YFCElement> list(NodeList nodes) {
		List<YFCElement> items = new ArrayList<YFCElement>();
		for (int i = 0; i < nodes.getLength(); i++) {
			items.add(new YFCElement((Element) nodes.item(i)));
		}
		return new YFCNodeList<YFCElement>(items);
	}

	private Element element() {
		return (Element) node;
	}

	/** Sets the attribute; a null value leaves the attribute out. */
	public void setAttribute(String name, String value) {
		if (value != null) {
			element().setAttribute(name, value);
		}
	}

	/** The attribute's value, or null when it is absent. */
	public String getAttribute(String name) {
		return element().hasAttribute(name) ? element().getAttribute(name) : null;
	}

	/** The attribute as a number, or null when it is absent or empty. */
	public Long getLongAttribute(String name) {
		String v = getAttribute(name);
		return v == null || v.trim().length() == 0 ? null : Long.valueOf(v.trim());
	}

	/** The attribute as a date (any YDate text form), or null when it is absent or empty. */
	public Date getDateAttribute(String name) {
		return YDate.newDate(getAttribute(name));
	}

	/** Writes yyyy-MM-dd; a null date leaves the attribute out. */
	public void setDateAttribute(String name, YDate date) {
		if (date != null) {
			setAttribute(name, date.getDateString());
		}
	}

	/** Writes yyyy-MM-dd'T'HH:mm:ss; a null date leaves the attribute out. */
	public void setDateTimeAttribute(String name, YDate date) {
		if (date != null) {
			setAttribute(name, date.getString());
		}
	}

	/** A new element named name, appended as the last child. */
	public YFCElement createChild(String name) {
		Element child = element().getOwnerDocument().createElement(name);
		element().appendChild(child);
		return new YFCElement(child);
	}

	/** Appends the node as the last child; a node already in the tree is moved, not copied. */
	public YFCNode appendChild(YFCNode child) {
		element().appendChild(child.getDOMNode());
		return child;
	}

	/** The first child element with this name, or null. */
	public YFCElement getChildElement(String name) {
		for (Node n = element().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				return new YFCElement((Element) n);
			}
		}
		return null;
	}

	/** The child elements in order. */
	public YFCIterable<YFCElement> getChildren() {
		return getChildren(null);
	}

	/** The child elements with this name (all of them for null), in order. */
	public YFCIterable<YFCElement> getChildren(String name) {
		final List<YFCElement> children = new ArrayList<YFCElement>();
		for (Node n = element().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) {
				children.add(new YFCElement((Element) n));
			}
		}
		return children::iterator;
	}

	/** Descendant elements with this tag name in document order (this element not included). */
	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		return list(element().getElementsByTagName(name));
	}

	public YFCDocument getOwnerDocument() {
		return new YFCDocument(element().getOwnerDocument());
	}
}
