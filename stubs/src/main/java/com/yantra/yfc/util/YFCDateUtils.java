// Stand-in for the commerce platform's date comparisons (com.yantra.yfc.util); not the product's code.
package com.yantra.yfc.util;

import com.yantra.yfc.date.YDate;

public class YFCDateUtils {

	/** d1 <= d2; without considerTime only the calendar days are compared. */
	public static boolean LTE(YDate d1, YDate d2, boolean considerTime) {
		return compare(d1, d2, considerTime) <= 0;
	}

	/** d1 >= d2; without considerTime only the calendar days are compared. */
	public static boolean GTE(YDate d1, YDate d2, boolean considerTime) {
		return compare(d1, d2, considerTime) >= 0;
	}

	private static int compare(YDate d1, YDate d2, boolean considerTime) {
		if (considerTime) {
			return d1.compareTo(d2);
		}
		return d1.getDateString().compareTo(d2.getDateString());
	}
}
