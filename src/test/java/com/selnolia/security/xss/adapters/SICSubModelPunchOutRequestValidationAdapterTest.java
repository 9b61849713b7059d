package com.selnolia.security.xss.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.selnolia.reference.apps.configurator.TestUIContext;
import com.selnolia.reference.apps.configurator.WebAppTestBase;

public class SICSubModelPunchOutRequestValidationAdapterTest extends WebAppTestBase {

	private static final String CART = "/sic/configurator/testShoppingCart.action";
	/**
	 * A one-line monitor BOM, well-formed so that the XML rule lets it through.
	 */
	private static final String BOM = "<ConfiguratorBOM ModelName=\"Matrix/PCs/Monitors/MXMN_002D17\"><LineItem SKU=\"MXMN-17\" Quantity=\"1\"/></ConfiguratorBOM>";

	private static void assertRefused(Response r, String name) {
		assertEquals(r.body, 400, r.status);
		assertEquals("Invalid value for request parameter " + name, r.body.trim());
	}

	@Test
	public void punchOutParametersGetTheXmlRuleTheirNameMapsTo() throws Exception {
		// the XML rule checks the attributes of what it lets through: see SICXmlValidationRuleTest
		for (String name : new String[] { "gzip_string_12._nestedProperties", "gzip_string_3._nestedConfiguration", "parentbom12" }) {
			Response ok = post(CART, name, BOM);
			assertEquals(name + ": " + ok.body, 200, ok.status);
			assertTrue(ok.body.contains("Test shopping cart"));
			// plain text passes the default rule, but not the XML rule
			assertRefused(post(CART, name, "plain text"), name);
		}
		// a name the adapter does not map keeps the plain-text default rule
		assertRefused(post(CART, "gzip_string_1", BOM), "gzip_string_1");
	}

	@Test
	public void aDatatypeWithoutRulesFallsBackToTheDefaultRules() throws Exception {
		// a validator that has no rules for the datatype gives null for it, as the adapter's own lookups allow
		SCValidator validator = new SCValidator() {
			@Override
			public ArrayList<ISCValidationRule> getRules(String name, String inputType) {
				return "datatype".equals(inputType) ? null : super.getRules(name, inputType);
			}
		};
		// The single default rule is registered under HTTPParameterValue, so a size of 1 proves
		// the fallback took it.
		SCRegexValidationRule rule = new SCRegexValidationRule();
		rule.setName(SCValidator.DEFAULT_RULES);
		validator.addRule(rule, "HTTPParameterValue");
		// ns:input.Item.ItemID has the datatype ItemID and no rules of its own
		assertEquals(1, new SICSubModelPunchOutRequestValidationAdapter()
				.getValidationRules("ns:input.Item.ItemID", validator, TestUIContext.open().getRequest(), null).size());
	}
}
