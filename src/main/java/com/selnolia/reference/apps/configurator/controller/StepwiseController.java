/*
 * Runs a step-by-step product configurator over HTTP. Each public action method restores the
 * configuration context, reads or updates the configuration held in a model cache keyed by
 * configCacheID and modelName, and then either writes JSON into jsonString or sets request
 * attributes and a page path in controlURL for a JSP. Selections travel as Pick lists: actions
 * append add or remove picks to the cached list, and callManagePicks sends them to the
 * configuration service, parses the answer with BuildModel and writes the model, state, picks,
 * trace, messages and service document back to the cache. Tabs and option classes come from
 * walking the model with BuildTabControls, and navigation offers only option classes whose start
 * and end dates include the current time. The modelBean and currentState fields are working copies
 * that many helpers overwrite, so actions call setupConfigContext first and re-read the cache
 * before using them.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.appUtils.util.PriceFormat;
import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IAssociatedProductStruct;
import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IModelCache;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.IPricingSummary;
import com.selnolia.api.apps.configurator.ModelCacheFactory;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.RuleEngineProperty;
import com.selnolia.api.appservices.rulesEngine.RuleEngineStateEntry;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.i18nbase.EncodeUtility;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.AssociatedProductStruct;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.selnolia.apps.configurator.ModelCache;
import com.selnolia.apps.configurator.PricingSummary;
import com.selnolia.apps.configurator.main.BuildBomMessage;
import com.selnolia.apps.configurator.main.BuildControlList;
import com.selnolia.apps.configurator.main.BuildModel;
import com.selnolia.apps.configurator.main.BuildTabControls;
import com.selnolia.apps.configurator.main.Tab;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Action controller whose public methods returning SUCCESS are the request entry points; the plain
 * setters store incoming values and the getters expose results to the view.
 */
public class StepwiseController extends BaseConfigAction {
	private static final YFCLogCategory log = YFCLogCategory.instance(StepwiseController.class);
	
    public static final String JSON_RESULT = "customJSON";
    
    /**
     * JSON text produced by the JSON actions, assembled by string concatenation in the build
     * methods and exposed through getJsonString.
     */
    private String jsonString;
    /**
     * Name of the tab the client is on, set through setTabname; getOptionClasses and
     * getNextPrevious use it to choose the tab.
     */
    private String currentTab;
    /**
     * Full path of the displayed option class, set through setOcName; used to look up the
     * displayed control, to build the multi-select remove pattern and to flag current items in the
     * summary rail.
     */
    private String currentOptionClass;
    private String controlURL;
    /**
     * Cache key passed with modelName to ModelCacheFactory; when it is null or empty the getCached
     * helpers return their defaults and callManagePicks stores nothing.
     */
    private String configCacheID;
    /**
     * Working model shared by most methods and overwritten by callManagePicks, getModelTabs, the
     * getCachedModelBean callers and summary parsing, so its content depends on which helper ran
     * last.
     */
    private IModelBean modelBean;
    /**
     * Rule-engine state of the configuration, refreshed from the cache or from the latest
     * managePicks response.
     */
    private IState currentState;
    private String	m_cmd;
    private String	m_messageFlag;
    /**
     * Set through setItemPath; undoResolve uses it as the path of the item to remove.
     */
    private String	m_itemPath;
    private String	m_itemQty;
    private String	m_itemValue;
    private String	m_multiSelect;
    private String	m_removePick;
    private String	m_dc;
    private String 	m_returnURL;
    private String 	m_cancelURL;
    private String 	m_configurationID;
    private String 	m_configUsage;
    private String 	m_displayHeader;
    private String 	m_displayFooter;
    private String 	m_headerAction;
    private String 	m_footerAction;
    private String 	m_headerNamespace;
    private String 	m_footerNamespace;
    /**
     * Display beans filled by showMessagesWindow and returned by getDisplayMessages; null until
     * that action runs.
     */
    private ArrayList<MessageDisplayBean>	m_messages;
    /**
     * Debug flag; when it equals true, ignoring case, managePicks also requests the trace log and
     * getSummary sets a DEBUG request attribute.
     */
    private String	m_debugParam;
    private String 	m_suppressButtons;
    private String	m_modelReadOnly;
    private String	m_firingPhase;
    private String	m_callerId;
    private String	m_productID;
    private String	m_curtime;
    private String	m_upgrade;
    private String	m_doneButton;

    /**
     * Implement the tree walking of the model
     * Purpose is to gather all the picks known by the model and package them appropriately for recreating the model
     */
    
    protected class GatherSummaryPicks extends WalkModel {

        /**
         * Collects an add pick for each item the walk reaches with a quantity above zero; the list
         * is created fresh in getPicks, so onItemEntry runs only during a walk started there.
         */
        protected ArrayList<Pick> m_picks = null;
        /**
         * Model whose tree is walked; the same bean is also handed to the WalkModel constructor.
         */
        protected IModelBean m_model = null;

        public GatherSummaryPicks(IModelBean model) {
            super(model);
            m_model = model;
        }

        /**
         * Called for each visited item. Items with quantity zero or less are skipped, so only
         * selected items become picks. For option items the user-entered value from
         * getUEVSelection goes into the pick; other items get a null value. A
         * ConfiguratorException from the parent lookup is logged, leaves the value null, and the
         * pick is still added. Returns 0 for every item.
         */
        @Override
        public int onItemEntry(IItemBean item) {
            if(item.getQuantity() > 0) {
		        String name = item.getFullName();
		        String value = null;
		        if(item instanceof IOptionItemBean)
		        {
		            try
		            {
		                IOptionItemBean ib = (IOptionItemBean)item;
		                m_model.getParentObject(ib.getId());
		                value = (ib == null ? null : ib.getUEVSelection());
		            }catch(ConfiguratorException ex)
		            {
		                log.error("couldn't retrieve parent",ex);
		            }
		        }
		        // Example: an item with full name Root.Color.Red and quantity 2 becomes
		        // Pick.add("Root.Color.Red", 2, value).
		        m_picks.add(Pick.add(item.getFullName(), item.getQuantity(), value));
            }
            return 0;
        }

        /**
         * Resets the list before walking, so repeated calls return only the picks of the current
         * model; a walk failure is logged and the picks gathered before it are returned.
         */
        public ArrayList<Pick> getPicks() {
            m_picks = new ArrayList<Pick>();
            try {
                this.doWalk();
            }catch(ConfiguratorException ex) {
                log.error("Caught exception getting picks",ex);
            }

            return m_picks;
        }
    }

    /**
     * Initial load, the starting jsp is called
     * @throws ConfiguratorException, IOException
     */
    public String execute() throws ConfiguratorException, IOException
    {
        // Only restores the configuration context before the view is rendered; no model or pick
        // data is read here.
        setupConfigContext();
        return SUCCESS;
    }

    /**
     * Prepares list of tabs for the configurator.
     * Returns tab list as JSON.
     */
    public String getTabs()
    {
        // The JSON actions declare a JavaScript content type in UTF-8 and disable caching, so each
        // request reads the latest cached configuration.
        response.setContentType("text/javascript; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");

        setupConfigContext();
        // The tab list is built from the model rather than from the cached picks, so it reflects
        // whatever model getModelTabs finds in the cache or loads from the service.
        jsonString = buildGetTabsResponse();
        return SUCCESS;
    }

    /**
     * Prepares list of Option Classes in the specified tab in JSON format.
     * Returns OptionClass list as JSON.
     */
    public String getOptionClasses()
    {
        response.setContentType("text/javascript; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");
        
        setupConfigContext();
        // currentTab must already be set through setTabname; a tab name that matches no tab yields
        // an empty optionClasses array.
        jsonString = buildGetOptionClassesResponse(currentTab);
        return SUCCESS;
    }

    /**
     * Displays list of selectable items for the current OptionClass.
     */
    public String displayChildren()
    {
        response.setContentType("text/javascript; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");
        
        setupConfigContext();
        // Sends the full cached pick list to the configuration service on every display, so the
        // cached model, state and messages are rebuilt from the current picks before the panel is
        // rendered.
        ArrayList currentPicks = getCachedPicks();
        modelBean = callManagePicks(currentPicks);
        // Reads back what callManagePicks just cached and exposes it as request attributes for the
        // option item panel page.
        setConfigAttributes();

        controlURL = "/sic/configurator/oiPanel.jsp";

        return SUCCESS;
    }
    
    /**
     * Returns the pricing summary of the current configuration as JSON.
     */
    public String getPricingSummary() {
        response.setContentType("text/javascript; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");
        
        setupConfigContext();

        // modelDesc starts empty, becomes the model description, and is then replaced by the
        // expanded description when expansion succeeds; a ConfiguratorException during expansion
        // keeps the plain description.
        String modelDesc = "";
        modelBean = getCachedModelBean();

        // With no cached model, an empty pick list is sent to managePicks to obtain the initial
        // model and fill the cache.
        if(modelBean==null)
        {	
            ArrayList currentPicks = new ArrayList();
            modelBean = callManagePicks(currentPicks);
        }

        if(currentState==null)
            currentState = getCachedState();

        if(modelBean != null)
        	modelDesc = modelBean.getDescription();

        try {
            if(modelBean != null)
                modelDesc = modelBean.getExpandedDescription(currentState);
        }catch(ConfiguratorException ex)
        {
        }
        
        IPricingSummary ps = null;
        SCUIContext uiContext = getUIContext();
    	// Any pricing failure is logged and leaves ps null, which produces a summary with all
    	// three amounts formatted as zero.
    	try {
    		ps = this.getPricingSummaryObject();
        } catch (Exception ex) {
    		log.error(ex.getMessage(), ex);
    	}
        
        // Amounts are formatted with the currency stored in the session under YIC_CURRENCY.
        String currency = (String) getUIContext().getSession().getAttribute("YIC_CURRENCY");
        PriceFormat pf = new PriceFormat(currency);

        String returnString = "{\n";

        // Both branches emit the same keys and differ only in the three amounts; labels come from
        // the resource keys summary_12 to summary_14 and are escaped for JSON.
        if (ps == null) {
	        returnString += "\"summaryTitle\": \""   + escapeJSONString(modelDesc) + "\",\n";
	        returnString += "\"startingPrice\": \"" + pf.format(0.0) + "\",\n";
	        returnString += "\"startingPriceLabel\": \"" + escapeJSONString(getText("cmgt_configurator/summary_12")) + "\",\n";
	        returnString += "\"discounts\": \"" + pf.format(0.0) + "\",\n";
	        returnString += "\"discountsLabel\": \"" + escapeJSONString(getText("cmgt_configurator/summary_13")) + "\",\n";
	        returnString += "\"summarySubtotal\": \"" + pf.format(0.0) + "\",\n";
	        returnString += "\"summarySubtotalLabel\": \"" + escapeJSONString(getText("cmgt_configurator/summary_14")) + "\"\n";
	        returnString += "}";
        } else {
	        returnString += "\"summaryTitle\": \""  + escapeJSONString(modelDesc) + "\",\n";
	        returnString += "\"startingPrice\": \"" + pf.format(ps.getStartPrice().doubleValue()) + "\",\n";
	        returnString += "\"startingPriceLabel\": \"" + escapeJSONString(getText("cmgt_configurator/summary_12")) + "\",\n";
	        returnString += "\"discounts\": \"" + pf.format(ps.getDiscount().doubleValue()) + "\",\n";
	        returnString += "\"discountsLabel\": \"" + escapeJSONString(getText("cmgt_configurator/summary_13")) + "\",\n";
	        returnString += "\"summarySubtotal\": \"" + pf.format(ps.getSubTotal().doubleValue()) + "\",\n";
	        returnString += "\"summarySubtotalLabel\": \"" + escapeJSONString(getText("cmgt_configurator/summary_14")) + "\"\n";
	        returnString += "}";
        }

        jsonString = returnString;

        return SUCCESS;
    }
    
