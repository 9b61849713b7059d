package com.selnolia.reference.apps.configurator;

import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.apps.configurator.util.BaseInitializationServlet;
import com.selnolia.security.xss.SICValidationRulesInjector;
import com.obbenor.sic.servlet.AbstractResourceVisitor;
import com.obbenor.sic.servlet.ServletContextResourceVisitor;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializer servlet class.  Responsible for initializing the configurator,
 * loading the mashup xmls and loading the validation rules.
 * This class extends BaseInitializationServlet
 */
public class InitializationServlet extends BaseInitializationServlet {
	
	private static final Logger log  = LoggerFactory.getLogger(InitializationServlet.class);
	
	private ServletContext 	m_context = null;
	
	private static boolean 	m_initialized = false;
	private static Object 	semaphore	= new String("holder");
	
	/**
	 * {@inheritDoc}
	 */
	public void doInit(HttpServletRequest req) {
		//do nothing, the overridden init logic handles this 
	}
	
	/**
	 * initialize method to load the mashup xmls and the validation rules.
	 */
	private synchronized void initialize(ServletConfig config) throws ServletException {
		// Mashup xmls load before the validation rules. Any failure is rethrown as
		// ServletException, so the container does not put the servlet into service.
		try {
			// This path is resolved through the ServletContext, so it is relative to the web
			// application root.
			String xmlPath = "/mashupxmls/sic/";
			loadMashupXmls(xmlPath, config.getServletContext());
			loadValidationRules(config);						
		} catch (Exception e) {
			log.error("Error initializing", e);
			throw new ServletException("Error initializing", e);
		}
	}
	
	private void loadValidationRules(ServletConfig config) {	    
		SICValidationRulesInjector ruleInjector = new SICValidationRulesInjector(config); 
	    ruleInjector.loadAll();
	}
	
	/**
	 * Overrides the base init() to also perform Configurator Initialization
	 * 
	 * @throws ServletException
	 */
	@Override
	public void init(ServletConfig config)
		throws ServletException {
		String mapName = null;

		// Order matters: base init first, then the configurator, then the object map, cache and
		// function handler, and the mashup xmls and validation rules last. The first failure stops
		// the rest.
		super.init(config);
		m_context = config.getServletContext();
		
		initializeConfigurator(config, m_context);
		
		String ehcache = config.getInitParameter("EhCache");
		String cachetypes = config.getInitParameter("CacheTypes");
		mapName = config.getInitParameter("ObjectMap");
		String functionHandler = config.getInitParameter("FunctionHandler");

		//ConfiguratorInitManager initializes the object map, the ehcache and the function handler.
		try {
			// A missing or blank ObjectMap parameter falls back to the default object map.
			if (mapName != null && mapName.trim().length() > 0) {
				ConfiguratorInitManager.getInstance().initObjectMap(mapName);
			} else {
				ConfiguratorInitManager.getInstance().initObjectMap();
			}

			// The named cache setup runs only when both EhCache and CacheTypes are non-blank. If
			// either is missing or blank, the defaults are used for both.
			if ((ehcache != null && ehcache.trim().length() > 0) && (cachetypes != null && cachetypes.trim().length() > 0)) {
				ConfiguratorInitManager.getInstance().initEhcache(ehcache, cachetypes);
			} else {
				ConfiguratorInitManager.getInstance().initEhcache();
			}

			// Only null is checked here, so an empty FunctionHandler value is still passed to
			// initFunctionHandler.
			if (functionHandler != null) {
				ConfiguratorInitManager.getInstance().initFunctionHandler(functionHandler);
			} else {
				ConfiguratorInitManager.getInstance().initFunctionHandler();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			// The original exception is printed to stderr only; it is not attached as the cause.
			throw new ServletException("Could not initialize using ConfiguratorInitManager");
		}
		
		initialize(config);		
		
	}
	
	/**
	 * doGet method. Hands the request to this class's dispatch method.
	 * 
	 * @param request 	Represents a HTTP request
	 * @param response	Represents a HTTP response
	 * 
	 * @throws ServletException 
	 * @throws IOException
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		dispatch(request, response);
	}
	
	
	/**
	 * doPost.  This method will handle requests that came from HTTP method type POST and hands them to dispatch.
	 * 
	 * @param request 	Represents a HTTP request
	 * @param response	Represents a HTTP response
	 * 
	 * @throws ServletException 
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		dispatch(request, response);
	}
		
	/**
	 * dispatch method. Opens the response writer without writing anything to it.
	 * 
	 * @param request 	Represents a HTTP request
	 * @param response	Represents a HTTP response
	 * 
	 * @throws ServletException 
	 * @throws IOException - occurs on errors obtaining the response writer
	 */
	protected void dispatch(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Only the writer is obtained. GET, POST and HEAD therefore all answer with an empty body
		// and the default status.
		response.getWriter();
	}

	
	/**
	 * doHead method. Handled the same way as doGet.
	 * 
	 * @param request 	Represents a HTTP request
	 * @param response	Represents a HTTP response
	 * 
	 * @throws ServletException 
	 * @throws IOException - occurs on errors writing the response to the client
	 */
	public void doHead(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet (request, response);
	}
	
	
	/**
	 * Left empty. ConfiguratorInitManager setup is done directly in init.
	 */
	protected void initInitManager(ServletConfig config) throws Exception {
	}
	
	// Loads all mashup xmls found below the given directory.
	private void loadMashupXmls(String dirPath, ServletContext context) {
		// Recursive, so xmls in subdirectories of the given directory are loaded too.
		boolean recursive = true;
		AbstractResourceVisitor visitor = new ServletContextResourceVisitor(context, recursive);
		visitor.walkDir(dirPath);
	  }
}
