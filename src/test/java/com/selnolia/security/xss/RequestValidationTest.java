/*
 * Sends real requests through the web app's actions, so the checks apply the rules the app itself
 * loads. One request whose every parameter passes must get status 200. Each of the others carries
 * one bad value and must get status 400 with a body naming exactly that parameter.
 */
package com.selnolia.security.xss;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.selnolia.reference.apps.configurator.WebAppTestBase;

/** The rules loaded at start-up, applied by the validation filter to the parameters of every action. */
public class RequestValidationTest extends WebAppTestBase {

	private static final String CFG = "/sic/configurator/";
	private static final String MODEL = "Matrix/PCs/Desktops/MXDS_002D7500";

	static void assertRefused(Response r, String name) {
		assertEquals(r.body, 400, r.status);
		// The body is compared after trim, so only surrounding whitespace may differ.
		assertEquals("Invalid value for request parameter " + name, r.body.trim());
	}

	private static String text(int length) {
		char[] c = new char[length];
		// A run of 'a' characters of the given length, used to probe length limits.
		Arrays.fill(c, 'a');
		return new String(c);
	}

	@Test
	public void badParametersAreRefusedAndGoodOnesPass() throws Exception {
		Response good = get(CFG + "getPricingSummary.action", "Model", MODEL, "LocaleCode", "en_US", "usage", "8",
				"description", "a plain text, 100% \"quoted\"", "note", text(2000));
		assertEquals(good.body, 200, good.status);

		assertRefused(get(CFG + "getPricingSummary.action", "Model", MODEL, "description", "<script>alert(1)</script>"), "description");
		assertRefused(get(CFG + "getPricingSummary.action", "Model", MODEL, "note", text(2001)), "note");
		// Appending a quote and a semicolon to Model is enough to have it refused.
		assertRefused(get(CFG + "configurator.action", "Model", MODEL + "\";x"), "Model");
		assertRefused(get(CFG + "configurator.action", "Model", MODEL, "usage", "8a"), "usage");
		// This action takes a lower-case model; a space in configCacheId gets it refused.
		assertRefused(get(CFG + "stepwiseGetTabs.action", "model", MODEL, "configCacheId", "cc 1"), "configCacheId");
	}
}
