/*
 * Turns BOM XML into a LineItemContainer tree and back. parse(String) reads the text into a DOM
 * and passes its root to parse(Element), which parse(YFCElement) also reaches. parse(Element)
 * reads the root's attributes, then its direct LineItem and Message children. parseLineItem
 * recurses into nested LineItem elements and passes each item's full name down as the prefix for
 * its children. toXML builds a new DOM the same way through lineItemElement and serializes it with
 * an identity Transformer. The attr/set helpers carry an absent value as a missing attribute in
 * both directions.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.yantra.yfc.dom.YFCElement;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads and writes the BOM XML:
 * <pre>
 * &lt;ConfiguratorBOM ModelName=".." errors="false" containerOnly="false" Version="1.0"&gt;
 *   &lt;LineItem SKU Name FullName Description Value UOM Quantity Price leadTime ItemID ItemKey
 *             CommerceItemKey Visible RulePicked PriceLocked&gt; nested LineItem ... &lt;/LineItem&gt;
 *   &lt;Message Name=".." Type="error|warning|suggestion" Text=".."/&gt;
 * &lt;/ConfiguratorBOM&gt;
 * </pre>
 * containerOnly is "true" when there are no line items. On reading, a missing attribute keeps
 * the LineItem default (quantity 1, price 0, visible, not rule picked, not price locked) and a
 * missing FullName is the parent's full name + "." + Name.
 */
public class ConfiguredItem implements IConfiguredItem {
	public static final String BOM = "ConfiguratorBOM";
	public static final String LINE_ITEM = "LineItem";
	public static final String MESSAGE = "Message";

	public ConfiguredItem() {
	}

