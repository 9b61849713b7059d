package com.selnolia.reference.apps.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up: configurator (object map, function handlers), mashup files; the rules: see RequestValidationTest. */
public class InitializationServletTest extends WebAppTestBase {

	@Test
	public void startUpInitializesTheConfiguratorAndLoadsTheMashups() throws Exception {
		Response r = get("/sic/configurator/configurator.action", "Model", "Matrix/PCs/Desktops/MXDS_002D7500",
				"oc1", "3", "oc4", "", "5", "2", "oc10", "", "11", "1", "currency", "USD", "enterpriseCode", "Matrix", "organizationCode", "Matrix");
		assertEquals(r.body, 200, r.status);
		// descriptions expanded by the function handlers of functionhandlers.properties
		assertTrue(r.body, r.body.contains("Memory (2 modules)"));
		assertTrue(r.body, r.body.contains("Warranty for the tower"));
		// prices and messages come through the mashups registered from /mashupxmls/sic/
		assertTrue(r.body, r.body.contains("Total price: <span id=\"totalPrice\">2594.0</span>"));
		assertTrue(r.body, r.body.contains("The 160 GB drive holds twice as much for 79.00."));
	}
}
