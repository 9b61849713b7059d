// Stand-in for the commerce platform's UI utility class (com.obbenor.ui.web.platform.utils); not the product's code.
package com.obbenor.ui.web.platform.utils;

/**
 * Parses an XAPI name-value parameter name of the form
 * &lt;namespaceId&gt;&lt;ns&gt;&lt;sep&gt;&lt;Element&gt;&lt;sep&gt;...&lt;sep&gt;&lt;Attribute&gt;,
 * e.g. "ns:input.Item.ItemID" with namespaceId "ns:" and separator ".": namespace "input",
 * path {"Item", "ItemID"} (the last part is the attribute).
 */
public class SCUIXAPINameValueInputParam {

	private String ns;
	private String[] path;
	private boolean validParam;

	public SCUIXAPINameValueInputParam(String param, String namespaceId, String separator, String separatorRegex) {
		if (param == null || namespaceId == null || separator == null || separatorRegex == null
				|| !param.startsWith(namespaceId)) {
			return;
		}
		String rest = param.substring(namespaceId.length());
		int end = rest.indexOf(separator);
		if (end <= 0) {
			return;
		}
		String[] parts = rest.substring(end + separator.length()).split(separatorRegex, -1);
		if (parts.length < 2) {
			return;
		}
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() == 0) {
				return;
			}
		}
		ns = rest.substring(0, end);
		path = parts;
		validParam = true;
	}

	public boolean isValidParam() {
		return validParam;
	}

	/** The namespace, or null when the parameter is not valid. */
	public String getNs() {
		return ns;
	}

	/** Element names followed by the attribute name, or null when the parameter is not valid. */
	public String[] getPath() {
		return path;
	}
}
