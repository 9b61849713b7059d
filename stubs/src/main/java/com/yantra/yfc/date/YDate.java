// Stand-in for the commerce platform's date (com.yantra.yfc.date); not the product's code.
package com.yantra.yfc.date;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import com.yantra.yfc.util.YFCCommon;

/**
 * A point in time (local time zone). Its text form is ISO-8601 yyyy-MM-dd'T'HH:mm:ss; parsing also accepts
 * yyyy-MM-dd and yyyy-MM-dd HH:mm:ss[.f] (java.sql.Timestamp's form).
 */
public class YDate extends Timestamp {

	private static final long serialVersionUID = 1L;

	static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	static final String DATE_FORMAT = "yyyy-MM-dd";

	public YDate(long time) {
		super(time);
	}

	/** The date in the text, or null for null, empty or blank text. Throws IllegalArgumentException on other text. */
	public static YDate newDate(String s) {
		Timestamp t = read(s);
		if (t == null) {
			return null;
		}
		YDate d = new YDate(t.getTime());
		d.setNanos(t.getNanos());
		return d;
	}

	static Timestamp read(String s) {
		if (YFCCommon.isVoid(s)) {
			return null;
		}
		String text = s.trim();
		if (text.length() == DATE_FORMAT.length()) {
			return new Timestamp(java.sql.Date.valueOf(text).getTime());
		}
		return Timestamp.valueOf(text.replace('T', ' '));
	}

	/** yyyy-MM-dd'T'HH:mm:ss */
	public String getString() {
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(this);
	}

	/** yyyy-MM-dd */
	public String getDateString() {
		return new SimpleDateFormat(DATE_FORMAT).format(this);
	}
}
