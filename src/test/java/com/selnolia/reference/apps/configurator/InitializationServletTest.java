package com.selnolia.reference.apps.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up: configurator (object map, function handlers), mashup files; the rules: see RequestValidationTest. */
public class InitializationServletTest extends WebAppTestBase {

	@Test
	public void startUpInitializesTheConfiguratorAndLoadsTheMashups() throws Exception {
		Response r = get("/sic/configurator/configurator.action", "Model", "Matrix/PCs/Desktops/MXDS_002D7500", "currency", "USD");
		// The body is the message, so a failed start-up shows its error page.
		assertEquals(r.body, 200, r.status);
		// descriptions expanded by the handlers of functionhandlers.properties (property, parent)
		assertTrue(r.body, r.body.contains("<legend>Memory (1 modules) (quantities)</legend>"));
		assertTrue(r.body, r.body.contains("<legend>Warranty for the tower (pick one)</legend>"));
		// the model through the mashups of configXAPIServiceHelper.xml, entitled item prices through those of configXAPIPricingAdapter.xml
		assertTrue(r.body, r.body.contains("1 GB DIMM, price 85.0, quantity <span class=\"qty\">0</span>"));
	}
}
