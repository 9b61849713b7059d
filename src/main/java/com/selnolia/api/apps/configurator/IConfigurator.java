package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.yantra.yfc.date.YTimestamp;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

/**
 * The configurator engine: loads models, applies picks, fires the rules, prices and validates configurations.
 */
public interface IConfigurator {
	/** Loads a fresh bean of the model; throws ConfiguratorException when the model is unknown. */
	public IModelBean getModel(String catalogOrgCode, String modelName) throws ConfiguratorException;

	/** The registered control handlers (IControlHandler). */
	public Vector getControlHandlers(String catalogOrgCode);

	public void setFiringPhase(String firingPhase);

	public IPricingCache retrievePrices(IModelBean model, String currency, String customerId, String enterpriseCode,
			String organizationCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements) throws ConfiguratorException;

	public void applyEntitlementAndPrice(IModelBean model, IPricingCache prices, String currency, String customerId,
			String enterpriseCode, String organizationCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements)
			throws ConfiguratorException;

	/**
	 * Applies picks: key item id or full name -> Integer quantity, "uev&lt;id&gt;" -> String value, "&lt;id&gt;none" -> -1.
	 */
	public IState applyPicks(IModelBean model, Map picks, boolean usingXmlPicks, Integer callerId, YTimestamp configurationDate,
			boolean ignoreCustomerEntitlements) throws ConfiguratorException;

	public void fireRules(IModelBean model, IState state, String currency, String customerId, String enterpriseCode,
			String organizationCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements) throws ConfiguratorException;

	public void computePrice(IModelBean model) throws ConfiguratorException;

	public void computePrice(IModelBean model, String configurationId, ILineItemContainer savedBom) throws ConfiguratorException;

	public double getTotalPrice();

	public double getLeadTime();

	public void releaseModel(IModelBean model);

	/** The state entries (IPresStateEntry) named by the map (name -> path.name in the state). */
	public ArrayList getFilteredProperties(IState state, Map names);

	public IState createNewState();

	/** Re-runs a BOM (XML) through its model; fills log (ConfigLog) and props (IPresStateEntry) when not null. */
	public ILineItemContainer validate(String xml, ArrayList log, ArrayList props, String catalogOrgCode,
			YTimestamp configurationDate, boolean ignoreCustomerEntitlements) throws ConfiguratorException;

	public ILineItemContainer validate(IState state, ILineItemContainer container, ArrayList log, ArrayList props, String currency,
			String customerId, String enterpriseCode, String organizationCode, String catalogOrgCode, YTimestamp configurationDate,
			boolean ignoreCustomerEntitlements) throws ConfiguratorException;

	public ILineItemContainer validate(IState state, ILineItemContainer container, ArrayList log, ArrayList props,
			String catalogOrgCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements) throws ConfiguratorException;

	/** A BOM of the model's default picks (the service-contract container). */
	public ILineItemContainer buildContainer(String modelName, String currency, String customerId, String enterpriseCode,
			String organizationCode, String catalogOrgCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements)
			throws ConfiguratorException;

	/** Copies prices of the first container's items onto the same items of the second and clears their rule-picked flags. */
	public void fillPricesClearFlags(ILineItemContainer from, ILineItemContainer to);
}
