/*
 * Posts ConfigXML to the test shopping cart and checks the HTTP status. Text that is not XML is
 * refused. Each attribute, nested ones included, is checked by the rule for its name, or for its
 * namespace when it is prefixed, after URL decoding.
 */
package com.selnolia.security.xss.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.selnolia.reference.apps.configurator.WebAppTestBase;

/** ConfigXML is checked by SICXmlValidationRule (sic-input-type-validation-rules.properties). */
public class SICXmlValidationRuleTest extends WebAppTestBase {

	private static final String CART = "/sic/configurator/testShoppingCart.action";

	private static int status(String xml) throws Exception {
		return post(CART, "ConfigXML", xml).status;
	}

	private static String bom(String attrs) {
		// The attributes go on the inner LineItem, so the checks must reach nested elements.
		return "<ConfiguratorBOM ModelName=\"Matrix/PCs/Desktops/MXDS_002D7500\"><LineItem SKU=\"MXP-1\" Quantity=\"2\">"
				+ "<LineItem SKU=\"SUB-9\" Quantity=\"1\" " + attrs + "/></LineItem></ConfiguratorBOM>";
	}

	@Test
	public void everyAttributeIsCheckedByTheRulesOfItsName() throws Exception {
		// Name takes a semicolon and usage takes "12"; the inner SKU must appear on the page.
		Response ok = post(CART, "ConfigXML", bom("Name=\"a;b\" usage=\"12\""));
		assertEquals(ok.body, 200, ok.status);
		assertTrue(ok.body, ok.body.contains("SUB-9"));
		assertEquals(400, status("not xml"));
		// the value Name may have, Model may not
		assertEquals(400, status(bom("Model=\"a;b\"")));
		// an attribute of a namespace that names a rule gets that rule
		assertEquals(400, status("<A x:y=\"abc\" xmlns:x=\"usage\"/>"));
		// Under the namespace usage, "abc" is refused above while "12" passes here.
		assertEquals(200, status(bom("x:y=\"12\" xmlns:x=\"usage\"")));
	}

	@Test
	public void attributesAreDecodedBeforeTheyAreChecked() throws Exception {
		// "%20" decodes to a space and passes; "%3Cb%3E" decodes to a tag and is refused.
		assertEquals(200, status(bom("Name=\"a%20b\"")));
		assertEquals(400, status(bom("Name=\"%3Cb%3E\"")));
		// The doubly encoded tag is refused as well.
		assertEquals(400, status(bom("Name=\"%253Cb%253E\"")));
	}
}
