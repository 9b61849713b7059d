// Stand-in for the commerce platform's unchecked exception (com.yantra.yfc.util); not the product's code.
package com.yantra.yfc.util;

public class YFCException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public YFCException(Exception cause) {
		super(cause);
	}
}
