// Stand-in for the commerce platform's web input validation class (com.obbenor.security.dv.web); not the product's code.
package com.obbenor.security.dv.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** What a Java validation rule gets to know about the request being validated. */
public class SCUIWebValidationContext {

	private final String applicationId;
	private final HttpServletRequest request;
	private final HttpServletResponse response;

	public SCUIWebValidationContext(String applicationId, HttpServletRequest request, HttpServletResponse response) {
		this.applicationId = applicationId;
		this.request = request;
		this.response = response;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}
}
