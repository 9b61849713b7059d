// Stand-in for the commerce platform's web input validation class (com.obbenor.security.dv.web); not the product's code.
package com.obbenor.security.dv.web;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Applies the loaded validation rules to every request parameter value. Init-param RuleResolver: class name
 * of a SCUIURIContextRuleResolverAdapter (subclass) choosing the rules of a parameter (default: the base class).
 * A value that a rule refuses ends the request with HTTP 400.
 */
public class SCUIValidationFilter implements Filter {

	private static final Logger log = Logger.getLogger(SCUIValidationFilter.class);

	private String appId;
	private SCUIURIContextRuleResolverAdapter resolver;

	public void init(FilterConfig config) throws ServletException {
		appId = SCUIWebValidationUtils.getApplicationID(config.getServletContext());
		String resolverClass = config.getInitParameter("RuleResolver");
		if (resolverClass == null || resolverClass.trim().length() == 0) {
			resolver = new SCUIURIContextRuleResolverAdapter();
			return;
		}
		try {
			resolver = (SCUIURIContextRuleResolverAdapter) Class.forName(resolverClass.trim()).newInstance();
		} catch (Exception e) {
			throw new ServletException("Cannot create rule resolver " + resolverClass, e);
		}
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		if (!(req instanceof HttpServletRequest) || !(resp instanceof HttpServletResponse)) {
			chain.doFilter(req, resp);
			return;
		}
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		SCValidator validator = SCValidator.getInstanceFor(appId);
		for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
			String name = param.getKey();
			String context = "HTTP parameter value (Name:" + name + ")";
			try {
				List<ISCValidationRule> rules = resolver.getValidationRules(name, validator, request, response);
				for (String value : param.getValue()) {
					SCUIWebValidationHelper.applyRules(rules, context, value, appId, request, response);
				}
			} catch (SCValidationException e) {
				log.warn("Refused " + request.getRequestURI() + ": " + e.getLogMessage());
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				response.setContentType("text/plain;charset=UTF-8");
				response.getWriter().print("Invalid value for request parameter " + name);
				return;
			}
		}
		chain.doFilter(req, resp);
	}

	public void destroy() {
	}
}
