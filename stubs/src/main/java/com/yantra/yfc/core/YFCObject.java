// Stand-in for the commerce platform's base object helpers (com.yantra.yfc.core); not the product's code.
package com.yantra.yfc.core;

public class YFCObject {

	/** True for null, empty or blank text. */
	public static boolean isVoid(String s) {
		return s == null || s.trim().length() == 0;
	}
}
