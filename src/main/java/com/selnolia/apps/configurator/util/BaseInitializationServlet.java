package com.selnolia.apps.configurator.util;

import com.selnolia.api.context.ConfiguratorContext;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the configurator's start-up servlet. A subclass calls initializeConfigurator from init;
 * doInit runs before each request, and GET and POST requests go to dispatch.
 */
public class BaseInitializationServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes the servlet context known to the configurator, then runs initInitManager.
	 */
	public void initializeConfigurator(ServletConfig config, ServletContext context) throws ServletException {
		ConfiguratorContext.setServletContext(context);
		try {
			initInitManager(config);
		} catch (ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException("Could not initialize the configurator", e);
		}
	}

	/**
	 * Hook run before each request is served.
	 */
	public void doInit(HttpServletRequest req) {
	}

	/**
	 * Hook for a subclass to set up the ConfiguratorInitManager.
	 */
	protected void initInitManager(ServletConfig config) throws Exception {
	}

	/**
	 * Serves a GET or POST request; writes nothing here.
	 */
	protected void dispatch(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doInit(req);
		super.service(req, resp);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		dispatch(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		dispatch(req, resp);
	}
}
