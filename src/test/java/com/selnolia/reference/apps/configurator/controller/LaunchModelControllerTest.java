/*
 * Drives launchModel.action in a session opened by configurator.action. A plain GET with a Model
 * reports state flag 0, echoes the model and firing phase, and emits no maintenance XML. A POST
 * with selectState builds the maintenance configuration as the default configuration of Model,
 * ignoring the contents of the posted order. It also checks that an order naming an unknown model
 * fails the whole request.
 */
package com.selnolia.reference.apps.configurator.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.selnolia.reference.apps.configurator.WebAppTestBase;

public class LaunchModelControllerTest extends WebAppTestBase {
	static final String R = "/sic/configurator/";
	static final String DESKTOP = "Matrix/PCs/Desktops/MXDS_002D7500", MONITOR = "Matrix/PCs/Monitors/MXMN_002D17";
	/**
	 * An order for the desktop model with a 17-inch monitor nested under it; it is posted with
	 * Model set to the monitor to show the two differ.
	 */
	static final String ORDER = "<ConfiguratorBOM ModelName='" + DESKTOP + "' Version='1.0'><LineItem SKU='MXDS-7500' Name='MXDS-7500' Quantity='1'>"
			+ "<LineItem Name='Monitor' Quantity='1'><LineItem SKU='MXMN-17' Name='Monitor_17' Quantity='1'/></LineItem></LineItem></ConfiguratorBOM>";

	/**
	 * Turns &quot;, &lt; and &gt; back into characters so assertions can be written as raw XML;
	 * other entities stay as they are.
	 */
	static String text(Response r) {
		return r.body.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
	}

	/** The session's YIC_* values come from an earlier configurator request, as in the program. */
	static void openSession() throws Exception {
		newSession();
		// Opening the configurator with currency and organization codes stores the session values
		// that launchModel reads later.
		assertEquals(200, get(R + "configurator.action", "Model", DESKTOP, "currency", "USD", "enterpriseCode", "Matrix", "organizationCode", "Matrix").status);
	}

	@Test
	public void launchAndMaintenanceConfiguration() throws Exception {
		openSession();
		// Without selectState the state flag is 0 and no MaintConfigXML block is rendered.
		String launch = text(get(R + "launchModel.action", "Model", MONITOR, "firingPhase", "ordering"));
		assertTrue(launch.contains("<span id=\"stateFlag\">0</span>"));
		assertTrue(launch.contains("<span id=\"maintModelName\">" + MONITOR + "</span>"));
		assertTrue(launch.contains("<span id=\"firingPhase\">ordering</span>"));
		assertFalse(launch.contains("MaintConfigXML"));

		// the maintenance configuration is the default one of Model, whatever the order holds
		String maint = text(post(R + "launchModel.action", "selectState", "on", "Model", MONITOR, "ConfigXML", ORDER));
		assertTrue(maint.contains("<span id=\"stateFlag\">1</span>"));
		// Cuts from the opening MaintConfigXML pre tag to the first closing pre tag in the page,
		// so the XML assertions below see only that block.
		String xml = maint.substring(maint.indexOf("<pre id=\"MaintConfigXML\">"), maint.indexOf("</pre>"));
		assertTrue(xml.contains("<ConfiguratorBOM ModelName=\"" + MONITOR + "\""));
		assertTrue(xml.contains("FullName=\"MXMN-17.Stand.Stand_Basic\""));
		assertTrue(xml.contains("FullName=\"MXMN-17.Cable.VGA\""));
		// Nothing of the posted desktop order leaks into the maintenance XML, and no item is
		// marked as picked by a rule.
		assertFalse(xml.contains("MXDS-7500"));
		assertFalse(xml.contains("RulePicked=\"true\""));
	}

	@Test
	public void orderOfUnknownModelGivesTheErrorAndNoMaintenanceConfiguration() throws Exception {
		openSession();
		Response r = post(R + "launchModel.action", "selectState", "on", "Model", MONITOR,
				"ConfigXML", ORDER.replace(DESKTOP, "Matrix/PCs/NoSuchModel"));
		// The unknown model inside ConfigXML makes the request fail with 500 instead of falling
		// back to Model's default configuration.
		assertEquals(500, r.status);
		assertTrue(r.body, r.body.contains("Model not found: Matrix/PCs/NoSuchModel"));
		assertFalse(r.body.contains("MaintConfigXML"));
	}
}
