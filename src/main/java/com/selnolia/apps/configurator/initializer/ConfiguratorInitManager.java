package com.selnolia.apps.configurator.initializer;

import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.objmgr.OMWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up the configurator at start-up: the object map, the caches and the function handlers.
 * Each setting names a classpath resource (or else a file).
 */
public class ConfiguratorInitManager {

	private static final Logger log = LoggerFactory.getLogger(ConfiguratorInitManager.class);

	public static final String DEFAULT_OBJECT_MAP = OMWrapper.DEFAULT_OBJECT_MAP;
	public static final String DEFAULT_EHCACHE = CacheFactory.DEFAULT_CONFIG;
	public static final String DEFAULT_CACHE_TYPES = "stepwiseModelCache";
	public static final String DEFAULT_FUNCTION_HANDLERS = "functionhandlers.properties";

	private static final ConfiguratorInitManager instance = new ConfiguratorInitManager();

	private volatile Map<String, IExpansionHandler> functionHandlers = null;

	private ConfiguratorInitManager() {
	}

	public static ConfiguratorInitManager getInstance() {
		return instance;
	}

	/**
	 * Reads the object map (`interface = implementation` lines) that OMWrapper uses.
	 */
	public void initObjectMap(String mapName) throws IOException {
		OMWrapper.setObjectMap(loadProperties(mapName));
		log.info("Object map read from " + mapName);
	}

	public void initObjectMap() throws IOException {
		initObjectMap(DEFAULT_OBJECT_MAP);
	}

	/**
	 * Configures the caches from the given Ehcache XML; cacheTypes is the comma-separated list of
	 * cache regions that must exist.
	 */
	public void initEhcache(String ehcacheCfg, String cacheTypes) throws IOException {
		CacheFactory.init(findResource(ehcacheCfg), cacheTypes);
		log.info("Caches " + cacheTypes + " set up from " + ehcacheCfg);
	}

	public void initEhcache() throws IOException {
		initEhcache(DEFAULT_EHCACHE, DEFAULT_CACHE_TYPES);
	}

	/**
	 * Reads the function handlers: lines `function name = IExpansionHandler class`.
	 */
	public void initFunctionHandler(String fileName) throws IOException, ReflectiveOperationException {
		Properties props = loadProperties(fileName);
		Map<String, IExpansionHandler> handlers = new HashMap<String, IExpansionHandler>();
		for (String name : props.stringPropertyNames()) {
			String className = props.getProperty(name).trim();
			Class c = Class.forName(className, true, ConfiguratorInitManager.class.getClassLoader());
			handlers.put(name.trim(), (IExpansionHandler) c.newInstance());
		}
		functionHandlers = Collections.unmodifiableMap(handlers);
		log.info("Function handlers " + handlers.keySet() + " read from " + fileName);
	}

	public void initFunctionHandler() throws IOException, ReflectiveOperationException {
		initFunctionHandler(DEFAULT_FUNCTION_HANDLERS);
	}

	/**
	 * Returns the function handlers by function name; reads the default file when nobody did.
	 */
	public Map<String, IExpansionHandler> getFunctionHandlerGetter() {
		if (functionHandlers == null) {
			synchronized (this) {
				if (functionHandlers == null) {
					try {
						initFunctionHandler();
					} catch (Exception e) {
						log.error("Could not read the function handlers", e);
						functionHandlers = Collections.emptyMap();
					}
				}
			}
		}
		return functionHandlers;
	}

	// Finds a classpath resource of the given name, or else a file.
	private static URL findResource(String name) throws IOException {
		String path = name.trim();
		URL url = ConfiguratorInitManager.class.getResource(path.startsWith("/") ? path : "/" + path);
		if (url == null) {
			File f = new File(path);
			if (f.isFile()) {
				url = f.toURI().toURL();
			}
		}
		if (url == null) {
			throw new FileNotFoundException("Configurator setting " + name + " not found");
		}
		return url;
	}

	private static Properties loadProperties(String name) throws IOException {
		Properties props = new Properties();
		InputStream in = findResource(name).openStream();
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}
}
