// Stand-in for the configurator engine's description expansion (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands "${name(arg1,arg2,...)}" in a text through the function handlers registered in context
 * attribute "com.selnolia.apps.configurator.main.Configurator.functionHandlers" (name -> IExpansionHandler).
 * Arguments are trimmed; surrounding quotes are dropped. Unknown functions are left as they are.
 */
public class Expander {
	private static final Pattern CALL = Pattern.compile("\\$\\{\\s*([\\w.]+)\\s*\\(([^)]*)\\)\\s*\\}");

	public static String expand(String text, IState state, Object current) {
		if (text == null || state == null || text.indexOf("${") < 0) {
			return text;
		}
		Map handlers = getHandlers();
		Object saved = state.getCurrentObject();
		if (state instanceof ConfigState) {
			((ConfigState)state).setCurrentObject(current);
		}
		try {
			StringBuffer out = new StringBuffer();
			Matcher m = CALL.matcher(text);
			while (m.find()) {
				Object h = (handlers == null) ? null : handlers.get(m.group(1));
				String rep = m.group();
				if (h instanceof IExpansionHandler) {
					try {
						rep = ((IExpansionHandler)h).handle(state, args(m.group(2)));
					} catch (RuntimeException e) {
						state.log("Expanding " + m.group() + " failed: " + e);
					}
				}
				m.appendReplacement(out, Matcher.quoteReplacement((rep == null) ? "" : rep));
			}
			m.appendTail(out);
			return out.toString();
		} finally {
			if (state instanceof ConfigState) {
				((ConfigState)state).setCurrentObject(saved);
			}
		}
	}

	private static ArrayList args(String list) {
		ArrayList ret = new ArrayList();
		if (list.trim().length() == 0) {
			return ret;
		}
		for (String a : list.split(",", -1)) {
			a = a.trim();
			if (a.length() >= 2 && (a.charAt(0) == '"' || a.charAt(0) == '\'') && a.charAt(a.length() - 1) == a.charAt(0)) {
				a = a.substring(1, a.length() - 1);
			}
			ret.add(a);
		}
		return ret;
	}

	private static Map getHandlers() {
		IApplicationContext ctx = ContextHolder.get();
		Object h = (ctx instanceof ConfiguratorContext) ? ((ConfiguratorContext)ctx).getContextAttribute("com.selnolia.apps.configurator.main.Configurator.functionHandlers") : null;
		return (h instanceof Map) ? (Map)h : null;
	}
}
