package com.selnolia.api.appservices.configuredItem;

import java.sql.Timestamp;

/**
 * A saved configuration.
 */
public interface IConfigurationDetail {
	public String getConfigId();

	public String getSku();

	public String getType();

	public Timestamp getCreateDate();

	public Timestamp getUpdateDate();

	/** The saved bill of materials, or null when it was not loaded. */
	public ILineItemContainer getLineItemContainer();
}
