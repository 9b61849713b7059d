/*
 * Exercises the help-me-decide page against a configuration cached under configCacheId "hmd". A
 * stepwise display and a pick of two 1 GB DIMMs build that configuration first. The page is then
 * requested per option class to check the heading, the control behaviour and the picked item line.
 * It also checks that a missing ocName or cache id yields the noControl paragraph.
 */
package com.selnolia.reference.apps.configurator.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.selnolia.reference.apps.configurator.WebAppTestBase;

/** HelpMeDecideAction on the cached configuration of the sample model. */
public class HelpMeDecideActionTest extends WebAppTestBase {
	private static final String MODEL = "Matrix/PCs/Desktops/MXDS_002D7500";

	/**
	 * Sends the fixed sample model with the given cache id and option class name; the tests that
	 * omit one of them call get directly.
	 */
	private static Response help(String cc, String ocName) throws Exception {
		return get("/sic/configurator/helpMeDecide.action", "model", MODEL, "configCacheId", cc, "ocName", ocName);
	}

	/** Quantity (multiple) and radio (single) controls; without an ocName or a cached configuration no class is shown. */
	@Test
	public void execute() throws Exception {
		get("/sic/configurator/stepwiseDisplayChildren.action", "model", MODEL, "configCacheId", "hmd");
		get("/sic/configurator/stepwiseProcessPick.action", "model", MODEL, "configCacheId", "hmd", "ocName", "MXDS-7500.Memory",
				"itemPath", "MXDS-7500.Memory.DIMM_1GB", "itemQty", "2");
		Response r = help("hmd", "MXDS-7500.Memory");
		assertEquals(200, r.status);
		// The class shows 3 modules: the two picked 1 GB DIMMs plus one module the configuration
		// already held.
		assertTrue(r.body, r.body.contains("<h2>Memory (3 modules)</h2>"));
		assertTrue(r.body, r.body.contains("<span id=\"controlBehavior\">multiple</span>"));
		assertTrue(r.body, r.body.contains("<li>1 GB DIMM, price 85.0, quantity 2"));
		assertTrue(help("hmd", "MXDS-7500.Processor").body.contains("<span id=\"controlBehavior\">single</span>"));
		r = get("/sic/configurator/helpMeDecide.action", "model", MODEL, "configCacheId", "hmd");
		assertTrue(r.body, r.status == 200 && r.body.contains("<p id=\"noControl\">"));
		// No configCacheId here, so no cached configuration exists and the page names the
		// requested class as absent, still with status 200.
		r = get("/sic/configurator/helpMeDecide.action", "model", MODEL, "ocName", "MXDS-7500.Memory");
		assertTrue(r.body, r.status == 200 && r.body.contains("<p id=\"noControl\">No option class MXDS-7500.Memory"));
	}
}
