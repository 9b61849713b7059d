// Stand-in for the commerce platform's XML DOM wrapper (com.yantra.yfc.dom); not the product's code.
package com.yantra.yfc.dom;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.yantra.yfc.util.YFCException;

/** Wrapper over an org.w3c.dom node. Wrapping the same DOM node twice gives two wrappers over it. */
public class YFCNode {

	protected final Node node;

	protected YFCNode(Node node) {
		this.node = node;
	}

	/** The right wrapper for a DOM node: YFCDocument, YFCElement or YFCNode; null for null. */
	static YFCNode wrap(Node n) {
		if (n == null) {
			return null;
		}
		if (n instanceof Document) {
			return new YFCDocument((Document) n);
		}
		if (n instanceof Element) {
			return new YFCElement((Element) n);
		}
		return new YFCNode(n);
	}

	public Node getDOMNode() {
		return node;
	}

	/** The node as XML text (no XML declaration). */
	@Override
	public String toString() {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (TransformerException e) {
			throw new YFCException(e);
		}
	}
}
