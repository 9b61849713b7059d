package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.configuredItem.ILineItemContainer;

/**
 * Builds the BOM of a configured model.
 */
public interface IBuildBomMessage {
	public void doWalk() throws ConfiguratorException;

	public ILineItemContainer getLineItems();
}
