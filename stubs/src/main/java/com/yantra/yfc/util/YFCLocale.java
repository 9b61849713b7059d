// Stand-in for the commerce platform's locale (com.yantra.yfc.util); not the product's code.
package com.yantra.yfc.util;

import java.io.Serializable;
import java.util.Locale;

/** A locale known by its code, e.g. "en_US". Kept in the HTTP session, hence Serializable. */
public class YFCLocale implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Locale locale;

	private YFCLocale(Locale locale) {
		this.locale = locale;
	}

	/** The locale for a code like "en", "en_US" or "en-US"; null when the code is not one. */
	public static YFCLocale getYFCLocale(String code) {
		if (YFCCommon.isVoid(code)) {
			return null;
		}
		String[] parts = code.trim().split("[_-]", 3);
		if (!parts[0].matches("[A-Za-z]{2,3}") || (parts.length > 1 && !parts[1].matches("[A-Za-z]{2}|[0-9]{3}|"))) {
			return null;
		}
		return new YFCLocale(new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
	}

	public Locale getLocale() {
		return locale;
	}

	/** The code, e.g. "en_US". */
	public String getLocaleCode() {
		return locale.toString();
	}

	@Override
	public String toString() {
		return getLocaleCode();
	}
}
