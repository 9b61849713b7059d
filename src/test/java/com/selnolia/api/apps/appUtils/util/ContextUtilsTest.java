package com.selnolia.api.apps.appUtils.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.selnolia.reference.apps.configurator.WebAppTestBase;

/** The views link the theme CSS and JS that ContextUtils gives for the themeId in session. */
public class ContextUtilsTest extends WebAppTestBase {

	private static final String MODEL = "Matrix/PCs/Desktops/MXDS_002D7500";

	@Test
	public void viewsLinkTheThemeOfTheSession() throws Exception {
		// The theme is kept in the session, so each part starts a new one and blue does not carry
		// over.
		newSession();
		Response blue = get("/sic/configurator/configurator.action", "Model", MODEL, "themeId", "blue");
		assertTrue(blue.body, blue.body.contains("href=\"/swc/css/theme/blue/theme-1.css\""));
		assertTrue(blue.body, blue.body.contains("src=\"/swc/js/theme/blue/theme.js\""));

		// a theme without files: the default theme
		newSession();
		// An unknown theme falls back to the default paths, whose layout differs: the CSS sits at
		// the theme root and the JS under theme-1.
		Response none = get("/sic/configurator/stepwise.action", "model", MODEL, "themeId", "nosuch");
		assertTrue(none.body, none.body.contains("href=\"/swc/css/theme/theme-1.css\""));
		assertTrue(none.body, none.body.contains("src=\"/swc/js/theme/theme-1/theme.js\""));
	}
}
