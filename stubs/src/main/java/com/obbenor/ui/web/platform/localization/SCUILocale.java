// Stand-in for the commerce platform's UI localization class (com.obbenor.ui.web.platform.localization); not the product's code.
package com.obbenor.ui.web.platform.localization;

import com.yantra.yfc.util.YFCLocale;

import java.util.Currency;
import java.util.Locale;

/**
 * The UI's locale, over a YFCLocale.
 */
public class SCUILocale {

	private final YFCLocale yfcLocale;

	public SCUILocale(YFCLocale yfcLocale) {
		this.yfcLocale = yfcLocale;
	}

	/** The java.util.Locale (the JVM default when there is no YFCLocale). */
	public Locale getJLocale() {
		Locale locale = yfcLocale == null ? null : yfcLocale.getLocale();
		return locale == null ? Locale.getDefault() : locale;
	}

	/** The ISO 4217 code of the locale's country currency, or null when the locale names no (known) country. */
	public String getCurrency() {
		try {
			Currency currency = Currency.getInstance(getJLocale());
			return currency == null ? null : currency.getCurrencyCode();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The locale code, e.g. "en_US". */
	public String getLocaleCode() {
		return yfcLocale == null ? getJLocale().toString() : yfcLocale.getLocaleCode();
	}
}
