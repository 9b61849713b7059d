// Stand-in for the commerce platform's common helpers (com.yantra.yfc.util); not the product's code.
package com.yantra.yfc.util;

import com.yantra.yfc.core.YFCObject;

public class YFCCommon {

	/** True for null, empty or blank text. */
	public static boolean isVoid(String s) {
		return YFCObject.isVoid(s);
	}

	/** True for null, and for a String that is empty or blank. */
	public static boolean isVoid(Object o) {
		return o == null || (o instanceof String && isVoid((String) o));
	}

	/** Null-safe equals: two nulls are equal. */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The number in the text; 0.0 for null, empty or blank text. */
	public static Double doublefromString(String s) {
		if (isVoid(s)) {
			return Double.valueOf(0.0);
		}
		return Double.valueOf(s.trim());
	}
}
