// Stand-in for the commerce platform's XML DOM wrapper (com.yantra.yfc.dom); not the product's code.
package com.yantra.yfc.dom;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.yantra.yfc.util.YFCException;

/** Wrapper over an org.w3c.dom.Document. */
public class YFCDocument extends YFCNode {

	YFCDocument(Document doc) {
		super(doc);
	}

	private static DocumentBuilder builder() {
		try {
			DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler()); // report bad XML by the exception only, not on stderr
			return b;
		} catch (ParserConfigurationException e) {
			throw new YFCException(e);
		}
	}

	/** An empty document (no root yet). */
	public static YFCDocument createDocument() {
		return new YFCDocument(builder().newDocument());
	}

	/** A document whose root element is named root. */
	public static YFCDocument createDocument(String root) {
		YFCDocument doc = createDocument();
		doc.appendChild(doc.createElement(root));
		return doc;
	}

	public static YFCDocument parse(String xml) throws SAXException, IOException {
		return new YFCDocument(builder().parse(new InputSource(new StringReader(xml))));
	}

	/** Wraps the DOM document; null for null. */
	public static YFCDocument getDocumentFor(Document doc) {
		return doc == null ? null : new YFCDocument(doc);
	}

	/** Parses the XML text; bad text throws YFCException (unchecked). */
	public static YFCDocument getDocumentFor(String xml) {
		try {
			return parse(xml);
		} catch (SAXException e) {
			throw new YFCException(e);
		} catch (IOException e) {
			throw new YFCException(e);
		}
	}

	public Document getDocument() {
		return (Document) node;
	}

	public YFCElement getDocumentElement() {
		Element root = getDocument().getDocumentElement();
		return root == null ? null : new YFCElement(root);
	}

	/** A new element of this document, not yet placed anywhere. */
	public YFCElement createElement(String name) {
		return new YFCElement(getDocument().createElement(name));
	}

	/** Appends the node (the root element of an empty document) and returns it. */
	public YFCNode appendChild(YFCNode child) {
		getDocument().appendChild(child.getDOMNode());
		return child;
	}

	/** A copy of a node (of any document) owned by this document, not yet placed anywhere. */
	public YFCNode importNode(YFCNode other, boolean deep) {
		return wrap(getDocument().importNode(other.getDOMNode(), deep));
	}

	/** Elements with this tag name in document order, the root included. */
	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		return YFCElement.list(getDocument().getElementsByTagName(name));
	}

	/** The document as XML text. */
	public String getString() {
		return toString();
	}
}