    /**
     * Derives price totals for the cached model. pricingType selects the approach: STATIC_PRICING
     * sums BOM line items, DYNAMIC_PRICING asks the configuration service, and OVERRIDE_PRICING
     * combines service SKU prices with model prices of items that have no product id. Any other
     * value returns null. Exceptions in each branch are logged and leave the result as it stood.
     */
    protected IPricingSummary getPricingSummaryObject() {
    	IPricingSummary ps = null;
        ArrayList lineItems = new ArrayList();
        double startingPrice = 0.0d;

        // the ui context contains session information that is needed by the config service
        SCUIContext uiContext = getUIContext();
        
        // Picks are gathered from the cached model, while the BOM walk and getAssociatedProducts
        // read the modelBean field, so callers must make sure that field holds the model to price.
        IModelBean currentModel = getCachedModelBean();
        
        // use a visitor to extract the picks in a form that is easily consumed
        GatherSummaryPicks pickFinder = new GatherSummaryPicks(currentModel);
        ArrayList<Pick> currentPicks = pickFinder.getPicks();
        
        //Determine if static prices or dynamic prices should be used.
        //by default use static pricing
        String defaultPricingType = "STATIC_PRICING";
        // A missing property falls back to STATIC_PRICING; the comparisons below are exact and
        // case-sensitive.
        String typeString = ConfigUtils.getProperty("pricingType", defaultPricingType);

    	if (typeString.equals("STATIC_PRICING")) {
	        // if static pricing is desired, use the BuildBomMessage
	        // visitor to assemble line items in a list
	        try {
	        	// Walks the model with the current state and configuration date to build BOM line
	        	// items; on failure lineItems stays empty and the starting price is zero.
	        	BuildBomMessage buildBom = 
	                new BuildBomMessage(modelBean, modelName, currentState, getConfigurationDate());
	        	buildBom.doWalk();
	        	ILineItemContainer lineItemContainer = buildBom.getLineItems();
	        	lineItems = lineItemContainer.getAllLineItems();
	        	
	        } catch (Exception ex) {
	        	log.error(ex.getMessage(), ex);
	        }
	        
	        // add up the price of each visible line item to get a startingPrice
	        for(int i=0; i < lineItems.size(); i++) {
	            ILineItem item = (ILineItem) lineItems.get(i);
	            // Only visible line items count, each as price times quantity. Example: visible
	            // items at 10.00 x 2 and 5.00 x 1 plus an invisible one at 50.00 give 25.00, which
	            // becomes both start price and subtotal with a zero discount.
	            if (item.getIsVisible()==true) {
		            int qty = item.getQuantity();
		            startingPrice += item.getPrice().doubleValue() * qty;
	            }
	        }
	        
	        // Build up the pricingSummary object
	        ps = new PricingSummary(new Double(startingPrice), new Double(0), new Double(startingPrice));
        } else if (typeString.equals("DYNAMIC_PRICING")) {
        	// if dynamic pricing is desired, use the ConfigureService
	    	// to request the current pricing based on the list of
	    	// picks made; this needs a collection of associated products
        	try {
        		//dynamic pricing; need to return the pricing summary
        		ArrayList<IAssociatedProductStruct> associatedProds = getAssociatedProducts(currentPicks, null);
                
                // use the configuration service to get item prices for the set of
                // configuration selections
            	IConfigServiceHelper configServHelper = new ConfigXAPIServiceHelper();
            	// Passing null as the summary makes getAssociatedProducts skip items without a
            	// product id, so the service prices only SKU items.
            	ps = configServHelper.getItemPrices(uiContext,  
            			associatedProds, getConfigurationDate());
        	} catch (Exception ex) {
        		log.error(ex.getMessage(), ex);
        	}
        } else if (typeString.equals("OVERRIDE_PRICING")) {
        	// create temporary IPricingSummary so that override pricing can be
        	// used with the IConfigService
        	IPricingSummary pstemp = new PricingSummary(new Double(0), new Double(0), new Double(0));
        	
        	//combined approach; set back into ps
        	try {
        		// pstemp starts at zero and collects price times quantity for picked items without
        		// a product id, while items with one are handed to the service.
        		ArrayList<IAssociatedProductStruct> associatedProds = getAssociatedProducts(currentPicks, pstemp);
        		//now get the prices from the service
                // use the configuration service to get item prices for the set of
                // configuration selections
            	IConfigServiceHelper configServHelper = new ConfigXAPIServiceHelper();
            	// getItemPricesForSKU prices the SKU structs; its failure is logged and leaves ps
            	// null.
            	ps = configServHelper.getItemPricesForSKU(uiContext,  
            			associatedProds, getConfigurationDate());
            	
        	} catch (Exception ex) {
        		log.error(ex.getMessage(), ex);
        	}
        	
        	// With no service result the overrides alone are returned. Otherwise the override
        	// amount is added to both start price and subtotal. Example: service start 100 and
        	// subtotal 90 with overrides of 20 give start 120 and subtotal 110, with the discount
        	// unchanged.
        	if (ps == null) {
        		ps = pstemp;
        	} else {
            	//add override pricing to the static pricing
        		ps.setStartPrice(ps.getStartPrice()+pstemp.getStartPrice());
        		ps.setSubTotal(ps.getSubTotal()+pstemp.getStartPrice());
        	}
        	
        }
        
    	return ps;
    }
    
    /**
     * Sums all values of a SKU-to-price map into a summary whose start price and subtotal equal
     * that sum and whose discount is zero; a null or empty map gives zeros. Example: A=10.0 and
     * B=2.5 give 12.5.
     */
    protected IPricingSummary getPricingSummaryFromSKUMap(HashMap<String, Double> skuPriceMap) {
    	Double total = new Double(0);
    	
    	if (skuPriceMap != null) {
    		Iterator<String> iter = skuPriceMap.keySet().iterator();
    		while (iter.hasNext()) {
    			String sku = iter.next();
    			total += skuPriceMap.get(sku);
    		}
    	}
    	
    	IPricingSummary ps = new PricingSummary(total, new Double(0), total);
    	return ps;
    }
    
    /**
     * Turns picks into associated product structs for the pricing service. Remove picks are
     * skipped, as are paths that resolve to no item in the modelBean field and items flagged
     * ignore-in-quote. Items with a non-empty UI: PRODUCT ID property become structs; items
     * without one add price times quantity to ps when ps is given.
     */
    protected ArrayList<IAssociatedProductStruct> getAssociatedProducts(ArrayList<Pick> picks, IPricingSummary ps) throws ConfiguratorException {
    	ArrayList<Pick> currentPicks = picks;
        String uom = null;
        String sku = null;
        Double qty = null;
    	//need to return the associated products
        ArrayList<IAssociatedProductStruct> associatedProds = new ArrayList<IAssociatedProductStruct>();
    	//build the associatedProds list
        Iterator<Pick> iter = currentPicks.iterator();
        while (iter.hasNext()) {
        	// determine the name of the item from the pick
        	Pick p = iter.next();
        	if	("remove".equals(p.getType())) {
        		continue; //we don't process removes
        	}
            // Looks the path up in the modelBean field, so that field must be set before this
            // call; a ConfiguratorException propagates to the caller.
            IItemBean item = modelBean.getObject(p.getPath());
            // Quantity is the pick quantity times the item ratio. Example: quantity 2 and ratio
            // 1.5 give 3.0. The struct gets qty.intValue(), which truncates, so 0.5 becomes 0,
            // while the override branch multiplies with the unrounded double.
            if(item != null) {
            	//handle if the picks have a sku or not
            	sku = (String) item.getStringProperty("UI: PRODUCT ID");
            	//calculate qty
            	qty = new Double(p.getQuantity() * item.getRatio());
            	//Handle if Ignore In Quote is set
            	if (!item.getIgnoreInQuote()) {
	            	// A null or empty product id sends the item to the override branch instead of
	            	// the service list.
	            	if (sku != null && sku.length() > 0) {
	                	// Unit of measure defaults to EACH when UI: PRODUCT UOM is missing.
	                	if ((String) item.getStringProperty("UI: PRODUCT UOM") == null) {
	                		uom = "EACH";
	                	} else {
	                		uom = (String)item.getStringProperty("UI: PRODUCT UOM");
	                	}
	                	// The struct carries the product id, the truncated integer quantity, the
	                	// unit of measure, the model price and the item id.
	                	IAssociatedProductStruct asprodStr = new AssociatedProductStruct(sku, Integer.valueOf(qty.intValue()), uom, Double.valueOf(item.getPrice()), Integer.valueOf(item.getId()));
	                	if (asprodStr != null) {
	                		associatedProds.add(asprodStr);
	                	}
		            } else {
		            	if (ps != null) {
			            	//add any price override to the ipricingsummary object
			            	ps.setStartPrice(ps.getStartPrice() + item.getPrice()*qty);
		            	}
		            }
            	} 
            }  
        }
        return associatedProds;
    }    

