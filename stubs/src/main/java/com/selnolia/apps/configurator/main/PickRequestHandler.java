// Stand-in for a configurator engine control handler (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IControlHandler;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.RequestMapper;

import java.util.Iterator;
import java.util.Map;

/**
 * Turns the request parameters of the full-page configurator form into picks:
 * "&lt;itemId&gt;" = quantity; "oc&lt;optionClassId&gt;" = the picked item id(s) of that option class (an empty
 * value marks the class as having none picked, so its defaults are not applied); "uev&lt;itemId&gt;" = value.
 */
public class PickRequestHandler implements IControlHandler {
	public void handleSelnoliaRequest(IModelBean model, RequestMapper request, Map<String, Integer> picks) throws ConfiguratorException {
		Map params = request.getParameterMap();
		if (params == null) {
			return;
		}
		Map raw = picks;
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry)it.next();
			String name = String.valueOf(e.getKey());
			String[] values = (e.getValue() instanceof String[]) ? (String[])e.getValue() : new String[] { String.valueOf(e.getValue()) };
			if (name.matches("\\d+") && values.length > 0 && values[0].trim().matches("-?\\d+")) {
				picks.put(name, Integer.valueOf(values[0].trim()));
			} else if (name.matches("oc\\d+")) {
				boolean any = false;
				for (String v : values) {
					if (v != null && v.trim().matches("\\d+")) {
						any = true;
						if (!picks.containsKey(v.trim())) {
							picks.put(v.trim(), Integer.valueOf(1));
						}
					}
				}
				if (!any) {
					picks.put(name.substring(2) + "none", Integer.valueOf(-1));
				}
			} else if (name.matches("uev\\d+") && values.length > 0) {
				raw.put(name, values[0]);
			}
		}
	}
}
