// Stand-in for the commerce platform's timestamp (com.yantra.yfc.date); not the product's code.
package com.yantra.yfc.date;

import java.sql.Timestamp;

/** A date with time; same text form as YDate (yyyy-MM-dd'T'HH:mm:ss). */
public class YTimestamp extends YDate {

	private static final long serialVersionUID = 1L;

	public YTimestamp(long time) {
		super(time);
	}

	/** Now. */
	public static YTimestamp newTimestamp() {
		return new YTimestamp(System.currentTimeMillis());
	}

	/** The time in the text, or null for null, empty or blank text. Throws IllegalArgumentException on other text. */
	public static YTimestamp newTimestamp(String s) {
		Timestamp t = read(s);
		if (t == null) {
			return null;
		}
		YTimestamp ts = new YTimestamp(t.getTime());
		ts.setNanos(t.getNanos());
		return ts;
	}
}
