package com.selnolia.api.xml;

/**
 * XML text helpers.
 */
public class XMLUtils {

	private XMLUtils() {
	}

	/**
	 * Escapes &amp; &lt; &gt; for XML text.
	 *
	 * @param escapeQuotes whether " and ' are escaped too, as in an attribute value
	 * @return the escaped text; null for null
	 */
	public static String escapeXML(String s, boolean escapeQuotes) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"':
				sb.append(escapeQuotes ? "&quot;" : "\"");
				break;
			case '\'':
				sb.append(escapeQuotes ? "&apos;" : "'");
				break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
