package com.selnolia.api.i18nbase;

import com.selnolia.api.xml.XMLUtils;

/**
 * Escapes text for a JavaScript string literal or for HTML.
 */
public class EncodeUtility {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private EncodeUtility() {
	}

	/**
	 * Escapes text for a single- or double-quoted JavaScript string literal. The result is also a
	 * valid JSON string body: quotes, backslash, control characters, &lt; &gt; &amp; and the line
	 * separators become escapes.
	 *
	 * @param nullAsEmpty whether null gives "" (else null)
	 */
	public static String encodeJavaScript(String s, boolean nullAsEmpty) {
		if (s == null) {
			return nullAsEmpty ? "" : null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			case '\'': case '<': case '>': case '&': case '\u2028': case '\u2029':
				appendUnicode(sb, c);
				break;
			default:
				if (c < 0x20 || c == 0x7f) {
					appendUnicode(sb, c);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes text for HTML element content or a quoted attribute value: &amp; &lt; &gt; " and '.
	 *
	 * @param nullAsEmpty whether null gives "" (else null)
	 */
	public static String encodeHTML(String s, boolean nullAsEmpty) {
		if (s == null) {
			return nullAsEmpty ? "" : null;
		}
		return XMLUtils.escapeXML(s, true);
	}

	private static void appendUnicode(StringBuilder sb, char c) {
		String hex = Integer.toHexString(c);
		sb.append("\\u");
		for (int i = hex.length(); i < 4; i++) {
			sb.append('0');
		}
		sb.append(hex);
	}
}
