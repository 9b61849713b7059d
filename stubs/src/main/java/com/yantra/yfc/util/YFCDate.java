// Stand-in for the commerce platform's date helper (com.yantra.yfc.util); not the product's code.
package com.yantra.yfc.util;

import java.util.Date;

import com.yantra.yfc.date.YDate;

public class YFCDate {

	/** The date in the text (see YDate for the forms), or null for void text. */
	public static Date getYFCDate(String s) {
		return YDate.newDate(s);
	}
}
