/*
 * Saves bill-of-materials containers under string keys with a type tag, reads them back and
 * deletes them. It also lists saved configurations by type and by ranges of creation and update
 * time.
 */
package com.selnolia.api.appservices.configuredItem;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Saves and restores configurations.
 */
public interface IConfigPersistence {
	/**
	 * Returns the key of the new record, which persist, remove and restore then take.
	 */
	public String persistNew(ILineItemContainer container, String type) throws ConfiguredItemException;

	public void persist(String configurationKey, ILineItemContainer container, String type) throws ConfiguredItemException;

	public void remove(String configurationKey) throws ConfiguredItemException;

	public ILineItemContainer restore(String configurationKey) throws ConfiguredItemException;

	/**
	 * limit caps how many details come back, and unlike the other methods this one declares no
	 * exception.
	 */
	public ArrayList<IConfigurationDetail> getConfigurationList(int limit, String type, Timestamp minCreateDate, Timestamp maxCreateDate,
			Timestamp minUpdateDate, Timestamp maxUpdateDate);
}
