package com.selnolia.api.apps.appUtils.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats prices in one currency, with the currency symbol and two decimals, in the locale of the
 * current ConfiguratorContext (else the JVM default).
 */
public class PriceFormat {

	private final String currencyCode;

	/**
	 * @param currencyCode ISO 4217 code, e.g. USD; an unknown code is written before the amount
	 */
	public PriceFormat(String currencyCode) {
		this.currencyCode = currencyCode == null ? "" : currencyCode.trim();
	}

	public String format(double amount) {
		Currency currency = null;
		try {
			if (currencyCode.length() > 0) {
				currency = Currency.getInstance(currencyCode);
			}
		} catch (IllegalArgumentException e) {
			// not an ISO code: written as it is below
		}
		Locale locale = getLocale();
		NumberFormat nf;
		if (currency != null) {
			nf = NumberFormat.getCurrencyInstance(locale);
			nf.setCurrency(currency);
		} else {
			nf = NumberFormat.getNumberInstance(locale);
		}
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		String text = nf.format(amount);
		if (currency == null && currencyCode.length() > 0) {
			text = currencyCode + " " + text;
		}
		return text;
	}

	private static Locale getLocale() {
		IApplicationContext ctx = ContextHolder.get();
		if (ctx instanceof ConfiguratorContext) {
			return ((ConfiguratorContext) ctx).getCurrentLocale();
		}
		return Locale.getDefault();
	}
}
