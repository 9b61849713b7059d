// Stand-in for the commerce platform's UI framework class (com.obbenor.ui.web.framework.helpers); not the product's code.
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.oms.OrderManagementServer;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.context.SCUIContext;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Registers the mashups that the app's mashup files define and hands mashup calls to the
 * order-management server stand-in.
 */
public class SCUIMashupHelper {

	private static final Set<String> MASHUP_IDS = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	/**
	 * Reads a mashup file (&lt;mashups&gt;&lt;mashup id="..." description="..."/&gt;...&lt;/mashups&gt;) from the
	 * web app and registers every mashup id in it.
	 */
	public static void loadMashupXml(String path, ServletContext servletContext) throws SCUIException {
		InputStream in = servletContext.getResourceAsStream(path);
		if (in == null) {
			throw new SCUIException("Mashup file not found: " + path);
		}
		Document doc;
		try {
			try {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new SCUIException("Cannot read mashup file " + path + ": " + e.getMessage(), e);
		}
		NodeList mashups = doc.getDocumentElement().getElementsByTagName("mashup");
		for (int i = 0; i < mashups.getLength(); i++) {
			String id = ((Element) mashups.item(i)).getAttribute("id").trim();
			if (id.length() == 0) {
				throw new SCUIException("Mashup without id in " + path);
			}
			MASHUP_IDS.add(id);
		}
	}

	/**
	 * Runs a registered mashup.
	 * @return the root element of a new answer document
	 * @throws IllegalArgumentException (message: &lt;Errors&gt;&lt;Error ErrorDescription="..."/&gt;&lt;/Errors&gt;) for an id no mashup file registered
	 */
	public static Object invokeMashup(String mashupId, Element input, SCUIContext context) {
		if (mashupId == null || !MASHUP_IDS.contains(mashupId)) {
			throw new IllegalArgumentException("<Errors><Error ErrorDescription=\"Unknown mashup: "
					+ String.valueOf(mashupId).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
					+ "\"/></Errors>");
		}
		return OrderManagementServer.invoke(mashupId, input, context);
	}
}
