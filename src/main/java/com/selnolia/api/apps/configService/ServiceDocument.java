package com.selnolia.api.apps.configService;

import com.yantra.yfc.dom.YFCDocument;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The answer document of a configuration service call. Its children are the
 * child elements of the document root.
 */
public class ServiceDocument {
	private YFCDocument m_doc;

	public ServiceDocument(YFCDocument doc) {
		m_doc = doc;
	}

	public YFCDocument toYFCDocument() {
		return m_doc;
	}

	public int childSize() {
		return children().size();
	}

	public ServiceNode getChild(int index) {
		return new ServiceNode(children().get(index));
	}

	private List<Element> children() {
		Element root = (m_doc == null || m_doc.getDocument() == null) ? null : m_doc.getDocument().getDocumentElement();
		return ServiceNode.childElements(root);
	}
}
