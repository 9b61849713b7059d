// Stand-in for the commerce platform's input validation framework class (com.obbenor.security.dv); not the product's code.
package com.obbenor.security.dv;

import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.codecs.JavaScriptCodec;
import org.owasp.esapi.codecs.PercentCodec;

/**
 * Gives ESAPI codecs by name.
 */
public class SCCodecsManager {

	/** "percentageCodec" -> PercentCodec, "javascriptCodec" -> JavaScriptCodec; null for other names. */
	public static Codec<?> getCodec(String name) {
		if ("percentageCodec".equals(name)) {
			return new PercentCodec();
		}
		if ("javascriptCodec".equals(name)) {
			return new JavaScriptCodec();
		}
		return null;
	}
}
