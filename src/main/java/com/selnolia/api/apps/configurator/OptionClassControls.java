package com.selnolia.api.apps.configurator;

/**
 * Tells how an option class control behaves: "single", "multiple" or "expand".
 */
public class OptionClassControls {
	public static String getControlBehavior(String catalogOrgCode, String controlName) {
		String c = (controlName == null) ? "" : controlName.toLowerCase();
		if (c.indexOf("radio") >= 0 || c.indexOf("dropdown") >= 0 || c.indexOf("single") >= 0) {
			return "single";
		}
		if (c.indexOf("check") >= 0 || c.indexOf("multi") >= 0 || c.indexOf("quantity") >= 0) {
			return "multiple";
		}
		return "expand";
	}
}
