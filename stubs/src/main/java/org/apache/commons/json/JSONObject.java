// Stand-in for IBM JSON4J's org.apache.commons.json.JSONObject; not that library's code.
package org.apache.commons.json;

import java.util.LinkedHashMap;
import java.util.Map;

/** A JSON object; keys keep their insertion order. Values: JSONObject, JSONArray, String, Number, Boolean or null. */
public class JSONObject extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/** The object as JSON text. */
	@Override
	public String toString() {
		// Writes keys in insertion order, unlike JSON4J's JSONObject, a HashMap with no fixed key
		// order.
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			quote(e.getKey(), sb);
			sb.append(':');
			write(e.getValue(), sb);
		}
		return sb.append('}').toString();
	}

	/** Appends a value as JSON; other objects are written as their toString() text. */
	static void write(Object v, StringBuilder sb) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof JSONObject || v instanceof JSONArray || v instanceof Boolean) {
			sb.append(v.toString());
		} else if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : v.toString());
		} else {
			quote(v.toString(), sb);
		}
	}

	static void quote(String s, StringBuilder sb) {
		sb.append('"');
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
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
