package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.yantra.yfc.date.YTimestamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns a bill of materials (BOM XML or a line item container) back into the model and the
 * picks that produce it.
 */
public interface IXmlPickMapper {
	public IModelBean parse(String catalogOrgCode, String xml, YTimestamp configurationDate, boolean ignoreCustomerEntitlements)
			throws ConfiguratorException;

	public IModelBean parse(String catalogOrgCode, String xml, YTimestamp configurationDate, boolean ignoreCustomerEntitlements,
			boolean skipValidation) throws ConfiguratorException;

	public IModelBean parse(String catalogOrgCode, ILineItemContainer items, YTimestamp configurationDate,
			boolean ignoreCustomerEntitlements) throws ConfiguratorException;

	public IModelBean parse(String catalogOrgCode, ILineItemContainer items, YTimestamp configurationDate,
			boolean ignoreCustomerEntitlements, boolean skipValidation) throws ConfiguratorException;

	public IModelBean getModel();

	public ILineItemContainer getItems();

	public String getModelName();

	/** Item id -> Integer quantity, "uev"+id -> String value, id+"none" -> -1. */
	public Map getPicks();

	public Map getUevSels();

	/** The line items that no longer match the model, or null. */
	public ArrayList getPunchinPickErrors();

	/** Line item path -> commerce item key. */
	public Map getCommerceKeyMap();

	public List<IStateEntry> getExternalInputProperties();
}
