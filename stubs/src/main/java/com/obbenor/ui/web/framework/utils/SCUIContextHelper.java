// Stand-in for the commerce platform's UI framework class (com.obbenor.ui.web.framework.utils); not the product's code.
package com.obbenor.ui.web.framework.utils;

import com.obbenor.ui.web.framework.context.SCUIContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIContextHelper {

	/** Request attribute holding the request's SCUIContext. */
	public static final String UI_CONTEXT_ATTRIBUTE = SCUIContext.class.getName();

	/**
	 * Returns the UI context of the request, creating it on the first call; later calls get the same
	 * context, with the response given (when not null).
	 */
	public static SCUIContext getUIContext(HttpServletRequest request, HttpServletResponse response) {
		if (request == null) {
			return null;
		}
		SCUIContext context = (SCUIContext) request.getAttribute(UI_CONTEXT_ATTRIBUTE);
		if (context == null) {
			context = new SCUIContext(request, response);
			request.setAttribute(UI_CONTEXT_ATTRIBUTE, context);
		} else if (response != null) {
			context.setResponse(response);
		}
		return context;
	}
}
