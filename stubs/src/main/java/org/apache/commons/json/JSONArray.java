// Stand-in for IBM JSON4J's org.apache.commons.json.JSONArray; not that library's code.
package org.apache.commons.json;

import java.util.ArrayList;

/** A JSON array. Values: JSONObject, JSONArray, String, Number, Boolean or null. */
public class JSONArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	/** The array as JSON text. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			JSONObject.write(get(i), sb);
		}
		return sb.append(']').toString();
	}
}