    /**
     * Loads the cached model and state into the fields and, when a model exists, walks it for the
     * control list. It publishes model, controls, state, cache id, an empty promotions list, the
     * current option class and a time value as request attributes for the JSP. Custom UI
     * properties are applied even when no model is cached.
     */
    protected void setConfigAttributes()
    {
        modelBean = getCachedModelBean();
        currentState = getCachedState();

        if(modelBean != null)
        {
            BuildControlList bcl = new BuildControlList(modelBean);
            try
            {
                bcl.doWalk();
            }catch(ConfiguratorException ex)
            {
                log.error(ex.getMessage(),ex);
            }

            ArrayList controls = bcl.getControlList();

            m_request.setAttribute("Model",modelName);
            m_request.setAttribute("modelBean",modelBean);
            m_request.setAttribute("controls",controls);
            m_request.setAttribute("ruleEngineState",currentState);
            m_request.setAttribute("configCacheId",configCacheID);
            m_request.setAttribute("promotions",new ArrayList());
            
            try {
                // currentOptionClass names the displayed option class; if the lookup throws, no
                // control attribute is set.
                IOptionClassBean currentOC = (IOptionClassBean)modelBean.getObject(currentOptionClass);
                m_request.setAttribute("control",currentOC);
            }catch(ConfiguratorException ex) {}

            // The time value defaults to the configuration date in milliseconds; a numeric curtime
            // request parameter replaces it, and a non-numeric one is ignored.
            long curTime = getConfigurationDate().getTime();

            if(m_request.getParameter("curtime") != null) {
                try {
                    curTime = Long.parseLong(m_request.getParameter("curtime"));
                }catch(Exception e) {}
            }

            m_request.setAttribute("curtime", new Long(curTime));
        }
        setCustomUIProperties(modelBean);
    }

    /**
     * A pick has been posted to the server.  Process it and display children
     */
    public String processPick()
    {
        // The pick parameters are read straight from the request, not from the fields the setters
        // fill.
        setupConfigContext();
        String itemName = m_request.getParameter("itemPath");
        String itemQtyString = m_request.getParameter("itemQty");
        String itemValue = m_request.getParameter("itemValue");
        String isRemovePick = m_request.getParameter("removePick");
        String isMultiSelect = m_request.getParameter("multiSelect");

        // -2 is the quantity used when itemQty is absent, empty or not an integer; multi-select
        // picks use the same value.
        int itemQty = -2;
        
        if (itemQtyString!=null && itemQtyString.length()>0){
            try {
               itemQty = Integer.parseInt(itemQtyString);
            } catch (NumberFormatException ex) {
            }
        } 
        
        ArrayList<Pick> currentPicks = getCachedPicks();

        Pick newPick = null;
        // Multi-select replaces the whole option class: one remove pick matching
        // currentOptionClass followed by .*, then an add pick per semicolon-separated path.
        // Example: currentOptionClass Root.Color and itemPath Root.Color.Red;Root.Color.Blue give
        // remove Root.Color.*, add Root.Color.Red and add Root.Color.Blue, in that order.
        if("true".equals(isMultiSelect))
        {
            newPick = Pick.remove(currentOptionClass + ".*");
            currentPicks.add(newPick);

            // itemPath must be present here; consecutive semicolons produce no empty tokens,
            // because StringTokenizer skips them.
            StringTokenizer strtok = new StringTokenizer(itemName, ";");

            while (strtok.hasMoreTokens()) {
                    String newPath = strtok.nextToken();
                    newPick = Pick.add(newPath, -2, "");
                    currentPicks.add(newPick);
                }
        }else
        {
            // For a single selection, removePick equal to true removes the item; otherwise the
            // item is added with the parsed quantity and the posted value.
            if(isRemovePick != null && isRemovePick.equals("true"))
                newPick = Pick.remove(itemName);
            else
                newPick = Pick.add(itemName, itemQty, itemValue);

            currentPicks.add(newPick);
        }

        // Nothing here writes the list back explicitly; displayChildren fetches the cached picks
        // again and sends them to managePicks.
        return displayChildren();
    }

    /**
     * Clear the selections made to this point and return to the first page
     */
    public String clearPicks()
    {
    	setupConfigContext();
    	// An empty pick list is stored in the cache, and the following displayChildren sends that
    	// empty list to managePicks.
    	clearCachedPicks();
    	return displayChildren();
    }
    
    /**
     * Displays the rule trace and the saved properties of the current state.
     */
    public String displayRuleTrace()
    {
    	// Publishes the model description, the state's properties converted by
    	// buildPropertiesList, and the cached rule trace for the trace page.
    	setupConfigContext();
        currentState = getCachedState();

        String modelDescr = "";
        modelBean = getCachedModelBean();

        // Expansion needs both model and state; if it throws, the plain description is used
        // instead.
        try {
            if(modelBean != null && currentState != null)
                modelDescr = modelBean.getExpandedDescription(currentState);
        }catch(ConfiguratorException ex)
        {
        	modelDescr = modelBean.getDescription();
        }

        // Also refreshes currentState as a side effect.
        ArrayList savedProperties = getCachedPropertyPool();

        ArrayList traceMessages = getCachedRuleTrace();

        m_request.setAttribute("Model",modelDescr);
        m_request.setAttribute("properties",savedProperties);
        m_request.setAttribute("firingLog",traceMessages);
	
    	
    	return SUCCESS;
    }

