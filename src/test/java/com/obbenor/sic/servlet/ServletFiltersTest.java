/*
 * Runs three servlet-layer pieces without a container: the locale filter, the context tracking
 * filter and the resource visitor. Requests, responses, sessions and filter configs are dynamic
 * proxies that plain builds over maps. A test fills a map to set what a getter answers, then reads
 * the map to see what the code stored. Each filter chain is a lambda that records what reaches it,
 * which shows the filter passed the call on.
 */
package com.obbenor.sic.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.yantra.yfc.util.YFCLocale;

public class ServletFiltersTest {

	/** A plain servlet object: setAttribute stores, a getter with an argument reads the map by it, one without by its method name. */
	static <T> T plain(Class<T> type, final Map<String, Object> m) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, a) -> {
			if (method.getName().equals("setAttribute")) {
				m.put((String) a[0], a[1]);
				return null;
			}
			// Java hands a null argument array to a no-argument call, so such getters are keyed by
			// method name (getSession answers the map's getSession entry), while getAttribute or
			// getParameter look up their first argument.
			return m.get(a == null ? method.getName() : a[0]);
		}));
	}

	@Test
	public void localeFilterCarriesSessionYfcLocaleIntoStrutsLocale() throws Exception {
		Map<String, Object> session = new HashMap<String, Object>();
		session.put("YFC_LOCALE", YFCLocale.getYFCLocale("fr_CA"));
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("getSession", plain(HttpSession.class, session));
		final List<Object> chained = new ArrayList<Object>();
		SICLocaleSettingFilter filter = new SICLocaleSettingFilter();
		filter.doFilter(plain(HttpServletRequest.class, req), plain(HttpServletResponse.class, new HashMap<String, Object>()),
				(q, s) -> chained.add(q));
		assertEquals(Locale.CANADA_FRENCH, session.get("WW_TRANS_I18N_LOCALE"));
		assertEquals(1, chained.size());

		// no YFC_LOCALE: the Struts locale is left alone, the chain still runs
		session.clear();
		// The request map also holds request attributes, so this drops any UI context the first
		// pass stored there and the second pass has to build its own.
		req.remove(SCUIContextHelper.UI_CONTEXT_ATTRIBUTE);
		filter.doFilter(plain(HttpServletRequest.class, req), plain(HttpServletResponse.class, new HashMap<String, Object>()),
				(q, s) -> chained.add(q));
		assertNull(session.get("WW_TRANS_I18N_LOCALE"));
		assertEquals(2, chained.size());
	}

	@Test
	public void contextTrackingFilterPutsNamedParametersIntoTransactionData() throws Exception {
		ContextTrackingFilter filter = new ContextTrackingFilter();
		// The Parameters value has spaces and empty entries. The expected map shows they are
		// trimmed and skipped, that configCacheId is left out because the request lacks it, and
		// that the unnamed other parameter is not copied.
		filter.init(plain(FilterConfig.class, Collections.<String, Object>singletonMap("Parameters", " ReturnURL , configCacheId,,")));
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("ReturnURL", "/cart?x=1");
		req.put("other", "y");
		final List<Map<?, ?>> seen = new ArrayList<Map<?, ?>>();
		filter.doFilter(plain(HttpServletRequest.class, req), plain(HttpServletResponse.class, new HashMap<String, Object>()),
				(q, s) -> seen.add(SCUIContextHelper.getUIContext((HttpServletRequest) q, null).getTransactionDataMap()));
		assertEquals(Collections.singletonMap("ReturnURL", "/cart?x=1"), seen.get(0));
	}

	@Test
	public void mashupWalkLoadsXmlFilesRecursivelyAndSkipsOthers() {
		final Map<String, Collection<String>> dirs = new HashMap<String, Collection<String>>();
		// A HashSet gives no order, yet the expected visit order is fixed: a.xml, b.xml, then the
		// subdirectory's d.xml. The files notes.txt, a.v1.xml and the upper-case c.XML are
		// expected to be skipped.
		dirs.put("/m/", new HashSet<String>(Arrays.asList("/m/b.xml", "/m/notes.txt", "/m/sub/", "/m/a.xml", "/m/a.v1.xml", "/m/c.XML")));
		dirs.put("/m/sub/", Arrays.asList("/m/sub/d.xml"));
		final List<String> visited = new ArrayList<String>();
		AbstractResourceVisitor visitor = new AbstractResourceVisitor() {
			public Collection getResourcePaths(String dirPath) {
				return dirs.get(dirPath);
			}

			protected void visitFile(String path) {
				visited.add(path);
			}
		};
		visitor.walkDir("/m/");
		// An unknown directory gets null from getResourcePaths; the walk is expected to visit
		// nothing and not fail.
		visitor.walkDir("/missing/");
		assertEquals(Arrays.asList("/m/a.xml", "/m/b.xml", "/m/sub/d.xml"), visited);
	}
}
