package com.selnolia.api.apps.configurator;

import java.util.Map;

/**
 * A handler run before the picks are applied; it may change the model and the picks.
 */
public interface IControlHandler {
	public void handleSelnoliaRequest(IModelBean model, RequestMapper request, Map<String, Integer> picks) throws ConfiguratorException;
}
