/*
 * Exercises the test shopping-cart action over HTTP with the WebAppTestBase helpers, and checks
 * both the rendered page and the configurations saved under "cart". cartOfPostedBom opens a
 * configurator session on the sample desktop model and then posts BOM. It expects the BOM's line
 * items as indented table rows, its message, links for the root and the MXMN-17 models, and
 * exactly one more saved cart whose first entry has the root SKU. sampleBomAndUpgrade gets the
 * page with no BOM and expects a one-row sample. It then posts BOM with upgrade=true and expects
 * the BOM shown back with no cart saved.
 */
package com.selnolia.reference.apps.configurator.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.selnolia.reference.apps.configurator.TestUIContext;
import com.selnolia.reference.apps.configurator.WebAppTestBase;

public class TestShoppingCartTest extends WebAppTestBase {
	static final String R = "/sic/configurator/";
	/**
	 * A root item with quantity 2 holding a Memory group with one DIMM line and an empty Processor
	 * group, plus errors='true' and a suggestion Message. Single quotes keep the XML free of Java
	 * escapes, and the page in sampleBomAndUpgrade shows them as &#39;.
	 */
	static final String BOM = "<ConfiguratorBOM ModelName='Matrix/PCs/Desktops/MXDS_002D7500' errors='true' Version='1.0'>"
			+ "<LineItem SKU='MXDS-7500' Name='MXDS-7500' Quantity='2' Price='2135'><LineItem Name='Memory' Quantity='2'>"
			+ "<LineItem SKU='MXMEM-512' Name='DIMM_512MB' Quantity='4' Price='45'/></LineItem><LineItem Name='Processor' Quantity='2'/></LineItem>"
			+ "<Message Name='MXDS-7500.Monitor' Type='suggestion' Text='Add a monitor'/></ConfiguratorBOM>";

	/** "depth name quantity" of each row of the items table. */
	static List<String> rows(String body) {
		List<String> ret = new ArrayList<String>();
		// Group 1 is the depth cell, group 2 the name after any leading &nbsp; indentation, and
		// group 3 the fifth cell, the quantity; the third and fourth cells are skipped. For
		// example, "<tr><td>2</td><td>&nbsp;&nbsp;DIMM_512MB</td><td>x</td><td>y</td><td>4</td>"
		// gives "2 DIMM_512MB 4". Rows whose cells hold markup, or whose depth or quantity is not
		// a number, do not match and are silently left out.
		Matcher m = Pattern.compile("<tr><td>(\\d+)</td><td>(?:&nbsp;)*([^<]*)</td><td>[^<]*</td><td>[^<]*</td><td>(\\d+)</td>").matcher(body);
		while (m.find()) {
			ret.add(m.group(1) + " " + m.group(2) + " " + m.group(3));
		}
		return ret;
	}

	static List<IConfigurationDetail> carts() {
		// Asks again on each call through a newly opened context, so counts taken before and after
		// a post show what the post saved.
		return new ConfigXAPIServiceHelper().getConfigurationList(TestUIContext.open(), 0, "cart", null, null, null, null);
	}

	@Test
	public void cartOfPostedBom() throws Exception {
		// A fresh session first requests configurator.action with the sample model, currency and
		// organization codes, and only then posts the cart.
		newSession();
		get(R + "configurator.action", "Model", "Matrix/PCs/Desktops/MXDS_002D7500", "currency", "USD", "enterpriseCode", "Matrix", "organizationCode", "Matrix");
		// Counting first makes the check below independent of carts left by other tests: it
		// demands exactly one more.
		int saved = carts().size();
		Response r = post(R + "testShoppingCart.action", "ConfigXML", BOM);
		// Depth follows nesting in document order: root 0, Memory and Processor 1, the DIMM 2.
		// Each quantity is the one written in BOM, not multiplied by its parents' quantities.
		assertEquals("[0 MXDS-7500 2, 1 Memory 2, 2 DIMM_512MB 4, 1 Processor 2]", rows(r.body).toString());
		assertTrue(r.body.contains("<span id=\"root\">MXDS-7500</span>"));
		assertTrue(r.body.contains("<li>suggestion: MXDS-7500.Monitor: Add a monitor</li>"));
		// Model paths appear URL-encoded, with '/' as %2F; the MXMN-17 link names a model that BOM
		// does not contain.
		assertTrue(r.body.contains("<li>MXDS-7500: <a href=\"configurator.action?Model=Matrix%2FPCs%2FDesktops%2FMXDS_002D7500\">"));
		assertTrue(r.body.contains("<li>MXMN-17: <a href=\"configurator.action?Model=Matrix%2FPCs%2FMonitors%2FMXMN_002D17\">"));
		assertEquals(saved + 1, carts().size());
		// Relies on the newest cart being listed first.
		assertEquals("MXDS-7500", carts().get(0).getSku());
	}

	@Test
	public void sampleBomAndUpgrade() throws Exception {
		newSession();
		// Without ConfigXML the action shows a sample BOM: a single root row with quantity 1 and
		// price 2135.
		Response r = get(R + "testShoppingCart.action");
		assertEquals("[0 MXDS-7500 1]", rows(r.body).toString());
		assertTrue(r.body.contains("<td>2135</td>"));

		int saved = carts().size();
		r = post(R + "testShoppingCart.action", "ConfigXML", BOM, "upgrade", "true");
		assertTrue(r.body.contains("<h1>BOM</h1>"));
		// The posted XML is echoed HTML-escaped inside the pre element with id ConfigXML.
		assertTrue(r.body.contains("<pre id=\"ConfigXML\">&lt;ConfiguratorBOM ModelName=&#39;Matrix/PCs/Desktops/MXDS_002D7500&#39;"));
		assertTrue(r.body.contains("name=\"configXML\""));
		// The count is unchanged: an upgrade post saves no cart.
		assertEquals(saved, carts().size());
	}
}
