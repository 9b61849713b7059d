/*
 * Wraps an action call and, whether the action returns or throws, releases the model bean that the
 * action stored as the "modelBean" request attribute. If the action stored none, nothing is
 * released.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.apps.configurator.main.Configurator;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import javax.servlet.http.HttpServletRequest;

public class ReleaseModelInterceptor implements Interceptor {

	public void destroy() {
	}

	public void init() {
	}

	public String intercept(ActionInvocation actionInvocation) throws Exception {
		ActionContext actionContext = actionInvocation.getInvocationContext();
		try {
			return actionInvocation.invoke();
		} finally {
			// A new Configurator is created only to release the model; it runs inside finally, so
			// it runs even when invoke throws.
			IConfigurator configurator = new Configurator();
			HttpServletRequest request = (HttpServletRequest) actionContext.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
			IModelBean modelBean = (IModelBean) request.getAttribute("modelBean");

			// release the model built during the action, if any
			if (modelBean != null)
			{
				configurator.releaseModel(modelBean);
			}
		}
	}

}
