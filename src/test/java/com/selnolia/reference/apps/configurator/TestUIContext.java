package com.selnolia.reference.apps.configurator;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;

/**
 * Test support: the UI context of a request over a minimal servlet request and session, put into a
 * ConfiguratorContext on the current thread as ConfiguratorInterceptor does for each action.
 */
public class TestUIContext {
	/** Opens a context whose session holds the given name/value pairs (e.g. YIC_ORG_CODE). */
	public static SCUIContext open(String... sessionValues) {
		Map<String, Object> values = new HashMap<String, Object>();
		// Values come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < sessionValues.length; i += 2) {
			values.put(sessionValues[i], sessionValues[i + 1]);
		}
		HttpSession session = (HttpSession) proxy(HttpSession.class, values, null);
		HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class, new HashMap<String, Object>(), session);
		SCUIContext ui = SCUIContextHelper.getUIContext(request, null);
		// Each open replaces the context held for the current thread, and it stays there after the
		// test.
		ConfiguratorContext ctx = new ConfiguratorContext(new HashMap(), new HashMap(), Locale.US, null);
		ctx.setAttribute("SCUIContext", ui);
		ContextHolder.set(ctx);
		return ui;
	}

	private static Object proxy(Class<?> type, final Map<String, Object> attributes, final HttpSession session) {
		return Proxy.newProxyInstance(TestUIContext.class.getClassLoader(), new Class[] { type }, (Object p, Method m, Object[] a) -> {
			switch (m.getName()) {
			case "getAttribute":
				return attributes.get(a[0]);
			case "setAttribute":
				attributes.put((String) a[0], a[1]);
				return null;
			case "removeAttribute":
				attributes.remove(a[0]);
				return null;
			case "getSession":
				return session;
			case "getLocale":
				return Locale.US;
			// Identity hashCode and equals let the proxies work as map keys. Without them, the
			// null default would fail on unboxing.
			case "hashCode":
				return System.identityHashCode(p);
			case "equals":
				return p == a[0];
			// Any other primitive-returning method reached here would throw on unboxing null.
			default:
				return null;
			}
		});
	}
}
