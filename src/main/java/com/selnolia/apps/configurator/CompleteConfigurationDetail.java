package com.selnolia.apps.configurator;

import com.selnolia.api.appservices.configuredItem.ILineItemContainer;

import java.sql.Timestamp;

/**
 * CompleteConfigurationDetail adds the most recently saved version of the configuration
 * to the basic ConfigurationDetail - this is an internal class used to Store and return
 * complete AdHoc configuration information
 */
public class CompleteConfigurationDetail extends ConfigurationDetail {
    public CompleteConfigurationDetail() { super(); }
    public CompleteConfigurationDetail(String configId,
                                       String sku,
                                       String type, 
                                       Timestamp createDate,
                                       Timestamp updateDate) {
        super(configId, sku, type, createDate, updateDate);
    }
    public void setLineItemContainer(ILineItemContainer c) {
        outerContainer = c;
    }
    public ILineItemContainer getLineItemContainer() {
        return outerContainer;
    }
    /**
     * Held by reference and null until setLineItemContainer is called; neither constructor sets
     * it.
     */
    ILineItemContainer outerContainer = null;
    
 
}
