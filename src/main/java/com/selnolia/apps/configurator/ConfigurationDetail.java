/*
 * Holds a saved configuration's identifiers and timestamps, set only through the constructor since
 * no setters exist; getters return the stored references, the Timestamps included.
 */
package com.selnolia.apps.configurator;

import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;

import java.sql.Timestamp;

/**
 * A saved configuration as listed by the configuration service (no BOM; see CompleteConfigurationDetail).
 */
public class ConfigurationDetail implements IConfigurationDetail {
	private String m_configId;
	private String m_sku;
	private String m_type;
	private Timestamp m_createDate;
	private Timestamp m_updateDate;

	/**
	 * Leaves every field null, so each getter of such an instance returns null.
	 */
	public ConfigurationDetail() {
	}

	public ConfigurationDetail(String configId, String sku, String type, Timestamp createDate, Timestamp updateDate) {
		m_configId = configId;
		m_sku = sku;
		m_type = type;
		m_createDate = createDate;
		m_updateDate = updateDate;
	}

	public String getConfigId() {
		return m_configId;
	}

	public String getSku() {
		return m_sku;
	}

	public String getType() {
		return m_type;
	}

	public Timestamp getCreateDate() {
		return m_createDate;
	}

	public Timestamp getUpdateDate() {
		return m_updateDate;
	}

	/**
	 * Returns null whatever was constructed, so callers that want line items must check for null.
	 */
	public ILineItemContainer getLineItemContainer() {
		return null;
	}
}