	public ILineItemContainer parse(String xml) throws ConfiguredItemException {
		if (xml == null || xml.trim().length() == 0) {
			throw new ConfiguredItemException("No BOM XML to parse");
		}
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this feature on, any input that has a DOCTYPE declaration fails to parse, and
			// the failure reaches the caller as a ConfiguredItemException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
			// only fatal parse errors reach the catch below.
			builder.setErrorHandler(new DefaultHandler());
			// The text is trimmed because an XML declaration must be the very first thing in the
			// document; leading whitespace before it would fail the parse.
			doc = builder.parse(new InputSource(new StringReader(xml.trim())));
		} catch (Exception e) {
			throw new ConfiguredItemException(e);
		}
		return parse(doc.getDocumentElement());
	}

	public ILineItemContainer parse(YFCElement bom) throws ConfiguredItemException {
		// A null YFC element is passed on as null, so it gets the same "No ConfiguratorBOM
		// element" error as a null DOM element.
		return parse(bom == null ? null : (Element) bom.getDOMNode());
	}

	public ILineItemContainer parse(Element bom) throws ConfiguredItemException {
		if (bom == null) {
			throw new ConfiguredItemException("No " + BOM + " element");
		}
		// The tag name match is exact and case-sensitive, so a root named configuratorBOM is
		// rejected.
		if (!BOM.equals(bom.getTagName())) {
			throw new ConfiguredItemException("Not a BOM: <" + bom.getTagName() + ">");
		}
		LineItemContainer container = new LineItemContainer();
		container.setModelName(attr(bom, "ModelName"));
		// Version is copied only when present; otherwise the container keeps the version it was
		// made with.
		if (bom.hasAttribute("Version")) {
			container.setVersionNumber(bom.getAttribute("Version"));
		}
		// A missing errors attribute reads as "", which gives false.
		container.setHasErrors("true".equalsIgnoreCase(bom.getAttribute("errors")));

		// Only direct element children are read; text, comments and elements of any other name are
		// skipped.
		for (Node n = bom.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) n;
			if (LINE_ITEM.equals(e.getTagName())) {
				container.addLineItem(parseLineItem(e, null));
			} else if (MESSAGE.equals(e.getTagName())) {
				container.addMessage(new Message(attr(e, "Name"), attr(e, "Type"), attr(e, "Text")));
			}
		}
		return container;
	}

	/**
	 * parentFullName is null for top-level items.
	 */
	private ILineItem parseLineItem(Element e, String parentFullName) throws ConfiguredItemException {
		LineItem item = new LineItem();
		item.setSku(attr(e, "SKU"));
		item.setName(attr(e, "Name"));
		item.setDescription(attr(e, "Description"));
		item.setValue(attr(e, "Value"));
		item.setUOM(attr(e, "UOM"));
		item.setItemId(attr(e, "ItemID"));
		item.setCommerceItemKey(attr(e, "CommerceItemKey"));

		String fullName = attr(e, "FullName");
		// Example: a child named Engine under a parent whose full name is Car gets Car.Engine.
		// When neither FullName nor Name is present, fullName stays null and the children get
		// their bare names.
		if (fullName == null && item.getName() != null) {
			fullName = (parentFullName == null) ? item.getName() : parentFullName + "." + item.getName();
		}
		item.setFullName(fullName);

		try {
			String s = attr(e, "Quantity");
			if (s != null && s.trim().length() > 0) {
				// Going through BigDecimal accepts forms such as "2.7" or "1e2". intValue
				// truncates them, giving 2 and 100.
				item.setQuantity(new BigDecimal(s.trim()).intValue());
			}
			s = attr(e, "Price");
			if (s != null && s.trim().length() > 0) {
				item.setPrice(new BigDecimal(s.trim()));
			}
			s = attr(e, "leadTime");
			if (s != null && s.trim().length() > 0) {
				item.setLeadTime(Double.parseDouble(s.trim()));
			}
			s = attr(e, "ItemKey");
			if (s != null && s.trim().length() > 0) {
				item.setItemKey(Long.valueOf(s.trim()));
			}
		} catch (NumberFormatException ex) {
			throw new ConfiguredItemException("Bad number in line item " + item.getName() + ": " + ex.getMessage());
		}
		// Visible is set only when present, so the LineItem default stays in force. RulePicked and
		// PriceLocked are always set, and a missing attribute gives false.
		if (e.hasAttribute("Visible")) {
			item.setIsVisible("true".equalsIgnoreCase(e.getAttribute("Visible")));
		}
		item.setIsRulePicked("true".equalsIgnoreCase(e.getAttribute("RulePicked")));
		item.setIsPriceLocked("true".equalsIgnoreCase(e.getAttribute("PriceLocked")));

		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && LINE_ITEM.equals(((Element) n).getTagName())) {
				item.addLineItem(parseLineItem((Element) n, fullName));
			}
		}
		return item;
	}

	/**
	 * getAttribute returns "" for an absent attribute, so hasAttribute is what tells missing
	 * (null) from empty ("").
	 */
	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	public String toXML(ILineItemContainer container, String encoding) throws ConfiguredItemException {
		if (container == null) {
			throw new ConfiguredItemException("No line item container to write");
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.setXmlStandalone(true);
			Element root = doc.createElement(BOM);
			doc.appendChild(root);
			set(root, "ModelName", container.getModelName());
			root.setAttribute("errors", String.valueOf(container.getHasErrors()));
			// containerOnly is "true" only when the container has no line items.
			root.setAttribute("containerOnly", String.valueOf(container.getLineItems().isEmpty()));
			set(root, "Version", container.getVersionNumber());
			for (ILineItem item : container.getLineItems()) {
				root.appendChild(lineItemElement(doc, item));
			}
			// Messages may be null; then no Message elements are written.
			if (container.getMessages() != null) {
				for (IMessage message : container.getMessages()) {
					Element m = doc.createElement(MESSAGE);
					set(m, "Name", message.getName());
					set(m, "Type", message.getType());
					set(m, "Text", message.getMessage());
					root.appendChild(m);
				}
			}

			Transformer t = TransformerFactory.newInstance().newTransformer();
			// The result is a String, so this encoding only goes into the XML declaration. The
			// caller must encode the returned text with the same charset.
			t.setOutputProperty(OutputKeys.ENCODING, (encoding == null) ? "UTF-8" : encoding);
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			// Every builder, DOM or transform failure reaches the caller as a
			// ConfiguredItemException.
			throw new ConfiguredItemException(e);
		}
	}

	private Element lineItemElement(Document doc, ILineItem item) {
		Element e = doc.createElement(LINE_ITEM);
		set(e, "SKU", item.getSku());
		set(e, "Name", item.getName());
		set(e, "FullName", item.getFullName());
		set(e, "Description", item.getDescription());
		set(e, "Value", item.getValue());
		set(e, "UOM", item.getUOM());
		// Quantity, Price, leadTime and the three flags are always written, so parse reads them
		// back as written. This includes Visible="false", which would otherwise default to
		// visible.
		e.setAttribute("Quantity", String.valueOf(item.getQuantity()));
		// toPlainString avoids exponent notation, so a price of 1E+3 is written as 1000. A null
		// price is written as 0.
		e.setAttribute("Price", (item.getPrice() == null) ? "0" : item.getPrice().toPlainString());
		e.setAttribute("leadTime", String.valueOf(item.getLeadTime()));
		set(e, "ItemID", item.getItemId());
		set(e, "ItemKey", (item.getItemKey() == null) ? null : item.getItemKey().toString());
		set(e, "CommerceItemKey", item.getCommerceItemKey());
		e.setAttribute("Visible", String.valueOf(item.getIsVisible()));
		e.setAttribute("RulePicked", String.valueOf(item.getIsRulePicked()));
		e.setAttribute("PriceLocked", String.valueOf(item.getIsPriceLocked()));
		// Children are written inside their parent element, which mirrors the recursion in
		// parseLineItem.
		for (ILineItem child : item.getLineItems()) {
			e.appendChild(lineItemElement(doc, child));
		}
		return e;
	}

	/**
	 * A null value leaves the attribute out, and parse turns a missing attribute back into null.
	 */
	private static void set(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}
}
