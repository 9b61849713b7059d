// Stand-in for the commerce platform's UI framework class (com.obbenor.ui.web.framework.context); not the product's code.
package com.obbenor.ui.web.framework.context;

import com.obbenor.ui.web.platform.localization.SCUILocale;

/**
 * The user's UI preferences; here only the locale.
 */
public class SCUIUserPreferences {

	private SCUILocale locale;

	public SCUIUserPreferences(SCUILocale locale) {
		this.locale = locale;
	}

	public SCUILocale getLocale() {
		return locale;
	}

	public void setLocale(SCUILocale locale) {
		this.locale = locale;
	}
}
