/*
 * Wraps a DOM element so that its tag name, attributes and child elements can be read. Each
 * getChild call builds a fresh wrapper over the child element. ServiceDocument uses childElements
 * on its document root, so both classes count children the same way.
 */
package com.selnolia.api.apps.configService;

import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One element of a ServiceDocument: its tag name, its attributes and its child elements.
 */
public class ServiceNode {
	private Element m_element;

	public ServiceNode(Element element) {
		m_element = element;
	}

	public ServiceNode(YFCElement element) {
		// Unwraps the YFC element to its DOM node, so the element must not be null.
		this((Element) element.getDOMNode());
	}

	public String getName() {
		return m_element.getTagName();
	}

	public Map<String, String> getAttributes() {
		// LinkedHashMap keeps the attributes in the order that the NamedNodeMap gives them.
		Map<String, String> ret = new LinkedHashMap<String, String>();
		NamedNodeMap attrs = m_element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node attr = attrs.item(i);
			ret.put(attr.getNodeName(), attr.getNodeValue());
		}
		return ret;
	}

	public int childSize() {
		return childElements(m_element).size();
	}

	/**
	 * Rescans the children on every call, so a loop over childSize and getChild takes quadratic
	 * time. An index out of range throws IndexOutOfBoundsException.
	 */
	public ServiceNode getChild(int index) {
		return new ServiceNode(childElements(m_element).get(index));
	}

	static List<Element> childElements(Element parent) {
		List<Element> ret = new ArrayList<Element>();
		if (parent != null) {
			// Counts only element nodes and skips text, comments and whitespace, so indexes follow
			// element order. A null parent gives an empty list.
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					ret.add((Element) n);
				}
			}
		}
		return ret;
	}
}
