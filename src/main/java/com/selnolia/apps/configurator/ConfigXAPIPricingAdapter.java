/*
 * Prices queued configuration lines with two mashup calls: an item list lookup that decides
 * entitlement per item and unit of measure, then an item price call for the entitled lines only.
 * Callers queue lines with addLineItem and then call checkPrices, which builds the item list
 * input, fills a map keyed "ItemID:UOM" from the returned effective dates, and builds the price
 * input. While building that input it moves lines that are not entitled straight into the result
 * list. Finally it appends the priced lines parsed from the price output. The _configurationDate
 * field is set by checkPrices and read by the input builders and the date check, so those helpers
 * rely on checkPrices having set it first. The UI context's session supplies currency, customer,
 * buyer, enterprise and organization values for both requests.
 */
package com.selnolia.apps.configurator;

import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingAdapter;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.apps.configurator.util.PriceItem;
import com.selnolia.appservices.configuredItem.AdditionalLinePrice;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.date.YDate;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigXAPIPricingAdapter implements IPricingAdapter {

	private static final YFCLogCategory log = 
		YFCLogCategory.instance(ConfigXAPIPricingAdapter.class);

	/**
	 * Queued request lines read by both input builders; checkPrices also compares its size with
	 * the result list to tell whether every line was rejected.
	 */
	protected ArrayList<IPriceItem> m_priceCheck = new ArrayList<IPriceItem>();

	protected String _organizationCode = null;
	protected String _enterpiseCode = null;
	protected String _currency = null;
	protected String _customerId = null;
	protected SCUIContext _context = null;
	/**
	 * Set at the start of checkPrices and read by setPricingAttributes, createInputForItemList and
	 * the effective-date comparison.
	 */
	protected YTimestamp _configurationDate = null;
	/**
	 * Starts true and is set false by createInputForItemList as soon as one queued line has a
	 * non-empty SKU; checkPrices reads it right after building that input.
	 */
	protected boolean areAllSKUEmpty = true;

	/**
	 * Mashup ids passed to SCUIMashupHelper.invokeMashup: the price call here, the entitlement
	 * item list lookup on the next line.
	 */
	public static final String GET_ITEM_PRICE_MASHUP_ID = "getItemPrice001";
	public static final String GET_ITEM_LIST_MASHUP_ID = "sicGetItemListForOrdering";

	/**
	 * 
	 * Constructor which sets the User Context.
	 * This is used because the Mashup also needs a context
	 *
	 */
	public ConfigXAPIPricingAdapter(SCUIContext context) {
		setUIContext(context);
	}
	/**
	 * 
	 * Constructor which sets the User Context.
	 * This is used because the Mashup also needs a context
	 *
	 */
	public ConfigXAPIPricingAdapter(SCUIContext context,String organizationCode,String enterpriseCode,String currency,String customerId) {
		setUIContext(context);
		setOrganizationCode(organizationCode);
		setEnterpiseCode(enterpriseCode);
		setCurrency(currency);
		setCustomerId(customerId);
	}
	/**
	 * 
	 * Constructor which sets the User Context.
	 * This is used because the Mashup also needs a context
	 *
	 */
	public ConfigXAPIPricingAdapter(){
		// Takes the UI context from the holder's "SCUIContext" attribute; when no holder context
		// exists, _context stays null and only a warning is logged.
		IApplicationContext configContext = ContextHolder.get();
		if(configContext != null){
			SCUIContext uiContext = (SCUIContext)configContext.getAttribute("SCUIContext");
			setUIContext(uiContext);
		}else{
			log.warn("SCUIContext missing in the IApplicationContext");
		}
	}

	public void addLineItem(String path, String itemId, int quantity, String UOM)	{
		PriceItem p = new PriceItem();
		p.setPath(path);
		p.setSKU(itemId);
		p.setUOM(UOM);
		// The int quantity becomes a Double, so 3 becomes 3.0, and its toString "3.0" is what
		// createInputForItemPrices later writes as the Quantity attribute.
		p.setQuantity(new Double(quantity));
		m_priceCheck.add(p);
	}

	/**
	 * Maps each AdditionalLinePrice element to an AdditionalLinePrice in list order; returns null
	 * for a null node list and an empty list when the list has no nodes.
	 */
	protected List<IAdditionalLinePrice> getAdditionalLinePrices(NodeList addnlPriceList, PriceItem p){

		List<IAdditionalLinePrice>addnlPrices = null;

		if(addnlPriceList != null){
			addnlPrices = new ArrayList<IAdditionalLinePrice>();
			for (int i = 0; i < addnlPriceList.getLength(); i++) {
				Element addnlPriceElement = (Element) addnlPriceList.item(i);
				IAdditionalLinePrice alp = new AdditionalLinePrice();

				// Both flags are true only for "Y" in any case; any other value, including an
				// absent attribute, gives false.
				alp.setPriceForInfo("Y".equalsIgnoreCase(addnlPriceElement.getAttribute("IsPriceTypeForInformationOnly")));
				alp.setPrice(YFCCommon.doublefromString(addnlPriceElement.getAttribute("LineTotal")));
				alp.setPriceLocked("Y".equalsIgnoreCase(addnlPriceElement.getAttribute("IsPriceLocked")));
				alp.setPriceTypeName(addnlPriceElement.getAttribute("PriceTypeName"));
				alp.setReccurringType(addnlPriceElement.getAttribute("RecurringType"));

				addnlPrices.add(alp);
			}
		}
		return addnlPrices;
	}

	/**
	 * Extracts the line items from the pricing output Element and adds them
	 * as IPriceItem instances to retList
	 * @param outElement
	 * @param entitlementMap
	 * @param retList
	 */
	protected void extractPricingOutput(Element outElement, HashMap<String, Boolean> entitlementMap, ArrayList<IPriceItem> retList){

		// getElementsByTagName matches LineItem elements at any depth under outElement, in
		// document order.
		NodeList lineItemList = outElement.getElementsByTagName("LineItem");
		if (lineItemList != null) {
			for (int i = 0; i < lineItemList.getLength(); i++) {
				Element lineItemElement = (Element) lineItemList.item(i);

				String lineId = lineItemElement.getAttribute("LineID");
				String itemId = lineItemElement.getAttribute("ItemID");
				String uom = lineItemElement.getAttribute("UnitOfMeasure");
				Double qty = YFCCommon.doublefromString(lineItemElement.getAttribute("Quantity"));
				// LinePrice stays null when the attribute is void, so callers can tell an absent
				// line price from a parsed one; the other amounts are parsed without that check.
				Double linePrice = null;
				if(!YFCCommon.isVoid(lineItemElement.getAttribute("LinePrice"))){
				    linePrice = YFCCommon.doublefromString(lineItemElement.getAttribute("LinePrice"));				    
				}
				Double extendedPrice = YFCCommon.doublefromString(lineItemElement.getAttribute("ExtendedPrice"));
				Double unitPrice = YFCCommon.doublefromString(lineItemElement.getAttribute("UnitPrice"));
                // Same "ItemID:UOM" format as the entitlement map keys, for example item A100 in
                // EACH gives "A100:EACH".
                String key = itemId + ":" + uom;

                PriceItem p = new PriceItem();

                // A priced line whose key is missing from the map is marked not entitled.
                if(entitlementMap.containsKey(key)) 
                    p.setIsEntitled(entitlementMap.get(key));
                else
                    p.setIsEntitled(false);
                
				// LineID was filled from the queued line's path when the request was built, so the
				// path of each result ties back to the queued line.
				p.setPath(lineId);
				p.setSKU(itemId);
				p.setUOM(uom);
				p.setQuantity(qty);
				// new BigDecimal(double) keeps the exact binary value of the double, so 0.1
				// becomes 0.1000000000000000055511151231257827021181583404541015625 rather than
				// 0.1.
				p.setPrice(new BigDecimal(extendedPrice));
				p.setUnit_Price(unitPrice);
				p.setLine_Price(linePrice);

				p.setAdditionalLinePrices(getAdditionalLinePrices(lineItemElement.getElementsByTagName("AdditionalLinePrice"), p));
 
				if(log.isVerboseEnabled()){
					log.verbose("Item Id : " + itemId + " is entitled = " + p.getIsEntitled() + " extended price = " + extendedPrice);	
				}
				
				retList.add(p);				
			}
		}
	}

    /**
     * createInputForItemPrices consturcts the input for getItemPrice API
     * @param context
     * @param priceCheck
     * @return input XML for getItemPrice API
     */
	protected Element createInputForItemPrices(
            SCUIContext context,
            ArrayList<IPriceItem> priceCheck,
            HashMap<String, Boolean> entitlementMap,
            ArrayList<IPriceItem> retList) {

		// Only entitled lines become LineItem children; each other queued line is marked not
		// entitled and added as-is to retList, so retList holds those rejected originals before
		// any priced lines are appended.
		YFCDocument inDoc = YFCDocument.createDocument("ItemPrice");
		YFCElement apiElement = inDoc.getDocumentElement();
        setPricingAttributes(context, apiElement);

		YFCElement lineItemsElement = apiElement.createChild("LineItems");

		Iterator iter =priceCheck.iterator();

		while(iter.hasNext()){
			IPriceItem po = (IPriceItem)iter.next();
			String key = po.getSKU() + ":" + po.getUOM();
			// Entitlement needs the key to be present and mapped to true; a key the item list
			// output never returned counts as not entitled.
			if(entitlementMap.containsKey(key) && entitlementMap.get(key))
			{
				log.verbose("ItemID: " + po.getSKU() + " UOM: " + po.getUOM() + " is entitled");
				YFCElement lineItemElement = lineItemsElement.createChild("LineItem");
				lineItemElement.setAttribute("ItemID", po.getSKU());
				lineItemElement.setAttribute("Quantity", po.getQuantity().toString());
				lineItemElement.setAttribute("UnitOfMeasure", po.getUOM());
				lineItemElement.setAttribute("LineID", po.getPath());
				lineItemsElement.appendChild(lineItemElement);
			}
			else{
				log.verbose("ItemID: " + po.getSKU() + " UOM: " + po.getUOM() + " is not entitled, hence not invoking pricing for this item");
				po.setIsEntitled(false);
				retList.add(po);								
			}
		}

		// Returns the root as a W3C Element, the form passed to invokeMashup and SCXmlUtils.
		return apiElement.getOwnerDocument().getDocument().getDocumentElement();
	}

    /**
     * setPricingAttributes sets the different attributes required by the getItemPrice API.
     * @param uiContext
     * @param apiElement
     */
    protected void setPricingAttributes(SCUIContext uiContext, YFCElement apiElement) {
        // Each value is copied from the session only when present. A missing currency or
        // organization code logs a warning, and the other missing values log only at verbose
        // level.
        if(uiContext.getSession().getAttribute("YIC_CURRENCY") != null) {
            apiElement.setAttribute("Currency", (String) uiContext.getSession().getAttribute("YIC_CURRENCY"));
        }else
            log.warn("Currency not found in Context.");
        if(uiContext.getSession().getAttribute("YIC_CUST_ID") != null) {
            apiElement.setAttribute("CustomerID", (String) uiContext.getSession().getAttribute("YIC_CUST_ID"));
        } else if(log.isVerboseEnabled()) {
            log.verbose("CustomerID not found in Context.");
        }
        if(uiContext.getSession().getAttribute("YIC_BUYER_USER_ID") != null) {
            apiElement.setAttribute("BuyerUserId", (String) uiContext.getSession().getAttribute("YIC_BUYER_USER_ID"));
        } else if(log.isVerboseEnabled()) {
            log.verbose("BuyerUserId not found in Context.");
        }
        if(uiContext.getSession().getAttribute("YIC_ENT_CODE") != null) {
            apiElement.setAttribute("EnterpriseCode", (String) uiContext.getSession().getAttribute("YIC_ENT_CODE"));
        } else if(log.isVerboseEnabled()) {
            log.verbose("EnterpriseCode not found in Context.");
        }
        if(uiContext.getSession().getAttribute("YIC_ORG_CODE") != null) {
            apiElement.setAttribute("OrganizationCode", (String) uiContext.getSession().getAttribute("YIC_ORG_CODE"));
        }else
            log.warn("OrganizationCode not found in Context.");
        
        // Uses the date stored by checkPrices, so calling this before checkPrices writes whatever
        // _configurationDate currently holds.
        apiElement.setDateTimeAttribute("PricingDate",_configurationDate);
    }

	public ArrayList<IPriceItem> checkPrices(YTimestamp configurationDate, boolean ignoreCustomerEntitlments)
	{
		// Stored before any input is built, because both builders and the date check read this
		// field.
		_configurationDate = configurationDate;
		HashMap<String, Boolean> entitlementMap = new HashMap<String, Boolean>();
		
		//First make getItemList call to check for Entitlements
        Element entitleElem = createInputForItemList(_context, m_priceCheck, ignoreCustomerEntitlments);
		
		// When no queued line has a SKU, neither mashup is invoked and an empty list is returned,
		// including when nothing was queued.
		if(areAllSKUEmpty == true)
		{
			log.verbose("No SKUs associated with the model, hence not invoking " +
					"entitlements or pricing.");
			return new ArrayList<IPriceItem>();
		}
		
		if(log.isVerboseEnabled()){
			log.verbose("Input to getItemList : " + SCXmlUtils.getString(entitleElem));
		}
		
		Element entitleOutElem = (Element)SCUIMashupHelper.invokeMashup(GET_ITEM_LIST_MASHUP_ID, 
				entitleElem, _context);
		
		if(log.isVerboseEnabled()){
			log.verbose("Output to getItemList : " + SCXmlUtils.getString(entitleOutElem));			
		}
		
		// The mashup returns a W3C Element, and it is wrapped as a YFC document so the date check
		// can use the YFC element API.
		extractOutputForEntitlementBasedOnDates(YFCDocument.getDocumentFor(entitleOutElem.getOwnerDocument()).getDocumentElement(), entitlementMap);
		
		ArrayList<IPriceItem> retList = new ArrayList<IPriceItem>();
		Element apiElement = createInputForItemPrices(_context, m_priceCheck, entitlementMap, retList);

		if (log.isVerboseEnabled()){
			log.verbose("Input to getItemPrice : " + SCXmlUtils.getString(apiElement));	
		}
		
		// Every queued line went into retList as not entitled. For example, with 3 lines queued
		// and 3 rejected, 3 >= 3, so the price call is skipped.
		if(retList.size() >= m_priceCheck.size())
		{
			log.verbose("All items are not entitled and hence skipping the pricing call");
			return retList; 
		}
		
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(GET_ITEM_PRICE_MASHUP_ID, apiElement, _context);

		if (log.isVerboseEnabled()){
			log.verbose("Output to getItemPrice : " + SCXmlUtils.getString(outElement));
		}
		
		// Priced lines are appended after the rejected ones, so the returned list holds both
		// kinds.
		extractPricingOutput(outElement, entitlementMap, retList);

		return retList;
	}

	/**
	 * 
	 * @param entitleOutElem
	 * @param entitlementMap
	 * 
	 * API will provide effective dates which it needs to take into account
	 * for determining the prices. Hence We should find whether the item is entitled or not 
	 * based on the configurationDate
	 * 
	 */
	protected void extractOutputForEntitlementBasedOnDates(YFCElement entitleOutElem, HashMap<String, Boolean> entitlementMap) {
		
		// Fills entitlementMap from each Item in the item list output: entitled when either
		// effective date is missing, otherwise only when the configuration date lies within the
		// effective range.
		YFCNodeList<YFCElement> itemList = entitleOutElem.getElementsByTagName("Item");
		if (itemList != null) 
		{
			for (int i = 0; i < itemList.getLength(); i++) 
			{
				YFCElement itemElement = itemList.item(i);

				String itemId = itemElement.getAttribute("ItemID");
				String uom = itemElement.getAttribute("UnitOfMeasure");
				YDate startDate = null;
				YDate endDate = null;

				// Items with an empty ItemID are skipped and get no map entry.
				if (itemId != null && itemId.length() > 0) 
				{
					String key = itemId + ":" + uom;
					
					// The first Item seen for a key decides its entitlement; later Items with the
					// same ItemID and UOM are ignored.
					if (entitlementMap.get(key) == null) 
					{
						YFCElement childElem = itemElement.getChildElement("PrimaryInformation");
						String startDateStr = childElem.getAttribute("EffectiveStartDate");
						String endDateStr = childElem.getAttribute("EffectiveEndDate");

						// If the Entitlement dates are not specified then it is not a date carrying item.
						// Hence consider this item as Entitled
						if(YFCObject.isVoid(startDateStr) || YFCObject.isVoid(endDateStr))
						{
							entitlementMap.put(key,new Boolean(true));
							continue;
						}

						startDate = YDate.newDate(startDateStr);
						endDate = YDate.newDate(endDateStr);

						// Both ends are inclusive, so a configuration date equal to the start date
						// or to the end date counts as entitled.
						if (YFCDateUtils.LTE(_configurationDate, endDate, false) && 
								YFCDateUtils.GTE(_configurationDate, startDate, false)) 
                        {
                            entitlementMap.put(key, new Boolean(true));
                        } else {
                            entitlementMap.put(key, new Boolean(false));
						}
					}
				}
			}
		}
	}

	/*
	 * createInputForItemList method creates appropriate Item Element that can
	 * be directly passed to getItemList API
	 */
	protected Element createInputForItemList(SCUIContext context, ArrayList<IPriceItem> check, boolean ignoreCustomerEntitlments) 
	{
		// Builds one Item query whose ComplexQuery holds an Or of ItemID expressions, one per
		// queued line with a non-empty SKU. It also sets areAllSKUEmpty as a side effect that
		// checkPrices reads.
		YFCDocument inDoc = YFCDocument.createDocument("Item");
		YFCElement itemElem = inDoc.getDocumentElement();
		itemElem.setAttribute("CallingOrganizationCode", (String) context.getSession().getAttribute("YIC_ORG_CODE"));
		itemElem.setAttribute("DisplayLocalizedFieldInLocale", context.getUserPreferences().getLocale().getLocaleCode());
		itemElem.setAttribute("IgnoreInvalidItems", "N");
        // When ignoreCustomerEntitlments is true, the query is sent with IsForOrdering "N";
        // otherwise it is sent with "Y".
        itemElem.setAttribute("IsForOrdering", (ignoreCustomerEntitlments ? "N" : "Y"));
		// The same timestamp is written twice: as a date for EntitlementDate and as a date-time
		// for PricingDate.
		itemElem.setDateAttribute("EntitlementDate", _configurationDate);
		itemElem.setDateTimeAttribute("PricingDate", _configurationDate);

		String customerid = (String) context.getSession().getAttribute("YIC_CUST_ID");
		String buyeruserid = (String) context.getSession().getAttribute("YIC_BUYER_USER_ID");
                                   
		// CustomerInformation is added only when the customer id or the buyer user id is non-void,
		// and each attribute only when its own value is non-void.
		if (!YFCObject.isVoid(customerid) || !YFCObject.isVoid(buyeruserid)) 
		{
			YFCElement customerInfoElem = itemElem.createChild("CustomerInformation");
			if (!YFCObject.isVoid(customerid)) 
			{
				customerInfoElem.setAttribute("CustomerID", customerid);
			}
			if (!YFCObject.isVoid(buyeruserid)) 
			{
				customerInfoElem.setAttribute("BuyerUserId", buyeruserid);
			}
		}
		YFCElement complexQueryElem = itemElem.createChild("ComplexQuery");
		YFCElement nodeORNodeElem = complexQueryElem.createChild("Or");
		itemElem.appendChild(complexQueryElem);
		complexQueryElem.appendChild(nodeORNodeElem);

		Iterator skuIter = check.iterator();
		while (skuIter.hasNext()) 
		{
			IPriceItem sku = (IPriceItem) skuIter.next();
			// Null or empty SKUs add no expression and leave areAllSKUEmpty unchanged; duplicate
			// SKUs each add their own expression.
			if (sku.getSKU() != null && sku.getSKU().length() > 0) 
			{
				YFCElement expressionElem = nodeORNodeElem.createChild("Exp");
				expressionElem.setAttribute("Name", "ItemID");
				expressionElem.setAttribute("Value", sku.getSKU());
				areAllSKUEmpty = false;
			}
		}
		return itemElem.getOwnerDocument().getDocument().getDocumentElement();
	}

	/**
	 * Counts queued request lines, not the lines returned by checkPrices.
	 */
	public int size(){
		return m_priceCheck.size();
	}

	
	/**
	 * @return SCUIContext
	 */
	public SCUIContext getUIContext() {
		return _context;
	}

	/**
	 * @param context
	 */
	public void setUIContext(SCUIContext context) {
		_context= context;
	}

	/**
	 * @return the organizationCode
	 */
	public String getOrganizationCode() {
		return _organizationCode;
	}
	/**
	 * @param organizationCode the organizationCode to set
	 */
	public void setOrganizationCode(String organizationCode) {
		this._organizationCode = organizationCode;
	}
	/**
	 * @return the enterpiseCode
	 */
	public String getEnterpiseCode() {
		return _enterpiseCode;
	}
	/**
	 * @param enterpiseCode the enterpiseCode to set
	 */
	public void setEnterpiseCode(String enterpiseCode) {
		this._enterpiseCode = enterpiseCode;
	}
	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return _currency;
	}
	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(String currency) {
		this._currency = currency;
	}
	/**
	 * @return the customerId
	 */
	public String getCustomerId() {
		return _customerId;
	}
	/**
	 * @param customerId the customerId to set
	 */
	public void setCustomerId(String customerId) {
		this._customerId = customerId;
	}
}
