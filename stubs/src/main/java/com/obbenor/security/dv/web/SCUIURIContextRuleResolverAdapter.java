// Stand-in for the commerce platform's web input validation class (com.obbenor.security.dv.web); not the product's code.
package com.obbenor.security.dv.web;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCValidator;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Chooses the rules for a request parameter: the rules filed under "&lt;URI&gt;:&lt;name&gt;" (URI = request URI
 * without the context path, e.g. "/sic/configurator/execute.action:Model") when there are any; otherwise the
 * rules for the name plus the global rules, or the default rules when both are missing.
 * SCUIValidationFilter uses it (or the subclass named by its RuleResolver init-param).
 */
public class SCUIURIContextRuleResolverAdapter {

	/** The input type whose rules apply. */
	protected String getInputType() {
		return "HTTPParameterValue";
	}

	public ArrayList<ISCValidationRule> getValidationRules(String inputName, SCValidator validator,
			HttpServletRequest request, HttpServletResponse response) {
		if (hasURISpecifcValidationRule(inputName, validator, request, response)) {
			return getURISpecificRules(inputName, validator, request, response);
		}
		return getBasicRules(inputName, validator, request, response);
	}

	protected boolean hasURISpecifcValidationRule(String inputName, SCValidator validator,
			HttpServletRequest request, HttpServletResponse response) {
		return !getURISpecificRules(inputName, validator, request, response).isEmpty();
	}

	protected ArrayList<ISCValidationRule> getURISpecificRules(String inputName, SCValidator validator,
			HttpServletRequest request, HttpServletResponse response) {
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		if (uri != null && contextPath != null && uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		return validator.getRules(uri + ":" + inputName, getInputType());
	}

	protected ArrayList<ISCValidationRule> getBasicRules(String inputName, SCValidator validator,
			HttpServletRequest request, HttpServletResponse response) {
		return SCUIWebValidationHelper.rulesFor(validator, inputName, getInputType());
	}
}
