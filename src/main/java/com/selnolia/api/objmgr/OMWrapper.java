package com.selnolia.api.objmgr;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Object manager: makes a new instance of the implementation that the object map names for an
 * interface or class (lines `interface-or-class FQN = implementation FQN`). A concrete class that
 * the map does not name is instantiated itself. The map is set by ConfiguratorInitManager, or read
 * from the classpath resource objectmap.properties on first use.
 */
public class OMWrapper {

	/** Classpath resource read when nobody set the object map. */
	public static final String DEFAULT_OBJECT_MAP = "objectmap.properties";

	private static volatile Map<String, String> objectMap = null;

	private OMWrapper() {
	}

	/**
	 * Replaces the object map.
	 */
	public static void setObjectMap(Properties map) {
		Map<String, String> m = new HashMap<String, String>();
		for (String name : map.stringPropertyNames()) {
			m.put(name.trim(), map.getProperty(name).trim());
		}
		objectMap = m;
	}

	/**
	 * Returns a new instance of the implementation of the given interface or class.
	 */
	public static Object getObject(Class type) {
		return getObject(type, new Object[0]);
	}

	/**
	 * Returns a new instance of the implementation of the given interface or class, made with the
	 * public constructor whose parameters accept the given arguments (null matches any reference type).
	 */
	public static Object getObject(Class type, Object... args) {
		return instantiate(implementationOf(type.getName(), type), args);
	}

	/**
	 * Returns a new instance of the implementation of the interface or class of the given name.
	 */
	public static Object getObjectByName(String name) {
		return instantiate(implementationOf(name, null), new Object[0]);
	}

	private static Class implementationOf(String name, Class type) {
		String implName = getMap().get(name);
		if (implName == null) {
			if (type != null) {
				return type;
			}
			implName = name;
		}
		return loadClass(implName, name);
	}

	private static Object instantiate(Class impl, Object[] args) {
		if (args == null) {
			args = new Object[0];
		}
		if (impl.isInterface() || Modifier.isAbstract(impl.getModifiers())) {
			throw new IllegalStateException("Object map: no implementation for " + impl.getName());
		}
		for (Constructor ctor : impl.getConstructors()) {
			if (accepts(ctor.getParameterTypes(), args)) {
				try {
					return ctor.newInstance(args);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new IllegalStateException("Object map: could not create " + impl.getName(), cause);
				} catch (InstantiationException e) {
					throw new IllegalStateException("Object map: could not create " + impl.getName(), e);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Object map: could not create " + impl.getName(), e);
				}
			}
		}
		throw new IllegalStateException("Object map: " + impl.getName() + " has no public constructor for "
			+ args.length + " argument(s) of these types");
	}

	private static boolean accepts(Class[] params, Object[] args) {
		if (params.length != args.length) {
			return false;
		}
		for (int i = 0; i < params.length; i++) {
			if (args[i] == null) {
				if (params[i].isPrimitive()) {
					return false;
				}
			} else if (!box(params[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class box(Class c) {
		if (!c.isPrimitive()) return c;
		if (c == int.class) return Integer.class;
		if (c == long.class) return Long.class;
		if (c == boolean.class) return Boolean.class;
		if (c == double.class) return Double.class;
		if (c == float.class) return Float.class;
		if (c == short.class) return Short.class;
		if (c == byte.class) return Byte.class;
		return Character.class;
	}

	private static Map<String, String> getMap() {
		Map<String, String> m = objectMap;
		if (m == null) {
			synchronized (OMWrapper.class) {
				if (objectMap == null) {
					Properties props = new Properties();
					InputStream in = OMWrapper.class.getResourceAsStream("/" + DEFAULT_OBJECT_MAP);
					if (in != null) {
						try {
							props.load(in);
						} catch (IOException e) {
							throw new IllegalStateException("Could not read " + DEFAULT_OBJECT_MAP, e);
						} finally {
							try {
								in.close();
							} catch (IOException e) {
								// nothing to do
							}
						}
					}
					setObjectMap(props);
				}
				m = objectMap;
			}
		}
		return m;
	}

	// Loads with this class's loader, else with the thread's context class loader.
	private static Class loadClass(String implName, String name) {
		try {
			return Class.forName(implName, true, OMWrapper.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl != null) {
				try {
					return Class.forName(implName, true, cl);
				} catch (ClassNotFoundException e2) {
					// reported below
				}
			}
			throw new IllegalStateException("Object map: class " + implName + " for " + name + " not found", e);
		}
	}
}
