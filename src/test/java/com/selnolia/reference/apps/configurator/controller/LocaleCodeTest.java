/*
 * Checks that a LocaleCode parameter changes the locale the configurator uses for the rest of the
 * session. A German request formats the subtotal with a period for thousands, a comma for decimals
 * and a non-breaking space before the dollar sign, and uses German labels. A second request
 * without LocaleCode still returns German output, so the locale was kept in the session.
 */
package com.selnolia.reference.apps.configurator.controller;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.selnolia.reference.apps.configurator.WebAppTestBase;

/** ConfiguratorInterceptor: LocaleCode sets the locale of the session's actions. */
public class LocaleCodeTest extends WebAppTestBase {

	/**
	 * Builds one flat name/value array from the fixed pricing parameters followed by any extra
	 * pairs, so each call prices the same picks.
	 */
	private static Response summary(String... more) throws Exception {
		String[] p = { "Model", "Matrix/PCs/Desktops/MXDS_002D7500", "oc1", "3", "5", "2", "11", "1", "currency", "USD" };
		String[] all = new String[p.length + more.length];
		System.arraycopy(p, 0, all, 0, p.length);
		System.arraycopy(more, 0, all, p.length, more.length);
		return get("/sic/configurator/getPricingSummary.action", all);
	}

	@Test
	public void localeCodeChangesPricesAndTextsOfTheSession() throws Exception {
		newSession();
		Response de = summary("LocaleCode", "de_DE");
		assertTrue(de.body, de.body.contains("\"summarySubtotal\": \"2.594,00\u00a0$\""));
		assertTrue(de.body, de.body.contains("\"summarySubtotalLabel\": \"Zwischensumme\""));
		// No LocaleCode on this call; the German format and label can only come from the earlier
		// request in the same session.
		Response same = summary();
		assertTrue(same.body, same.body.contains("\"startingPrice\": \"2.594,00\u00a0$\",\"startingPriceLabel\": \"Startpreis\""));
	}
}