    /**
     * Query the Option Class tree and locate the next and previous
     * Option Classes to the one currently displayed.  Note that this
     * may require that we move to another tab.
     */
    public String getNextPrevious() {
        // Answers with the next and previous option classes to step to from currentTab and
        // currentOptionClass. Each is given as a tab name, an option class name, a shortened
        // description and a localized button label.
        response.setContentType("text/javascript; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");

        setupConfigContext();

        // this is the target tab and optionclass
        String nextTabName = null;
        String nextOCName = null;
        String nextOCDesc = null;

        // this is the target tab and optionclass
        String prevTabName = null;
        String prevOCName = null;
        String prevOCDesc = null;

        Tab nextTab = null;
        Tab prevTab = null;
        IOptionClassBean nextOC = null;
        IOptionClassBean prevOC = null;

        // get the tabs/option classes from the model
        ArrayList tabs = getModelTabs();

        // To determine the name of the next tab, the option class tree must first be
        // traversed to locate the current option class, then the first 'active' option
        // class in the next tab is the target value.  This sequential traversal is
        // performed across all tabs in the model.

        // Find the tab/option class for the "next" and "previous" button
        for (int i=0; i < tabs.size(); i++) {
                // Only the tab named currentTab, and the option class named currentOptionClass
                // inside it, produce results; if either is not found, both neighbours stay null
                // and the JSON holds neither entry.
                Tab tab = (Tab) tabs.get(i);

                // See if we've got the right tab to locate the current option class
                if (tab.getName().equals(currentTab)) {

                        // Match the optionclass in the selected tab
                        ArrayList controls = (ArrayList)tab.getControls();
                        if (controls != null) {
                                for (int j = 0; j < controls.size(); j++) {
                                        IOptionClassBean control = (IOptionClassBean)controls.get(j);
                                        // See if we've got the right option class
                                        if (control.getFullName().equals(currentOptionClass)) {
                                                // Get previous option class
                                                prevOC = getPrevEffectiveControl(tab, j);
                                                // The previous target is the nearest active control
                                                // before index j in the same tab; if there is none,
                                                // it is the last active control of the nearest
                                                // earlier tab that has one. Example: tabs T1 [A, B]
                                                // and T2 [C] with current T2/C give previous T1/B.
                                                if (prevOC != null) {
                                                        // We have previous option class - set the tab
                                                        prevTab = tab;
                                                } else {
                                                        if (i > 0) {
                                                                // We do not have previous option class in current tab
                                                                // Look for the previous tab and the previous option class.
                                                                prevTab = getPreviousTab(tabs, i);
                                                                if (prevTab != null) {
                                                                        prevOC = getPrevEffectiveControl(prevTab, -1);
                                                                }
                                                        }
                                                }

                                                // Get next option class
                                                nextOC = getNextEffectiveControl(tab, j+1);
                                                // The next target is the first active control after
                                                // index j in the same tab, or else the first active
                                                // control of the nearest later tab that has one.
                                                // Example: current T1/B with tabs T1 [A, B] and T2
                                                // [C] gives next T2/C; current T2/C gives no next.
                                                if (nextOC != null) {
                                                        // We have next option class - set the tab
                                                        nextTab = tab;
                                                } else {
                                                        if (i < tabs.size()-1) {
                                                                // We do not have next option class in current tab
                                                                nextTab = getNextTab(tabs, i);
                                                                if (nextTab != null) {
                                                                        nextOC = getNextEffectiveControl(nextTab, 0);
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }

        ///////////////////////////////////////////////////////////////////
        // Start composing the resulting JSON string
        String returnString = "{\n";

        // next tab, oc
        if (nextTab != null && nextOC != null) {
            String ocDescription = convertWhitespace(nextOC.getDescription());
            // Descriptions over 24 characters are cut to 24 and get ... appended, so a
            // 30-character description becomes 27 characters.
            if (ocDescription.length() > 24) {
                   ocDescription = ocDescription.substring(0, 24);
                   // leaving the ... in the description here rather than in the UI
                   // as the literal wrap is not known
                   ocDescription += "...";
            }

            returnString += "\"next\": {\n";
            // The tab name is encoded for JavaScript, while option class names and descriptions go
            // through escapeJSONString.
            returnString += "\"tabName\": \"" + EncodeUtility.encodeJavaScript(nextTab.getName(), false) + "\",\n";
            returnString += "\"optionClassName\": \"" + escapeJSONString(nextOC.getFullName()) + "\",\n";
            returnString += "\"optionClassDesc\": \"" + escapeJSONString(ocDescription) + "\",\n";
            List<String> args = new ArrayList<String>();
            args.add(ocDescription);
            // The label comes from the Configurator_Stepped_NextButton text, with the shortened
            // description as its single argument and Select {0} >> as the default pattern.
            returnString += "\"buttonLabel\": \""
            	+ escapeJSONString(getText("cmgt_configurator/Configurator_Stepped_NextButton", "Select {0} >>", args))
            	+ "\"}";

            // A comma separates next from previous only when previous will also be written, which
            // keeps the object valid JSON.
            if (prevTab!=null & prevOC!=null) {
                returnString += ",\n";
            } else {
                returnString += "\n";
            }
        }

        // previous tab, oc
        if (prevTab!=null & prevOC!=null) {
            // Shortened with the same 24-character rule as the next entry.
            String ocDescription = convertWhitespace(prevOC.getDescription());
            if (ocDescription.length() > 24) {
                   ocDescription = ocDescription.substring(0, 24);
                   // leaving the ... in the description here rather than in the UI
                   // as the literal wrap is not known
                   ocDescription += "...";
            }

            // The previous label uses Configurator_Stepped_PrevButton, with << Select {0} as the
            // default pattern.
            returnString += "\"previous\": {\n";
            returnString += "\"tabName\": \"" + EncodeUtility.encodeJavaScript(prevTab.getName(), false) + "\",\n";
            returnString += "\"optionClassName\": \"" + escapeJSONString(prevOC.getFullName()) + "\",\n";
            returnString += "\"optionClassDesc\": \"" + escapeJSONString(ocDescription) + "\",\n";
            List<String> args = new ArrayList<String>();
            args.add(ocDescription);
            returnString += "\"buttonLabel\": \"" 
            	+ escapeJSONString(getText("cmgt_configurator/Configurator_Stepped_PrevButton","<< Select {0}", args))
            	+ "\"}";
        } else {
            // Without a previous entry a newline is added instead; with neither entry the result
            // is an object with no members.
            returnString += "\n";
        }

        // End composing the resulting JSON string
        returnString += "}";

        jsonString = returnString;

        return SUCCESS;
    }

    /*
     * Finds previous tab
     * 
     * @param tabs - A List, containing tab structure
     * @param index - An index of the current tab in the container
     * 
     * @return A previous tab object if exists, null otherwise
     */
    protected Tab getPreviousTab(ArrayList tabs, int index) {
            // Scans backwards from the tab just before index and returns the first tab holding an
            // active control, skipping tabs whose controls are all out of their date range.
            // Example: index 3 checks tabs 2, 1 and 0; index 0 checks none and returns null.
            Tab tab = null;
            for (int i=index; i > 0; i--) {
                    tab = (Tab) tabs.get(i-1);
                    // Look if we have at least one option class in a tab
                    IOptionClassBean prevControl = getPrevEffectiveControl(tab, -1);
                    if (prevControl != null) {
                            // previous tab found
                            return tab;
                    }
            }
            return null;
    }

    /*
     * Finds next tab.
     * 
     * @param tabs - A List, containing tab structure
     * @param index - An index of the current tab in the container
     * 
     * @return A next tab object if exists, null otherwise
     */
    protected Tab getNextTab(ArrayList tabs, int index) {
            Tab tab = null;
            // Scans the tabs after index in order. Example: with five tabs and index 1 it checks
            // tabs 2, 3 and 4 and returns the first that has an active control.
            for (int i=index; i < tabs.size()-1; i++) {
                    tab = (Tab) tabs.get(i+1);
                    // Look if we have at least one option class in a tab
                    IOptionClassBean nextControl = getNextEffectiveControl(tab, 0);
                    if (nextControl != null) {
                            // next tab found
                            return tab;
                    }
            }
            return null;
    }

    /*
     * Locate the next control, starting at the given index, that is
     * currently active based on its start and end date values.
     *
     * @param aTab the tab whose controls are searched
     * @param idx index of the first control to consider
     */
    protected IOptionClassBean getNextEffectiveControl(Tab aTab, int idx) {
            // The current time is taken at each call, so the set of active controls can change
            // between requests.
            final Date today = new Date();
            final long ms = today.getTime();
            ArrayList controls = (ArrayList)aTab.getControls();
            if(controls!=null && controls.size()>0) {
                    for(int i=idx;i<controls.size();i++)
                    {
                            IOptionClassBean control = (IOptionClassBean)controls.get(i);
                           // A control is active when its start date is zero, negative or not
                           // after now, and its end date is zero, negative or not before now; a
                           // non-positive date leaves that side open. An idx at or past the end
                           // returns null.
                           if ( ((control.getStartDate() <= 0) || (control.getStartDate() <= ms)) &&
                                     ((control.getEndDate() <= 0) || (control.getEndDate() >= ms)) ) {
                            // Accept the first active control found
                            return control;
                           }
                    }
            }
            return null;
    }

    /*
     * Locate the previous control that is currently active based on
     * its start and end date values.  If idx is negative, the search
     * starts at the end of the collection; otherwise the control
     * before idx is the last one considered.
     *
     * @param aTab the tab whose controls are searched
     * @param idx index below which controls are considered, or -1
     */
    
    protected IOptionClassBean getPrevEffectiveControl(Tab aTab, int idx) {
            final Date today = new Date();
            final long ms = today.getTime();
            ArrayList controls = (ArrayList)aTab.getControls();
            if(controls!=null && controls.size()>0) {
                    int start = idx;
                    
                    // A negative idx starts the search at the last control; otherwise the scan
                    // covers indexes idx-1 down to 0. Example: idx 3 tests controls 2, 1 and 0;
                    // idx 0 tests none.
                    if(start<0)start=controls.size();

                    for(int i=start;i>0;i--)
                    {
                            IOptionClassBean control = (IOptionClassBean)controls.get(i-1);
                            if ( ((control.getStartDate() <= 0) || (control.getStartDate() <= ms)) &&
                                     ((control.getEndDate() <= 0) || (control.getEndDate() >= ms)) ){
                              // Accept this control
                              return control;
                            }
                    }
            }
            return null;
    }
    
    /**
     * Display messages and related information.
     */
    public String getMessages()
    {
        response.setContentType("text/javascript; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");

        setupConfigContext();
        jsonString = buildGetMessagesResponse();
        return SUCCESS;
    }
    
    /**
     * Returns the summary sections and their details as JSON.
     */
    public String getSummarySections()
    {
        response.setContentType("text/javascript; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");

        setupConfigContext();
        // Section names and details are parsed again from the cached service document for each
        // request.
        jsonString = buildGetSummarySectionsResponse();
        return SUCCESS;
    }
    
    /**
     * Display summary information.
     */
    public String getSummary()
    {
        response.setContentType("text/javascript; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");

        setupConfigContext();
        saveUserParameters();
        // allowConfigErrorsInCart defaults to true and is passed to the review page as a string.
        String allowCartErrors = ConfigUtils.getProperty("allowConfigErrorsInCart", "true");
        m_request.setAttribute("allowCartErrors", allowCartErrors);
        
        if(m_debugParam != null && m_debugParam.equalsIgnoreCase("true"))
            m_request.setAttribute("DEBUG","true");
        

        ArrayList<Pick> currentPicks = getCachedPicks();
        
        IPricingSummary ps = null;
        // Picks are sent to managePicks again so the cached model and state match them before the
        // bill of materials is built.
        modelBean = callManagePicks(currentPicks);
        currentState = getCachedState();

        // the ui context contains session information that is needed by the config service
        SCUIContext uiContext = getUIContext();

        try {

            IConfigServiceHelper configService = new ConfigXAPIServiceHelper();
            ConfiguratorContext configContext = (ConfiguratorContext)ContextHolder.get();
            Locale loc = configContext.getCurrentLocale();

            // Needs to pass currency, customer id, enterprise code, and organization code
            String currency = (String) getUIContext().getSession().getAttribute("YIC_CURRENCY");
            String customerId = (String) getUIContext().getSession().getAttribute("YIC_CUST_ID");
            String enterpriseCode = (String) getUIContext().getSession().getAttribute("YIC_ENT_CODE");
            String organizationCode = (String) getUIContext().getSession().getAttribute("YIC_ORG_CODE");

            // The BOM is generated from the same picks, with locale, currency, customer,
            // enterprise and organization codes from the session, plus the configuration date.
            ILineItemContainer lineItemContainer = 
                configService.generateConfigurationBom(uiContext, currentPicks, modelName,
                loc.getLanguage(), loc.getCountry(), currency, customerId, enterpriseCode, organizationCode,
                getConfigurationDate(), ignoreCustomerEntitlements());

            ArrayList lineItems = new ArrayList();
            // Reset before the call, so a null container or a later failure leaves empty
            // configuration XML.
            m_configXML = ""; // need to make sure it starts out as empty.
            Double totalPrice = new Double(0);
            Double discounts = new Double(0);
            Double startingPrice = new Double(0);

            if (lineItemContainer != null) {
                lineItems = lineItemContainer.getAllLineItems();
                IConfiguredItem parser = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
                // The line item container is serialised to XML in UTF-8 for the ConfigXML
                // attribute.
                m_configXML = parser.toXML(lineItemContainer, "UTF-8");
                
                // Prices come from getPricingSummaryObject, not from these line items; any null
                // amount keeps its zero default.
                ps = this.getPricingSummaryObject();
                
                if(ps != null) {
	                Double subtotl = ps.getSubTotal();
	                if (subtotl!=null)  totalPrice = new Double(subtotl.doubleValue());
	                Double disc = ps.getDiscount();
	                if (disc!=null) discounts = new Double(disc.doubleValue());
	                Double startprice = ps.getStartPrice();
	                if (startprice!=null) startingPrice = new Double(startprice.doubleValue());
                }
            }

            // These attributes are set only when nothing above threw; an exception is logged and
            // the page receives none of them.
            m_request.setAttribute("lineitems",lineItems);
            m_request.setAttribute("modelBean",modelBean);
            m_request.setAttribute("ruleEngineState",currentState);
            m_request.setAttribute("ConfigXML", m_configXML);
            m_request.setAttribute("totalPrice", totalPrice);
            m_request.setAttribute("discount", discounts);
            m_request.setAttribute("startingPrice", startingPrice);

        }catch(Exception ex) {
        	log.error(ex.getMessage(), ex);
        }

        controlURL = "/sic/configurator/reviewAndBuy.jsp";

        return SUCCESS;
    }

    public String getJsonString() {
        return jsonString;
    }
    
    public void setJsonString(String json) {
    	jsonString=json;
    }
    
    public String getTabname() {
        return currentTab;
    }
    
    public void setTabname(String tab) {
    	currentTab = tab;
    }

    public String getOcName() {
        return currentOptionClass;
    }

    public void setOcName(String name) {
        currentOptionClass = name;
    }

    public String getControlURL() {
        return controlURL;
    }
    
    public void setControlURL(String url) {
    	controlURL = url;
    }
    
    public String getConfigCacheId() {
        return configCacheID;
    }
    
    public void setConfigCacheId(String cid) {
        configCacheID = cid;
    }
    
    // Composes resulting JSON string, to be returned to the view
    protected String buildGetSummarySectionsResponse() {
        // Builds a summarySections array with one object per section name, and a null section list
        // gives an empty array. Each section lists its line items with id, description, value,
        // price text and a currentItem flag.
        String returnString = "{\n";
        returnString += "\"summarySections\":\n";
        returnString += "[\n";
        
        ArrayList<String> sections = getCachedSummarySections();
        if (sections != null) {
	        for (int i=0; i<sections.size(); i++) {
	            String sectionName = sections.get(i);
	            // Details are looked up per section, which parses the cached service document
	            // again and replaces modelBean.
	            ArrayList<ILineItem> items = getCachedSectionDetails(sectionName);
	
	            returnString += "{\n";
	            returnString += "\"sectionName\": \"" + EncodeUtility.encodeJavaScript(sectionName, false) + "\",\n";
	            List<String> args = new ArrayList<String>();
	            args.add(sectionName);
	            returnString += "\"sectionNameDisplay\": \"" 
	                + escapeJSONString(getText("cmgt_configurator/Configurator_Stepped_0", "My {0}", args))
	                + "\",\n";
	            returnString += "\"sectionDetails\": ";
	
	            returnString += "[\n";
	
	            for(int j=0; j<items.size(); j++) {
	                ILineItem anItem = items.get(j);
	                anItem.getDescription();
	                String value = (String)anItem.getValue();
	                if (value == null) value = "";
	
	                String currency = (String) getUIContext().getSession().getAttribute("YIC_CURRENCY");
	                PriceFormat pf = new PriceFormat(currency);
	
	                // Description and value are HTML-encoded first and then escaped for JSON; line
	                // breaks in the description become spaces.
	                String itemDesc = EncodeUtility.encodeHTML(anItem.getDescription(), false);
	                String itemValue = EncodeUtility.encodeHTML(value, false);
	                returnString += "{\n";
	                returnString += "\"itemId\": \""  + EncodeUtility.encodeJavaScript(anItem.getName(), false) + "\",\n";
	                
	                // line breaks in the description are replaced by spaces
	                String tmpValue = convertWhitespace(escapeJSONString(itemDesc));
	                returnString += "\"itemDescription\": \""  + (tmpValue) + "\",\n";
	                
	                returnString += "\"itemValue\": \""  + escapeJSONString(itemValue) + "\",\n";
	                String quantityAndPriceString;
	                String priceString = pf.format(anItem.getPrice().doubleValue());
	                int quantity=anItem.getQuantity();
	                // Quantities above one use the stepwiseSummaryRailQuantityAndPriceFormat
	                // pattern from the package resource bundle for the current locale, with {0} as
	                // the quantity and {1} as the formatted price; a quantity of one or less shows
	                // only the price.
	                if(quantity>1){
	                	ConfiguratorContext configContext = (ConfiguratorContext)ContextHolder.get();
	        			Locale locale = configContext.getCurrentLocale();
	                	ResourceBundle rb = ResourceBundle.getBundle("com.selnolia.reference.apps.configurator.package",locale);
	                	Object[] params = {String.valueOf(quantity), priceString };
	                	String formatString = rb.getString("stepwiseSummaryRailQuantityAndPriceFormat");
	                	MessageFormat mf = new MessageFormat(formatString);
	                	quantityAndPriceString = mf.format(params);
		                returnString += "\"itemPrice\": \""+ escapeJSONString(quantityAndPriceString) + "\",\n";
	                }else{
		                returnString += "\"itemPrice\": \""+ escapeJSONString(priceString) + "\",\n";
	                }
	
	                // Indicate whether this item is a current item
	                int nCurrentItem = 0;
	                // currentItem is 1 when the item name starts with currentOptionClass, so items
	                // beneath the displayed option class are flagged. Example: Root.Color.Red
	                // under Root.Color gives 1.
	                if (anItem.getName().startsWith(currentOptionClass)) {
	                        nCurrentItem = 1;
	                }
	
	                returnString += "\"currentItem\": \"" + nCurrentItem + "\"\n";
	
	                // Commas follow every item but the last, and every section but the last.
	                if(j<items.size()-1) {
	                    returnString += "},\n";
	                }  else {
	                    returnString += "}";
	                }
	            }
	
	            returnString += "]\n";
	
	            if (i<sections.size()-1) {
	                returnString += "},\n";
	            } else {
	                returnString += "}\n";
	            }
	        }
        }
        
        returnString += "]\n";
        returnString += "}";
        return returnString;
    }
    
    // Composes resulting JSON string, to be returned to the view
    protected String buildGetTabsResponse(){
        // Builds a tabs array holding, for each tab, its name, guiding text and the three message
        // flags; with no modelName the array is empty.
        String returnString = "{\n";
        returnString += "\"tabs\":\n";
        returnString += "[\n";
        
        if(modelName != null) {
            ArrayList tabs = getModelTabs();
            
            for(int i=0;i<tabs.size();i++)
            {
                Tab aTab = (Tab)tabs.get(i);
                returnString += "{\n";
                returnString += "\"tabName\": \""   + EncodeUtility.encodeJavaScript(aTab.getName(), false) + "\",\n";
                returnString += "\"tabGuidingText\": \""  +EncodeUtility.encodeJavaScript(aTab.getGuidingText(), false)+ "\",\n";
                returnString += "\"hasErrors\": \"" + aTab.getHasErrorsMessages() + "\",\n";
                returnString += "\"hasWarnings\": \"" + aTab.getHasWarningMessages() + "\",\n";
                returnString += "\"hasSuggestions\": \"" + aTab.getHasSuggestionsMessages() + "\"\n";
                // No comma is written after the last tab.
                if(i<tabs.size() -1) {
                    returnString += "},";
                } else {
                    returnString += "}\n";
                }
            }
        }

        returnString += "]\n";
        returnString += "}";

        return returnString;
    }

    /**
     * Resolves a model and walks it into tabs. A cached model for configCacheID is preferred.
     * Otherwise, if modelBean is still null, the model is fetched from the configuration service
     * and parsed. Returns an empty list when no model can be obtained.
     */
    protected ArrayList getModelTabs() {
        ArrayList tabs = new ArrayList();

        if(configCacheID != null)
        {
            IModelCache modelCache  = ModelCacheFactory.get(configCacheID,modelName);
            if(modelCache != null)
                modelBean = modelCache.getModelBean();
        }

        if(modelBean == null)
        {
            IConfigServiceHelper configService = new ConfigXAPIServiceHelper();
            ModelNodeFilter filter = new ModelNodeFilter();
            ServiceDocument model  = null;

            String catalogOrgCode = (String) getUIContext().getSession().getAttribute("YIC_CATALOG_ORG_CODE");
            BuildModel modelBuilder = new BuildModel(catalogOrgCode);

            // The filter asks for tabs, items, the property pool, and properties under the
            // patterns _.*, UI:.* and CONFIG:.*.
            filter.addInclusion("tab",null,null,null);
            filter.addInclusion("item",null,null,null);
            filter.addInclusion("property","_.*",null,null);
            filter.addInclusion("property","UI:.*",null,null);
            filter.addInclusion("property","CONFIG:.*",null,null);
            filter.addInclusion("propertyPool",null,null,null);

            ConfiguratorContext configContext = (ConfiguratorContext)ContextHolder.get();
            Locale loc = configContext.getCurrentLocale();

            try {
                // Locale and path errors are rethrown unchecked, while a ConfiguratorException is
                // logged and leaves modelBean null, which gives an empty tab list.
                model = configService.getModel(getUIContext(), filter, modelName, -1, 1, loc.getLanguage(), loc.getCountry(), catalogOrgCode);
                if(model != null)
                    modelBean = modelBuilder.parseResponse(model.toYFCDocument(), getConfigurationDate());
            }catch(ConfiguratorException ex)
            {
                log.error(ex.getMessage(), ex);
            } catch (InvalidModelLocaleException e) {
                throw new RuntimeException(e);
            } catch (InvalidModelPathException e) {
                throw new RuntimeException(e);
            }
        }

        if (modelBean != null)
        {
            BuildTabControls tabControls = new BuildTabControls(modelBean);
            try {
                // A walk failure is ignored, and whatever tabs were collected are returned.
                tabControls.doWalk();
            } catch (ConfiguratorException e) { }
            tabs = tabControls.getTabs();

        }
        return tabs;
    }

    /**
     * The getCached helpers share one guard: modelName set and configCacheID non-empty. When the
     * guard fails or no cache entry exists, this one returns null.
     */
    protected IModelBean getCachedModelBean() {
        IModelBean cachedModel = null;
        if(modelName != null && configCacheID != null && configCacheID.length() > 0) {
            IModelCache cache = ModelCacheFactory.get(configCacheID, modelName);
            if(cache != null)
                cachedModel = cache.getModelBean();
        }
        return cachedModel;
    }

    /**
     * Falls back to a new empty list when the guard fails or no cache entry exists.
     */
    protected ArrayList<Pick> getCachedPicks() {
        ArrayList<Pick> currentPicks = new ArrayList<Pick>();
        if(modelName != null && configCacheID != null && configCacheID.length() > 0) {
            IModelCache cache = ModelCacheFactory.get(configCacheID, modelName);
            if(cache != null)
                currentPicks = cache.getPicks();
        }
        log.verbose("currentPicks size = " + currentPicks.size());
        return currentPicks;
    }
    
    /**
     * Returns an empty list when the guard fails or no cache entry exists.
     */
    protected ArrayList getCachedRuleTrace() {
    	ArrayList<ConfigLog> ruleTrace = new ArrayList<ConfigLog>();
        if(modelName != null && configCacheID != null && configCacheID.length() > 0) {
            IModelCache cache = ModelCacheFactory.get(configCacheID, modelName);
            if(cache != null)
            	ruleTrace = cache.getRuleTrace();
        }
        return ruleTrace;
    }
    
    /**
     * Derives the property list from the cached state and stores that state in currentState;
     * without a state it returns an empty list.
     */
    protected ArrayList getCachedPropertyPool() {
    	currentState = getCachedState();

        ArrayList savedProperties = new ArrayList();

        if(currentState!=null)
        	savedProperties = buildPropertiesList(currentState.getProperties());
        
        return savedProperties;
    }
    
    /**
     * Replaces the cached picks with a new empty list; without a cache entry nothing happens.
     */
    protected void clearCachedPicks() {
    	ArrayList<Pick> currentPicks = new ArrayList<Pick>();
        if(modelName != null && configCacheID != null && configCacheID.length() > 0) {
            IModelCache cache = ModelCacheFactory.get(configCacheID, modelName);
            if(cache != null)
                cache.setPicks(currentPicks);
        }
    }
    
    /**
     * Returns null when the guard fails or no cache entry exists.
     */
    protected IState getCachedState() {
    	IState state = null;
        if(modelName != null && configCacheID != null && configCacheID.length() > 0) {
            IModelCache cache = ModelCacheFactory.get(configCacheID, modelName);
            if(cache != null)
                state = cache.getState();
        }
        return state;
    }
    
    /**
     * Returns null, not an empty list, when there is no cache entry; every caller in this class
     * checks for null.
     */
    public ArrayList<IMessage> getCachedMessages() {
    	ArrayList<IMessage> messages = null;
        if(modelName != null && configCacheID != null && configCacheID.length() > 0) {
            IModelCache cache = ModelCacheFactory.get(configCacheID, modelName);
            if(cache != null)
                messages = cache.getMessages();
        }
        return messages;
    }
        
    protected ServiceDocument getCachedServiceDocument() {
    	ServiceDocument doc = null;
        if(modelName != null && configCacheID != null && configCacheID.length() > 0) {
            IModelCache cache = ModelCacheFactory.get(configCacheID, modelName);
            if(cache != null)
                doc = cache.getServiceDocument();
        }
        return doc;
    }
    
    /**
     * Parses the cached service document into a fresh model, replacing modelBean, and returns its
     * summary section names; returns null when no document is cached or parsing fails.
     */
    protected ArrayList<String> getCachedSummarySections() {
    	ArrayList<String> sectionNames = null;

    	ServiceDocument serviceDoc = getCachedServiceDocument();
    	if (serviceDoc != null) {
            String catalogOrgCode = (String) getUIContext().getSession().getAttribute("YIC_CATALOG_ORG_CODE");
            BuildModel modelBuilder = new BuildModel(catalogOrgCode);
            try {
            	modelBean = modelBuilder.parseResponse(serviceDoc.toYFCDocument(), getConfigurationDate());
            	sectionNames = modelBuilder.getSummarySectionNames();
            } catch(ConfiguratorException ex) {
                log.error(ex.getMessage(), ex);
            }
    	}
    	
        return sectionNames;
    }

    /**
     * Works like getCachedSummarySections but returns the line items of one named section.
     */
    protected ArrayList<ILineItem> getCachedSectionDetails(String sectionName) {
    	ArrayList<ILineItem> sectionDetails = null;

    	ServiceDocument serviceDoc = getCachedServiceDocument();
    	if (serviceDoc != null) {
            String catalogOrgCode = (String) getUIContext().getSession().getAttribute("YIC_CATALOG_ORG_CODE");
            BuildModel modelBuilder = new BuildModel(catalogOrgCode);
            try {
            	modelBean = modelBuilder.parseResponse(serviceDoc.toYFCDocument(), getConfigurationDate());
            	sectionDetails = modelBuilder.getSummarySection(sectionName);
            } catch(ConfiguratorException ex) {
                log.error(ex.getMessage(), ex);
            }
    	}
    	
        return sectionDetails;
    }

    /**
     * Shortcut that passes no resolve item.
     */
    protected IModelBean callManagePicks(ArrayList<Pick> currentPicks) {
        return callManagePicks(currentPicks, null);
    }
    
    /**
     * Sends the picks to the configuration service, rebuilds model, state and picks from the
     * response, and writes everything into the cache. The returned model also lands in modelBean,
     * and the state in currentState.
     */
    protected IModelBean callManagePicks(ArrayList<Pick> currentPicks, String resolveItem) {
        IConfigServiceHelper configService = new ConfigXAPIServiceHelper();
        ModelNodeFilter filter = new ModelNodeFilter();
        ServiceDocument model = null;

        String catalogOrgCode = (String) getUIContext().getSession().getAttribute("YIC_CATALOG_ORG_CODE");
        BuildModel modelBuilder = new BuildModel(catalogOrgCode);

        // The filter requests items, all properties, messages, the property pool and the summary;
        // the trace log is added only when m_debugParam is true.
        filter.addInclusion("item",null,null,null);
        filter.addInclusion("property",null,null,null);
        filter.addInclusion("messages",null,null,null);
        if(m_debugParam != null && m_debugParam.equalsIgnoreCase("true"))
        	filter.addInclusion("traceLog",null,null,null);
        filter.addInclusion("propertyPool",null,null,null);
        filter.addInclusion("summary",null,null,null);

        SCUIContext uiContext = getUIContext();

        ConfiguratorContext configContext = (ConfiguratorContext)ContextHolder.get();
        Locale loc = configContext.getCurrentLocale();

        // Needs to pass currency, customer id, enterprise code, and organization code
        String currency = (String) getUIContext().getSession().getAttribute("YIC_CURRENCY");
        String customerId = (String) getUIContext().getSession().getAttribute("YIC_CUST_ID");
        String enterpriseCode = (String) getUIContext().getSession().getAttribute("YIC_ENT_CODE");
        String organizationCode = (String) getUIContext().getSession().getAttribute("YIC_ORG_CODE");

        try{
        	// When a resolve item is given, the overload that takes it is used; resolveConflict
        	// passes the posted itemPath here.
        	if (resolveItem != null) 
        		model = configService.managePicks(uiContext, currentPicks, filter, modelName, -1, loc.getLanguage(), loc.getCountry(), 
        				resolveItem, currency, customerId, enterpriseCode, organizationCode, getConfigurationDate(), ignoreCustomerEntitlements());
        	else
                model = configService.managePicks(uiContext, currentPicks, filter, modelName, -1, loc.getLanguage(), loc.getCountry(), 
                		currency, customerId, enterpriseCode, organizationCode, getConfigurationDate(), ignoreCustomerEntitlements());
        } catch (InvalidModelLocaleException e1) {
            throw new RuntimeException(e1);
        } catch (InvalidModelPathException e1) {
            throw new RuntimeException(e1);
		}

        YFCDocument domDoc = model.toYFCDocument();

    	ArrayList<ConfigLog> traceLog = null;
        ArrayList<IMessage> messages = null;

        try {
            // The parsed picks replace the parameter, so the cache stores the picks as the service
            // returned them. If parsing throws, the error is logged, the submitted picks and the
            // previous model and state stay, and trace and messages are stored as null.
            modelBean = modelBuilder.parseResponse(domDoc, getConfigurationDate());
            currentState = modelBuilder.getState();
            currentPicks = modelBuilder.getPicks();
            traceLog = modelBuilder.getLog();
            messages = modelBuilder.getMessages();
        }catch(ConfiguratorException ex)
        {
            log.error(ex.getMessage(),ex);
        }
        
        if(modelName != null && configCacheID != null && configCacheID.length() > 0) {
            IModelCache cache = ModelCacheFactory.get(configCacheID,modelName);
            // A missing cache entry is created and registered under configCacheID, so the first
            // managePicks call for a key starts its cache.
            if(cache==null)
            	cache = new ModelCache();
            
            cache.setModelBean(modelBean);
            cache.setModelName(modelName);
            cache.setPicks(currentPicks);
            cache.setState(currentState);
        	cache.setRuleTrace(traceLog);
        	cache.setMessages(messages);
        	// The raw service document is kept so that summary sections can be parsed from it
        	// later.
        	cache.setServiceDocument(model);

            ModelCacheFactory.put(cache,configCacheID);
        }
        
        return modelBean;
    }

    // Composes resulting JSON string, to be returned to the view
    protected String buildGetOptionClassesResponse(String tabName){
        // Builds the optionClasses array for the named tab, listing only option classes active at
        // the current time. Each entry has its id, name, shortened description, icon, visibility
        // as 1 or 0, and message flags.
        String returnString = "{\n";

        // Add the current tab name
        returnString += "\"tabName\": \"" + EncodeUtility.encodeJavaScript(tabName, false) + "\", \n";
        returnString += "\"optionClasses\":\n";
        returnString += "[\n";
        if(modelName != null) {
            ArrayList tabs = getModelTabs();
            IState state = getCachedState();
            final Date today = new Date();
            final long ms = today.getTime();
            
            for(int i=0;i<tabs.size();i++)
            {
                Tab aTab = (Tab)tabs.get(i);
                if(aTab.getName().equals(tabName))
                {
                    //write out the active controls for this tab
                    ArrayList members = (ArrayList)aTab.getControls();
                    if(members != null) {
                    	
                    	boolean firstClassWritten = false;
                        for(int j=0;j<members.size();j++)
                        {
                            IOptionClassBean anOptionClass = (IOptionClassBean)members.get(j);
                            if ( ((anOptionClass.getStartDate() <= 0) || (anOptionClass.getStartDate() <= ms)) &&
                            	((anOptionClass.getEndDate() <= 0) || (anOptionClass.getEndDate() >= ms)) ){
	                            	String imageName = anOptionClass.getIconGraphic();
	                            	boolean isVisible = anOptionClass.getIsViewable();
	
	                            	// A comma precedes every written entry after the first, and
	                            	// inactive controls write nothing. Example: X inactive with Y
	                            	// and Z active gives Y without a comma and Z with one.
	                            	if (j>0 && firstClassWritten==true) {
	                            		returnString += ",";
	                            	}
		                            	
		                            returnString += "{\n";
		                            returnString += "\"controlId\": \"" + anOptionClass.getId() + "\",\n";
		                            returnString += "\"className\": \"" + escapeJSONString(anOptionClass.getFullName()) + "\",\n";
		                            String ocDescription = null;
		                            // Descriptions are expanded against the cached state when one
		                            // exists; an expansion failure falls back to the plain
		                            // description.
		                            if (state != null) {
			                            try {
			                                ocDescription = anOptionClass.getExpandedDescription(state);
			                            } catch(ConfiguratorException ex) {
			                            	ocDescription = anOptionClass.getDescription();
			                            }
		                            } else {
		                            	ocDescription = anOptionClass.getDescription();
		                            }
		                            
		                            // The cut happens before escaping, so the 24-character limit
		                            // applies to the raw text.
		                            if (ocDescription.length() > 24) {
		                                   ocDescription = ocDescription.substring(0, 24);
		                                   // leaving the ... in the description here rather than in
		                                   //  the UI as the literal wrap is not known
		                                   ocDescription += "...";
		                            }
		                            
		                            // line breaks in the description are replaced by spaces
	                                String tmpValue = convertWhitespace(escapeJSONString(ocDescription));
	                                
		                            returnString += "\"classDesc\": \"" + tmpValue + "\",\n";
		                            returnString += "\"image\": \"" + imageName + "\",\n";
		                            returnString += "\"isVisible\": \"" + (isVisible ? 1 : 0 ) + "\",\n";
		                            // Each flag call scans the cached messages for this option
		                            // class's full name.
		                            returnString += "\"hasErrors\": \"" + hasErrorMessages(anOptionClass) + "\",\n";
		                            returnString += "\"hasWarnings\": \"" + hasWarningMessages(anOptionClass) + "\",\n";
		                            returnString += "\"hasSuggestions\": \"" + hasSuggestionMessages(anOptionClass) + "\"\n";
		                            returnString += "}\n";
		                            firstClassWritten = true;
                            }
	                            
                        }
                    }
                }
            }
        }
        
        returnString += "]\n";
        returnString += "}";

        return returnString;
    }
    
    // Convert whitespace for JSON output
    
    protected String convertWhitespace(String str){

    	// JSON strings cannot contain raw line breaks, so replace them with a space
    	String result = str.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
    	// CR LF pairs are replaced first so each pair becomes one space, then lone CR and LF
    	// characters are replaced; example: a, CR LF, b, LF, c becomes a b c.
    	return result;
    	
    }

    // Composes resulting JSON string, to be returned to the view
    protected String buildGetMessagesResponse() {
        // Builds a messages array from the cached messages. Each entry holds the type, the text,
        // the tab containing the named option class, the name and its description. No cached
        // messages give an empty array.
        String returnString = "{\n";
        
        returnString += "\"messages\":\n";
        returnString += "[\n";
        ArrayList<IMessage> messages = getCachedMessages();

        if (messages != null) {

	        for (int i=0; i<messages.size(); i++) {
	        	IMessage msg = messages.get(i);
	        	// Each message calls getModelTabs and getMessageOCDescription, which both consult
	        	// the cache and may overwrite modelBean.
	        	String tabName = getMessageTab(msg.getName());
	        	String ocDescription = getMessageOCDescription(msg.getName());
	
	            returnString += "{\n";
                returnString += "\"messageType\":\""+ escapeJSONString(msg.getType()) + "\",\n";
	            returnString += "\"messageText\":\""+ escapeJSONString(msg.getMessage()) + "\",\n";
	            returnString += "\"tabName\":\""+ EncodeUtility.encodeJavaScript(tabName, false) + "\",\n";
	            returnString += "\"optionClassName\":\""+ escapeJSONString(msg.getName()) + "\",\n";
	            returnString += "\"optionClassDescr\":\""+ convertWhitespace(escapeJSONString(ocDescription)) + "\"\n";
	
	            if(i<messages.size() -1) {
	                returnString += "},\n";
	            }  else {
	                returnString += "}\n";
	            }
	        }

        }
        
        returnString += "]\n";
        returnString += "}";

        // The full response is logged only when verbose logging is on.
        if (log.isVerboseEnabled()) {
        	log.verbose("getMessagesResponse=\n"+returnString);
        }
        return returnString;
    }
    
    /*
     * Get the name of the tab containing the option class with given path
     * 
     * @param ocPath A full path name of the option class
     * @return A name of the option class tab
     */
    public String getMessageTab(String ocPath) {
        // Returns the name of the first tab whose control names contain ocPath, or an empty string
        // when no tab does.
        ArrayList tabs = getModelTabs();
        
        if (tabs != null) {
	        for (int i=0; i<tabs.size();i++)
	        {
	        	Tab aTab = (Tab)tabs.get(i);
	        	//look for ocPath in the tab structure
	        	if (aTab.getControlNames().contains(ocPath)) {
	        		return aTab.getName();
	        	}
	        }
        }
        return "";
    }
    
    /*
     * Get the description of the option class with given path
     * 
     * @param ocPath A full path name of the option class
     * @return The description of the option class, or an empty string
     */
    public String getMessageOCDescription(String ocPath) {
        // Returns the expanded description of the item at ocPath, using the cached state. It falls
        // back to the plain description when there is no state or expansion fails, and returns an
        // empty string when no model is cached or the path resolves to nothing.
        String ocDescription = "";
        modelBean = getCachedModelBean();
        IState state = getCachedState();
        
        if(modelBean != null) {
            IItemBean item = null;

            try {
                item = modelBean.getObject(ocPath);
            }catch (ConfiguratorException ex) {
        	}

            if (item != null) {
        		
        		if (state != null) {
		            try {
		            	ocDescription = item.getExpandedDescription(state);
		            } catch(ConfiguratorException ex) {
		            	ocDescription = item.getDescription();
		            }
        		} else {
	            	ocDescription = item.getDescription();
        		}
            }
        }
        return ocDescription;
    }
    
    /**
     * Builds one display bean per cached message, with its tab and option class description, then
     * points controlURL at the messages window page.
     */
    public String showMessagesWindow() {
    	setupConfigContext();
    	
    	ArrayList<IMessage> messages = getCachedMessages();
        m_messages = new ArrayList<MessageDisplayBean>();
        if (messages != null) {
	        for(int i=0;i<messages.size();i++) {
	            IMessage message = messages.get(i);
	            MessageDisplayBean msg = new MessageDisplayBean();
	            msg.setMessage(message);
	            msg.setTabName(getMessageTab(message.getName()));
	            msg.setOcName(message.getName());
	            msg.setOcDescription(getMessageOCDescription(message.getName()));
	            m_messages.add(msg);
	        }
        }

    	controlURL = "/sic/configurator/MessagesWindow.jsp";
    	
    	return SUCCESS;
    }
    
    /**
     * Prepares the conflict resolution view for the item whose id is posted as resolveitem. It
     * selects the item if unselected, re-runs managePicks with itemPath as the resolve item, reads
     * the recommendation properties, and publishes them with controls, tabs, properties and total
     * price.
     */
    public String resolveConflict() {
        setupConfigContext();
        saveUserParameters();
        
        // Find the option class to display
        String itemPath = m_request.getParameter("itemPath");
        String resolveItem = m_request.getParameter("resolveitem");
        // resolveitem must be an integer; it is parsed before the try block, so a missing or
        // non-numeric value leaves this method as a NumberFormatException.
        Integer itemId = Integer.parseInt(resolveItem);
        IPricingSummary ps = null;
        SCUIContext uiContext = getUIContext();

        if (itemId != null) {
        	IItemBean item = null;
                
        	try {
            	ArrayList<Pick> currentPicks = getCachedPicks();
            	
                modelBean = getCachedModelBean();
                IState state = getCachedState();
        		
                // find the item to resolve
        		item = modelBean.getObject(itemId.intValue());
        		
        		// An unselected item is picked with quantity 1; the id of the parent's selected
        		// child is published as undoId, and the item's own id as removeId.
        		if (item.getQuantity() <= 0) {
	        		IOptionClassBean parent = (IOptionClassBean)modelBean.getParentObject(item.getId());
	        		IItemBean curItem = parent.getSelectedChild();
                    Integer undoId = null;
                    if (curItem != null) {
                         undoId = curItem.getId();
                         m_request.setAttribute("undoId",undoId.toString());
                    }
                    
                    currentPicks.add(Pick.add(item.getFullName(), 1,"")); 

                    m_request.setAttribute("removeId",itemId.toString());
        		}
        		
                // managePicks is called with the item path, and the model and state are then
                // re-read from the cache it just updated.
                modelBean = this.callManagePicks(currentPicks, itemPath);
                
                modelBean = getCachedModelBean();
                state = getCachedState();

                item = modelBean.getObject(itemId.intValue());

                // The item's _recommendationCount property says how many lists named
                // _recommendation[0], _recommendation[1] and so on are read, and each becomes one
                // entry of recommendations. Example: a count of 2 reads _recommendation[0] and
                // _recommendation[1].
                int recommendationCount = item.getProperties().getInt("_recommendationCount");
                IListType recommendationDomain = item.getProperties().getList("_recommendationDomain");
                List domainMembers = null;
                ArrayList recommendations = new ArrayList();
                if (recommendationDomain != null) {
                	domainMembers = recommendationDomain.getValues();
                }                
                
                // An item still unselected after the service call is shown with quantity 1 on the
                // in-memory bean only; this is not sent as a pick.
                if(item.getQuantity() == 0) {
                	item.setQuantity(1);
                }
                
                for (int i=0; i<recommendationCount; i++) {
                	IListType aRecommendation = item.getProperties().getList("_recommendation["+i+"]");
                	List recommendationMembers = aRecommendation.getValues();
                	recommendations.add(recommendationMembers);
                }
                
                // pass the attributes reqd by the JSP
                m_request.setAttribute("_recommendationDomain",domainMembers);
                m_request.setAttribute("_recommendations",recommendations);

                // The properties of the re-read state are converted for the view.
                ArrayList properties = this.buildPropertiesList(state.getProperties());
                m_request.setAttribute("properties",properties);
                
            }catch(NumberFormatException ex) {
                log.error(ex.getMessage(),ex);
            }catch(ConfiguratorException ex) {
                log.error(ex.getMessage(),ex);
            }
        }
        
        // Runs whether or not resolution succeeded, publishing controls, tabs and tab map, the
        // current option class, and a total price that defaults to zero.
        if(modelBean != null)
        {
            BuildControlList bcl = new BuildControlList(modelBean);
            try
            {
                bcl.doWalk();
            }catch(ConfiguratorException ex)
            {
                log.error(ex.getMessage(),ex);
            }

            ArrayList controls = bcl.getControlList();

            m_request.setAttribute("Model",modelName);
            m_request.setAttribute("modelBean",modelBean);
            m_request.setAttribute("controls",controls);
            m_request.setAttribute("ruleEngineState",currentState);
            
            BuildTabControls tabControls = new BuildTabControls(modelBean);
            try {
                tabControls.doWalk();
            } catch (ConfiguratorException e) { }
            
            ArrayList tabs = tabControls.getTabs();

            m_request.setAttribute("tabs",tabs);
            m_request.setAttribute("tabMap",tabControls.getTabMap());
            
            try {
                IOptionClassBean currentOC = (IOptionClassBean)modelBean.getObject(currentOptionClass);
                m_request.setAttribute("control",currentOC);
            }catch(ConfiguratorException ex) {}
            
            Double totalPrice = new Double(0);

            // Pricing uses the model just refreshed; failures are logged and leave the total at
            // zero.
            try {
            	ps = this.getPricingSummaryObject();
                if (ps != null && ps.getSubTotal() != null) {
                	Double subtotal = ps.getSubTotal();
                	totalPrice = new Double(subtotal.doubleValue());
                }
            } catch (Exception ex) {
        		log.error(ex.getMessage(), ex);
        	}

            m_request.setAttribute("totalPrice", totalPrice);

        }
        
        return SUCCESS;
    }

    /**
     * Applies the recommendation chosen by constraintSelection for the item posted as resolveitem
     * by adding picks, then redisplays through displayChildren. Nothing changes when either
     * parameter is missing, and a non-numeric id or a ConfiguratorException ends the work
     * silently, keeping the picks added so far.
     */
    public String performResolve() {
        setupConfigContext();
        modelBean = getCachedModelBean();
        IState state = getCachedState();

        ArrayList<Pick> currentPicks = getCachedPicks();
        
        // Get the current parameters
        String constraintSelectionString = m_request.getParameter("constraintSelection");
        String itemId = m_request.getParameter("resolveitem");

        if (itemId != null && constraintSelectionString!= null) {

        	IItemBean item = null;

            try 
            {
            	item = modelBean.getObject(Integer.parseInt(itemId));
                IListType recommendationDomain = item.getProperties().getList("_recommendationDomain");
                List domainMembers = recommendationDomain.getValues();
                
                IListType aRecommendation = item.getProperties().getList("_recommendation["+constraintSelectionString+"]");
                List recommendationValues = aRecommendation.getValues();
                           
                // Domain members outside the chosen recommendation are removed, and members inside
                // it with quantity 0 are added with quantity 1. Example: domain A, B, C with
                // recommendation B, D removes A and C, and adds B if unselected.
                for (int i=0; i<domainMembers.size(); i++) {
                	String curMember = (String)domainMembers.get(i);
                	IItemBean curItem = modelBean.getObject(curMember);
                	if (!isInList(curMember, recommendationValues) && curItem != null) {
                		 currentPicks.add(Pick.remove(curItem.getFullName()));
                	} else if (curItem != null && curItem.getQuantity()==0) {
	           			 currentPicks.add(Pick.add(curItem.getFullName(), 1,""));
                	}
                }	
                
               	// perform adds		            	
                for (int i=0; i<recommendationValues.size(); i++) {
                	// Recommended items outside the domain are added with quantity 1 when
                	// unselected, so D in the example above is added as well.
                	String newMember = (String)recommendationValues.get(i);
                	IItemBean curItem = modelBean.getObject(newMember);
                	if (!isInList(newMember, domainMembers) && curItem != null && curItem.getQuantity()==0) {
                           currentPicks.add(Pick.add(curItem.getFullName(), 1,""));
                    }
                }
                
            } catch(NumberFormatException ex) {
            } catch(ConfiguratorException ex) {               
            }
            
        }           

    return displayChildren();
    }
    
    /**
     * Reverses a resolution. It removes the item at m_itemPath when the resolveitem parameter is
     * positive, re-adds the item whose id is undoId when that is positive, then redisplays. Both
     * values are parsed as integers, and a parse failure is logged and skips the remaining steps.
     * Nothing changes when m_itemPath is null.
     */
    public String undoResolve() {
        
    	setupConfigContext();
        modelBean = getCachedModelBean();
        IState state = getCachedState();

        ArrayList<Pick> currentPicks = getCachedPicks();
        
        // Get the current parameters
        String undoId = m_request.getParameter("undoId");
        String removeId = m_request.getParameter("resolveitem");

        if (m_itemPath != null) {

            try 
            {
            	IItemBean item = null;
            	
            	if (Integer.parseInt(removeId)>0) {
	            	item = modelBean.getObject(m_itemPath);
                    currentPicks.add(Pick.remove(item.getFullName()));
            	}
            	
            	if (Integer.parseInt(undoId)>0) {
            	    item = modelBean.getObject(Integer.parseInt(undoId));
                    currentPicks.add(Pick.add(item.getFullName(), 1,""));
            	}
                
            } catch(NumberFormatException ex) {
                log.error(ex.getMessage(),ex);
            }catch(ConfiguratorException ex) {
                log.error(ex.getMessage(),ex);
            }
        }
        return displayChildren();
    }
    
    /**
     * Copies each presentation state entry into a RuleEngineStateEntry with the same path and a
     * RuleEngineProperty with the same name, value and type, keeping the order of props.
     */
    protected ArrayList buildPropertiesList(ArrayList props)
    {
        ArrayList ret = new ArrayList();

        for(int i=0;i<props.size();i++)
        {
            IPresStateEntry ipse = (IPresStateEntry)props.get(i);
            IProperty prop = ipse.getProperty();
            RuleEngineProperty rep = new RuleEngineProperty(prop.getName(),prop.getValue(),prop.getType());
            RuleEngineStateEntry res = new RuleEngineStateEntry(ipse.getPath(),rep);

            ret.add(res);
        }

        return ret;
    }
    
    /**
     * True when a cached message carries this option class's full name and has type error, and
     * messages with a null name are skipped. The warning and suggestion checks below differ only
     * in the exact type string.
     */
    protected boolean hasErrorMessages(IOptionClassBean oc) {
        ArrayList<IMessage> messages = getCachedMessages();
        if (messages != null) {
	        for(int i=0;i<messages.size();i++) {
	            IMessage msg = messages.get(i);
	            if (msg.getName()!=null && msg.getName().equals(oc.getFullName())) {
		            if (msg.getType().equals("error")) {
		            	return true;
		            }
	            }
	        }
        }
        
        return false;
    }
    
    protected boolean hasWarningMessages(IOptionClassBean oc) {
    	ArrayList<IMessage> messages = getCachedMessages();
    	
    	if (messages != null) {
	        for(int i=0; i<messages.size(); i++) {
	            IMessage msg = messages.get(i);
	            if ((msg.getName()!=null && msg.getName().equals(oc.getFullName()))) {
	            	if (msg.getType().equals("warning")) {
	            		return true;
		            } 
	            }
	        }
    	}
        
        return false;
    }
    
    protected boolean hasSuggestionMessages(IOptionClassBean oc) {
        ArrayList<IMessage> messages = getCachedMessages();
        
        if (messages != null) {
	        for(int i=0; i<messages.size(); i++) {
	            IMessage msg = messages.get(i);
	            if (msg.getName()!=null && msg.getName().equals(oc.getFullName())) {
		            if (msg.getType().equals("suggestion")) {
		            	return true;
		            } 
	            }
	        }
        }
        
        return false;    	
    }
    
    public void setCmd(String cmd){
    	m_cmd = cmd;
    }

	public void setMessageFlag(String flag) {
		m_messageFlag = flag;
	}
	
	public void setItemPath(String path) {
		m_itemPath = path;
	}
	
	public void setItemQty(String qty) {
		m_itemQty = qty;
	}
	
	public void setItemValue(String value) {
		m_itemValue = value;
	}
	
	public void setMultiSelect(String multi) {
		m_multiSelect = multi;
	}
	
	public void setRemovePick(String remove) {
		m_removePick = remove;
	}
	
	public void set_dc(String dc) {
		m_dc = dc;
	}
	
	public String getReturnURL() {
		return m_returnURL;
	}
	    
    public void setReturnURL(String url) {
    	m_returnURL = url;
    }
    
    public String getCancelURL() {
    	return m_cancelURL;
	}
	    
    public void setCancelURL(String url) {
    	m_cancelURL = url;
    }
    
    public ArrayList<MessageDisplayBean> getDisplayMessages() {
    	return m_messages;
    }
    
    public String getConfigurationID() {
    	return m_configurationID;
	}
    
    public void setConfigurationID(String id) {
    	m_configurationID = id;
	}
    
    public String getUsage() {
    	return m_configUsage;
    }
    
    public void setUsage(String usage) {
    	m_configUsage = usage;
    }
    
    //////////////////////////////////////////////////////////
    // Additional parameters to display a header and footer on the page
	//////////////////////////////////////////////////////////
    public String getDisplayHeader() {
    	// Reading the property also publishes the header as the displayHeader request attribute.
    	m_request.setAttribute("displayHeader", m_displayHeader);
    	return m_displayHeader;
    }
    
    /**
     * Splits at the last slash: store/header gives namespace store and action header, and header
     * gives action header only. For /header, with the slash at index 0, the action is /header and
     * the namespace is left unchanged.
     */
    public void setDisplayHeader(String header) {
    	m_displayHeader = header;
    	int nIndex = m_displayHeader.lastIndexOf("/");
        if ( nIndex > 0 ) {
            setHeaderNamespace(m_displayHeader.substring(0, nIndex));
            setHeaderAction(m_displayHeader.substring(nIndex + 1));
        } else {
        	setHeaderAction(m_displayHeader);
        }
    }

    public String getDisplayFooter() {
    	m_request.setAttribute("displayFooter", m_displayFooter);
    	return m_displayFooter;
    }
    
    /**
     * Splits the footer the same way setDisplayHeader splits the header.
     */
    public void setDisplayFooter(String footer) {
    	m_displayFooter = footer;
    	int nIndex = m_displayFooter.lastIndexOf("/");
        if ( nIndex > 0 ) {
            setFooterNamespace(m_displayFooter.substring(0, nIndex));
            setFooterAction(m_displayFooter.substring(nIndex + 1));
        } else {
        	setFooterAction(m_displayFooter);
        }
    }
    
    /**
     * Holds the name of an action to invoke for the header.
     */
    public String getHeaderAction() {
        return m_headerAction;
    }
    
    public void setHeaderAction(String actionName) {
    	m_headerAction = actionName;
    }
    
    /**
     * Holds the namespace of an action to invoke for the header.
     */
    public String getHeaderNamespace() {
        return m_headerNamespace;
    }
    
    public void setHeaderNamespace(String nameSpace) {
    	m_headerNamespace = nameSpace;
    }

    /**
     * Holds the name of an action to invoke for the footer.
     */
    public String getFooterAction() {
        return m_footerAction;
    }
    
    public void setFooterAction(String actionName) {
    	m_footerAction = actionName;
    }
    
    /**
     * Holds the namespace of an action to invoke for the footer.
     */
    public String getFooterNamespace() {
        return m_footerNamespace;
    }
    
    public void setFooterNamespace(String nameSpace) {
    	m_footerNamespace = nameSpace;
    }
    
    /////////////////////////////////////////
    
    public String getDEBUG() {
    	return m_debugParam;
    }
    
    public void setDEBUG(String debug) {
    	m_debugParam = debug;
    }
    
    public String getSuppressButtons() {
    	return m_suppressButtons;
    }
    
    public void setSuppressButtons(String suppress) {
    	m_suppressButtons = suppress;
    }
    
    public String getModelReadOnly() {
    	return m_modelReadOnly;
    }
    
    public void setModelReadOnly(String readOnly) {
    	m_modelReadOnly = readOnly;
    }
    
    public String getFiringPhase() {
    	return m_firingPhase;
    }
    
    public void setFiringPhase(String phase) {
    	m_firingPhase = phase;
    }
    
    public String getCallerId() {
    	return m_callerId;
    }
    
    public void setCallerId(String id) {
    	m_callerId = id;
    }
    
    public String getProductID() {
    	return m_productID;
    }
    
    public void setProductID(String id) {
    	m_productID = id;
    }
    
    public String getCurtime() {
    	return m_curtime;
    }
    
    public void setCurtime(String time) {
    	m_curtime = time;
    }
    
    public String getUpgrade() {
    	return m_upgrade;
    }
    
    public void setUpgrade(String upgrade) {
    	m_upgrade = upgrade;
    }
    
    public String getDoneButton() {
    	return m_doneButton;
    }
    
    public void setDoneButton(String buttonText) {
    	m_doneButton = buttonText;
    }
    
    protected String escapeJSONString(String str)
    {
        // A null input gives an empty string.
        String escapedStr = "";
    	
        if (str != null) {
	    	// Backslashes are doubled before quotes are escaped, so the backslash added before a
	    	// quote is not doubled again; example: a\b"c becomes a\\b\"c. Line breaks are left
	    	// alone here, and callers that need them removed pass the result through
	    	// convertWhitespace.
	    	escapedStr = str.replaceAll("\\\\", "\\\\\\\\");
	    	escapedStr = escapedStr.replaceAll("\\\"", "\\\\\"");
        }
        
        return escapedStr;
    }
}
