package com.selnolia.reference.apps.configurator.controller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.selnolia.reference.apps.configurator.WebAppTestBase;

public class SmokeTest extends WebAppTestBase {
	@Test
	public void configure() throws Exception {
		Response r = get("/sic/configurator/configurator.action", "Model", "Matrix/PCs/Desktops/MXDS_002D7500", "currency", "USD", "enterpriseCode", "Matrix", "organizationCode", "Matrix");
		System.out.println(r);
		assertEquals(200, r.status);
	}
}
