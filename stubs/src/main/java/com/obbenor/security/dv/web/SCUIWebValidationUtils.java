// Stand-in for the commerce platform's web input validation class (com.obbenor.security.dv.web); not the product's code.
package com.obbenor.security.dv.web;

import javax.servlet.ServletContext;

public class SCUIWebValidationUtils {

	/** The application id that selects the SCValidator: the web app's context path ("" for the root app). */
	public static String getApplicationID(ServletContext servletContext) {
		if (servletContext == null || servletContext.getContextPath() == null) {
			return "";
		}
		return servletContext.getContextPath();
	}
}
