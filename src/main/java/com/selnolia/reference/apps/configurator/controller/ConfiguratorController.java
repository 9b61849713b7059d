package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.appUtils.util.PriceFormat;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IAssociatedProductStruct;
import com.selnolia.api.apps.configurator.IBuildBomMessage;
import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IControlHandler;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IModelCache;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.apps.configurator.IPricingSummary;
import com.selnolia.api.apps.configurator.IXmlPickMapper;
import com.selnolia.api.apps.configurator.ModelCacheFactory;
import com.selnolia.api.apps.configurator.RequestMapper;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.RuleEngineProperty;
import com.selnolia.api.appservices.rulesEngine.RuleEngineStateEntry;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.EncodeUtility;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.AssociatedProductStruct;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.selnolia.apps.configurator.PricingSummary;
import com.selnolia.apps.configurator.main.BuildBomMessage;
import com.selnolia.apps.configurator.main.BuildControlList;
import com.selnolia.apps.configurator.main.BuildTabControls;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.main.Configurator;
import com.selnolia.apps.configurator.main.Tab;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.selnolia.appservices.rulesEngine.ListType;
import com.ibm.sterling.configurator.modelregression.ModelRegressionHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCDate;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

/**
 * Title : ConfiguratorController
 *
 * Description: Controller for product configurator
 */
public class ConfiguratorController extends BaseConfigAction
{
    private static final YFCLogCategory log = YFCLogCategory.instance( ConfiguratorController.class );

    /**
     * Action Exception - Thrown by the actions in the configurator when a
     * configurator model cannot be found.
     */
    public class ConfigModelNotFoundException extends ICCException
    {
        /**
         * The cause is null for a missing model name and for a model that does not exist.
         */
        public ConfigModelNotFoundException(String message, Exception e)
        {
            super(message, e);
        }
    }

    /**
     * Module to extract the picks from the model, in a form suitable for
     * submitting to the configuration server.
     */
    protected class GatherSummaryPicks extends WalkModel
    {
        /**
         * Stays null until getPicks creates the list. The walk must therefore be started through
         * getPicks, or onItemEntry has nowhere to add.
         */
        protected ArrayList<Pick> m_picks = null;
        protected IModelBean m_model = null;

        /**
         * Constructor.
         *
         * @param model
         *            The (configured) model from which to extract pick data.
         */
        public GatherSummaryPicks( IModelBean model )
        {
            super( model );
            m_model = model;
        }

        /**
         * Override of onItemEntry Method add any selected item to m_picks. No
         * nested declarations here, and we don't do anything if the quantity is
         * 0.
         */
        public int onItemEntry( IItemBean item )
        {
            // Items with quantity 0 or less add no pick.
            if( item.getQuantity() > 0 ) {
                item.getFullName();

                // if the pick is an option, include its uev selection
                String value = null;
                // Only option items carry a user-entered value. Other picks get null.
                if( item instanceof IOptionItemBean ) {
                    try {
                        IOptionItemBean ib = ( IOptionItemBean ) item;
                        m_model.getParentObject( ib.getId() );

                        value = ( ib == null ) ? null : ib.getUEVSelection();
                    }
                    catch( ConfiguratorException ex ) {
                        log.error( "couldn't retrieve parent", ex );
                    }
                }
                m_picks.add( Pick.add( item.getFullName(), item.getQuantity(), value ) );
            }
            return 0;
        }

        /**
         * Execute the walk and retrieve the pick data.
         */
        public ArrayList<Pick> getPicks()
        {
            // A new list is created on each call, so repeated calls walk again. If the walk
            // throws, the picks gathered before the failure are returned.
            m_picks = new ArrayList<Pick>();
            try {
                doWalk();
            }
            catch( ConfiguratorException ex ) {
                log.error( "Caught exception getting picks", ex );
            }
            return m_picks;
        }
    }

    // / Description: ConfiguratorController - constants
    // / - configuration modes
    public static int CONFIG_USAGE = 0;
    public static int SUMMARY_USAGE = 1;
    public static int ADD_TO_CART_USAGE = 2;
    public static int SAVE_USAGE = 3;
    public static int SUBCONFIG_USAGE = 4;
    public static int RETURN_USAGE = 5;
    public static int RETURN_TRANSIENT = 6;
    public static int DEBUG_USAGE = 7;
    /**
     * The usage codes are matched against the integer in the usage request parameter.
     * handleResolve acts only on CONFLICT_RESOLUTION, PERFORM_RESOLUTION and CONFIG_USAGE, and
     * execute checks DEBUG_USAGE.
     */
    public static int CONFLICT_RESOLUTION = 8;
    public static int PERFORM_RESOLUTION = 9;
    public static int SET_DEFAULT_USAGE = 10;
    public static int SAVE_DEFAULT_USAGE = 11;
    public static int PERFORM_UPGRADE = 12;
    public static int REVIEWANDBUY_USAGE = 13;

    // This is used to set the DEFAULT_DATE variable from the parameters
    public static final String DEFAULT_DATE = "defaultDate";

    // This is used to set the DEFAULT_PARTNER variable from the parameters
    public static final String DEFAULT_PARTNER = "defaultPartner";
    // This is used to set the CONFIG_PARTNER_KEY variable from the parameters
    public static final String CONFIG_PARTNER_KEY = "configTestPartnerKey";
    // This is used to set the MODEL_READ_ONLY variable from the parameters
    public static final String MODEL_READ_ONLY = "ModelReadOnly";

    /*
     * A comma-separated list of group names that the aux code selection page
     * should not include.
     */
    public static final String AUX_GROUP_CODES_TO_SUPPRESS = "auxGroupCodesToSuppress";

    public static final String PROD_OUT_PARAM_CURRENT_PROD = "product";

    // / Description: ConfiguratorController - internal routines

    protected static final String TABBED_TEMPLATE = "configuratorTabbed.jsp";

    /**
     * Name of the request attribute in which saveParameter collects parameter names.
     */
    protected static final String REMEMBER_PARAM_ATTRIB_NAME = "rememberParams";

    /**
     * SimpleDateFormat keeps mutable state, so this formatter belongs to one controller instance
     * and must not be shared between threads.
     */
    private SimpleDateFormat jsonDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

    private String jsonString;
    private String message;

    public String getJsonString()
    {
        return jsonString;
    }

    public void setJsonString( String jsonString )
    {
        this.jsonString = jsonString;
    }

    /**
     * Escapes a value for use inside a double-quoted string. Backslashes are doubled first and
     * quotes are escaped second. In the other order, the backslash added before each quote would
     * be doubled as well. A null input gives an empty string, never null. Example: a"b\c becomes
     * a\"b\\c. Line breaks are left alone, so callers that need one-line text pass the result
     * through convertWhitespace.
     */
    protected String escapeJSONString( String str )
    {
        String escapedStr = "";
        if( str != null ) {
            // In replaceAll the pattern "\\\\" matches one backslash, and the replacement
            // "\\\\\\\\" writes two literal backslashes. Replacement strings give backslash a
            // meaning of its own, so both sides need the doubled form.
            escapedStr = str.replaceAll( "\\\\", "\\\\\\\\" );
            escapedStr = escapedStr.replaceAll( "\\\"", "\\\\\"" );
        }

        return( escapedStr );
    }

    /**
     * Turns each CRLF pair into one space, then any lone CR or LF into one space. The pair is
     * handled first so it yields one space, not two. Example: "a\r\nb" becomes "a b". A null input
     * throws, so callers must pass the output of escapeJSONString, which is never null.
     */
    protected String convertWhitespace( String str )
    {
        String result = str.replace( "\r\n", " " ).replace( '\r', ' ' ).replace( '\n', ' ' );
        return( result );
    }

    public String getPricingSummaryJSON( IConfigurator configurator, ArrayList<ILineItem> lineItems, Map<Long, IAssociatedProductStruct> adjustedPrices )
    {
        IPricingSummary ps = null;
        try {
            // Any pricing failure leaves ps null. The output then carries the literal "0" for
            // every amount instead of formatted prices.
            ps = getPricingSummaryObject( lineItems, adjustedPrices );
        }
        catch( Exception ex ) {
            log.error( ex.getMessage(), ex );
        }

        // Amounts are formatted in the session currency. The title comes from the model
        // description, so modelBean must be set.
        String currency = ( String ) getUIContext().getSession().getAttribute( "YIC_CURRENCY" );
        PriceFormat pf = new PriceFormat( currency );
        String returnString = "{";
        if( ps != null ) {
            returnString += "\"summaryTitle\": \"" + escapeJSONString( modelBean.getDescription() ) + "\",";
            returnString += "\"startingPrice\": \"" + pf.format( ps.getStartPrice().doubleValue() ) + "\",";
            returnString += "\"startingPriceLabel\": \"" + escapeJSONString( getText( "cmgt_configurator/summary_12" ) ) + "\",";
            returnString += "\"discounts\": \"" + pf.format( ps.getDiscount().doubleValue() ) + "\",";
            returnString += "\"discountsLabel\": \"" + escapeJSONString( getText( "cmgt_configurator/summary_13" ) ) + "\",";
            returnString += "\"summarySubtotal\": \"" + pf.format( ps.getSubTotal().doubleValue() ) + "\",";
            returnString += "\"summarySubtotalLabel\": \"" + escapeJSONString( getText( "cmgt_configurator/summary_14" ) ) + "\"";
        }
        else {
            returnString += "\"summaryTitle\": \"" + escapeJSONString( modelBean.getDescription() ) + "\",";
            returnString += "\"startingPrice\": \"0\",";
            returnString += "\"startingPriceLabel\": \"" + escapeJSONString( getText( "cmgt_configurator/summary_12" ) ) + "\",";
            returnString += "\"discounts\": \"0\",";
            returnString += "\"discountsLabel\": \"" + escapeJSONString( getText( "cmgt_configurator/summary_13" ) ) + "\",";
            returnString += "\"summarySubtotal\": \"0\",";
            returnString += "\"summarySubtotalLabel\": \"" + escapeJSONString( getText( "cmgt_configurator/summary_14" ) ) + "\"";
        }
        returnString += "}";
        return( returnString );
    }

    /**
     * Returns null unless a model name and a non-empty cache id are both set and the cache holds
     * an entry for that pair.
     */
    protected IModelBean getCachedModelBean()
    {
        IModelBean cachedModel = null;
        if( ( modelName != null ) && ( configCacheId != null ) && ( configCacheId.length() > 0 ) ) {
            IModelCache cache = ModelCacheFactory.get( configCacheId, modelName );
            if( cache != null ) {
                cachedModel = cache.getModelBean();
            }
        }
        return cachedModel;

    }

    protected IPricingSummary getPricingSummaryObject( ArrayList<ILineItem> lineItems, Map<Long, IAssociatedProductStruct> adjustedPrices )
    {

        IPricingSummary ps = null;
        double startingPrice = 0;
        SCUIContext uiContext = getUIContext();
        try {
            if( lineItems == null ) {
                // When no line items are given, they come from a fresh BOM walk over the current
                // model and state.
                BuildBomMessage buildBom = new BuildBomMessage( modelBean, modelName, state, getConfigurationDate() );
                buildBom.doWalk();

                ILineItemContainer lineItemContainer = buildBom.getLineItems();
                lineItems = lineItemContainer.getAllLineItems();
            }
        }
        catch( Exception ex ) {
            log.error( ex.getMessage(), ex );
        }

        // Get the pricing type from the configurator properties and get the startingPrice
        ArrayList<IAssociatedProductStruct> associatedProds = null;
        // The configurator property pricingType picks the mode, with STATIC_PRICING as the
        // default. A value other than the three handled here leaves ps null. getPricingSummaryJSON
        // then writes "0" for every amount.
        String typeString = ConfigUtils.getProperty( "pricingType", "STATIC_PRICING" );
        if( typeString.equals( "STATIC_PRICING" ) ) {
            // STATIC_PRICING sums price times quantity over visible line items only. Discount is 0
            // and subtotal equals start price. Example: visible items at 10.00 x2 and 5.00 x1 give
            // 25.00, 0 and 25.00.
            for( int i = 0; i < lineItems.size(); i++ ) {
                ILineItem item = lineItems.get( i );
                if( item.getIsVisible() ) {
                    int qty = item.getQuantity();
                    startingPrice += item.getPrice().doubleValue() * qty;
                }

            }
            ps = new PricingSummary( new Double( startingPrice ), new Double( 0 ), new Double( startingPrice ) );
        }
        else if( typeString.equals( "DYNAMIC_PRICING" ) ) {

            try {
                // A null summary is passed, so items with no SKU or a locked price are left out of
                // the total in DYNAMIC_PRICING.
                associatedProds = getAssociatedProducts( lineItems, null );
                IConfigServiceHelper configServHelper = new ConfigXAPIServiceHelper();
                ps = configServHelper.getItemPrices( uiContext, associatedProds, getConfigurationDate() );
            }
            catch( Exception ex ) {
                log.error( ex.getMessage(), ex );
            }

        }
        else if( typeString.equals( "OVERRIDE_PRICING" ) ) {
            // pstemp collects the items that getAssociatedProducts keeps away from the service:
            // those with no SKU, or with a locked price. Their total is added to the service's
            // start price and subtotal. Example: service start 100, subtotal 90, local 15 gives
            // start 115 and subtotal 105.
            IPricingSummary pstemp = new PricingSummary( new Double( 0 ), new Double( 0 ), new Double( 0 ) );
            try {
                associatedProds = getAssociatedProducts( lineItems, pstemp );
                IConfigServiceHelper configServHelper = new ConfigXAPIServiceHelper();
                ps = configServHelper.getItemPricesForSKU( uiContext, associatedProds, getConfigurationDate() );
            }
            catch( Exception ex ) {
                log.error( ex.getMessage(), ex );
            }
            // If the service call threw or returned null, only the locally summed part is
            // returned. In that case getAssociatedProducts has already set its subtotal whenever
            // no item went to the service.
            if( ps == null ) {
                ps = pstemp;
            }
            else {
                ps.setStartPrice( ps.getStartPrice() + pstemp.getStartPrice() );
                ps.setSubTotal( ps.getSubTotal() + pstemp.getStartPrice() );
            }
        }

        // Only the two service-priced modes set associatedProds, so adjustedPrices stays untouched
        // under STATIC_PRICING. Later entries with the same id replace earlier ones.
        if( ( associatedProds != null ) && ( associatedProds.size() > 0 ) ) {
            Iterator<IAssociatedProductStruct> iter = associatedProds.iterator();
            if( ( adjustedPrices != null ) && ( iter != null ) ) {
                IAssociatedProductStruct prod;
                while( iter.hasNext() ) {
                    prod = iter.next();

                    adjustedPrices.put( new Long( prod.getId() ), prod );
                }
            }
        }

        return ( ps );

    }

    /**
     * Splits line items into two groups. Those with a non-empty SKU and an unlocked price become
     * service requests. The rest, when ps is given, add price times quantity to its start price.
     * If no item qualifies for the service, the subtotal is set equal to the start price, so the
     * summary is complete without any service result.
     */
    protected ArrayList<IAssociatedProductStruct> getAssociatedProducts( ArrayList<ILineItem> picks, IPricingSummary ps )
    {
        ILineItem item;
        ArrayList<IAssociatedProductStruct> associatedProds = new ArrayList<IAssociatedProductStruct>();
        Iterator<ILineItem> iter = picks.iterator();

        while( iter.hasNext() ) {
            item = iter.next();
            String sku = item.getSku();
            if( sku != null && sku.length() > 0 && !item.getIsPriceLocked() ) {
                IAssociatedProductStruct asprodStr = new AssociatedProductStruct( sku, Integer.valueOf( item.getQuantity() ),
                                 item.getUOM(), Double.valueOf( item.getPrice().doubleValue() ), Integer.valueOf( item.getItemKey().intValue() ) );
                associatedProds.add( asprodStr );
            }
            else {
                if( ps != null ) {
                    ps.setStartPrice( ps.getStartPrice() + item.getPrice().doubleValue() * item.getQuantity() );
                }
            }
        }
        if( ( ps != null ) && ( associatedProds.size() == 0 ) ) {

            ps.setSubTotal( ps.getStartPrice() );
        }

        return associatedProds;

    }

    /**
     * Returns null when no configurator is given or a ConfiguratorException occurs. When lineItems
     * is null, a fresh BOM walk over the current model and state supplies them. adjustedPrices may
     * be null, and prices then come from the line items.
     */
    public String getConfigSummaryJSON( IConfigurator configurator, ArrayList<ILineItem> lineItems, Map<Long, IAssociatedProductStruct> adjustedPrices )
    {
        String returnString = null;
        if( configurator != null ) {
            try {
                if( lineItems == null ) {

                    IBuildBomMessage buildBom = ( IBuildBomMessage ) OMWrapper.getObject( IBuildBomMessage.class, modelBean, modelName, state,
                                    getConfigurationDate() );
                    buildBom.doWalk();

                    ILineItemContainer lineItemContainer = buildBom.getLineItems();
                    lineItems = lineItemContainer.getAllLineItems();
                }
                BuildTabControls tabControls = new BuildTabControls( modelBean );
                try {
                    tabControls.doWalk();
                }
                catch( ConfiguratorException ex1 ) {
                    // there are no tabs
                }
                ArrayList<Tab> tabs = tabControls.getTabs();

                // The outer keys are written in single quotes and the item keys in double quotes,
                // so whatever reads this text must accept both forms.
                returnString = "{";
                returnString += "'summarySections':";
                returnString += "[";

                boolean tfirst = true;
                for( Tab tab : tabs ) {
                    String tabName = tab.getName();

                    boolean tabDetailAdded = false;

                    boolean hideThisTab = false;
                    // hideTabsName comes from the model property "UI: HIDE TABS" split on ';' in
                    // initializeConfiguration. Names are compared exactly, with case and spaces
                    // kept. Example: "A; B" hides "A" and " B", but not "B".
                    if( hideTabsName != null && hideTabsName.length > 0 ) {
                        for( int x = 0; x < hideTabsName.length; x++ ) {
                            if( tabName.equals( hideTabsName[x] ) ) {
                                hideThisTab = true;
                                break;
                            }
                        }
                    }

                    String temp = "";
                    if( !tfirst ) {
                        temp += ",";
                    }
                    else {
                        tfirst = false;
                    }

                    temp += "{";
                    temp += "'sectionName': '" + tabName.replaceAll( "\"", "\\\\\"" ) + "',";
                    temp += "'sectionNameDisplay': '" + tabName.replaceAll( "\"", "\\\\\"" ) + "',";
                    temp += "'sectionDetails': ";

                    temp += "[";

                    // A tab not listed in hideTabsName is always written, even with no matching
                    // items. A hidden tab is written only once its first visible matching item is
                    // found, at the check below. A hidden tab with no such item produces no
                    // section at all.
                    if( !hideThisTab ) {
                        returnString += temp;
                        tabDetailAdded = true;
                    }

                    boolean cfirst = true;

                    List<String> controls = tab.getControlNames();
                    for( String control : controls ) {
                        // Every visible line item is tried against every control of every tab. An
                        // item whose control is listed in two tabs therefore appears in both
                        // sections.
                        for( ILineItem anItem : lineItems ) {
                            if( !anItem.getIsVisible() ) {
                                continue;
                            }
                            String fullName = anItem.getFullName();
                            String comp = control;
                            String itemCntrl = fullName;

                            // An item belongs to a control when its full name, minus the last
                            // dotted segment, equals the control name. Example: "Engine.V8"
                            // matches control "Engine", and "a.b.c" matches "a.b". A name with no
                            // dot, or with its only dot at index 0, is compared whole.
                            if( itemCntrl.indexOf( '.' ) > 0 ) {
                                itemCntrl = itemCntrl.substring( 0, itemCntrl.lastIndexOf( '.' ) );
                            }

                            if( itemCntrl.equals( comp ) ) {
                                if( !tabDetailAdded ) {
                                    if( hideThisTab ) {
                                        returnString += temp;
                                        tabDetailAdded = true;
                                    }
                                }
                                String value = anItem.getValue();
                                if( value == null ) {
                                    value = "";
                                }
                                // get the price
                                String currency = ( String ) getUIContext().getSession().getAttribute( "YIC_CURRENCY" );
                                PriceFormat pf = new PriceFormat( currency );
                                if( !cfirst ) {
                                    returnString += ",";
                                }
                                else {
                                    cfirst = false;
                                }

                                double price = anItem.getPrice().doubleValue();
                                if( ( adjustedPrices != null ) && ( adjustedPrices.get( anItem.getItemKey() ) != null ) ) {

                                    price = adjustedPrices.get( anItem.getItemKey() ).getModelPrice();

                                }

                                returnString += "{";
                                returnString += "\"itemId\": \"" + anItem.getName().replaceAll( "\"", "\\\\\"" ) + "\",";
                                returnString += "\"itemDescription\": \"" + convertWhitespace( escapeJSONString( anItem.getDescription() ) ) + "\",";
                                // The value is HTML-encoded first and then escaped for the string
                                // literal, so the escape works on the final text.
                                returnString += "\"itemValue\": \"" + escapeJSONString( EncodeUtility.encodeHTML( value, false ) ) + "\",";
                                String priceString = pf.format( price );
                                int quantity = anItem.getQuantity();
                                // For quantities above 1, a localized pattern from the package
                                // bundle combines {0} the quantity and {1} the formatted price.
                                // The price stays per unit: quantity 3 at 10.00 passes "3" and the
                                // formatted 10.00, not 30.00. Quantities of 0 or 1 show the price
                                // alone. MessageFormat treats single quotes in the pattern as
                                // quoting, so the bundle text must allow for that.
                                if( quantity > 1 ) {
                                    // Depending on locale, the quantity/price format derived from property string needs to be modified
                                    // to reflect language-specific requirements.
                                    ConfiguratorContext configContext = ( ConfiguratorContext ) ContextHolder.get();

                                    Locale locale = configContext.getCurrentLocale();

                                    ResourceBundle rb = ResourceBundle.getBundle( "com.selnolia.reference.apps.configurator.package",
                                                    locale );
                                    Object[] params = { String.valueOf( quantity ), priceString };
                                    String formatString = rb.getString( "stepwiseSummaryRailQuantityAndPriceFormat" );
                                    MessageFormat mf = new MessageFormat( formatString );
                                    String quantityAndPriceString = mf.format( params );

                                    returnString += "\"itemPrice\": \"" + escapeJSONString( quantityAndPriceString ) + "\",";

                                }
                                else {
                                    returnString += "\"itemPrice\": \"" + escapeJSONString( priceString ) + "\",";
                                }

                                // Always written as 0.
                                int nCurrentItem = 0;
                                returnString += "\"currentItem\": \"" + nCurrentItem + "\"";
                                returnString += "}";
                            }
                        }
                    }

                    if( tabDetailAdded ) {
                        returnString += "]";
                        returnString += "}";
                    }
                }

                returnString += "]";
                returnString += "}";

            }
            catch( ConfiguratorException ex ) {
                log.error( ex.getMessage(), ex );
            }
        }

        return( returnString );
    }

    /**
     * Missing models give compileError without logging, while other configurator errors are
     * logged. jsonString can still be null on success if the summary could not be built.
     */
    public String getConfigSummary()
    {
        IConfigurator configurator = null;
        // Make sure we get enough information from the request to build the
        // configuration. And also validate it.
        try {
            configurator = initializeConfiguration();
            jsonString = getConfigSummaryJSON( configurator, null, null );
        }
        catch( ConfigModelNotFoundException ex ) {
            return "compileError";
        }
        catch( ConfiguratorException ex ) {
            log.error( ex.getMessage(), ex );

            return "compileError";
        }
        return "success";
    }

    public String getPricingSummary()
    {
        IConfigurator configurator = null;
        // Make sure we get enough information from the request to build the
        // configuration. And also validate it.
        try {
            configurator = initializeConfiguration();

            jsonString = getPricingSummaryJSON( configurator, null, null );
        }
        catch( ConfigModelNotFoundException ex ) {
            return "compileError";
        }
        catch( ConfiguratorException ex ) {
            log.error( ex.getMessage(), ex );

            return "compileError";
        }
        return "success";
    }

    /**
     * Print the request parameters. Debugging routine
     */
    protected void printRequest()
    {
        int i = 0;

        log.debug( " BEGIN-Parameter dump" );
        // One line per parameter, with several values shown in brackets. Example:
        // "color=[red,blue]" for two values and "size=4" for one.
        for( Enumeration parameterNames = m_request.getParameterNames(); parameterNames.hasMoreElements(); ) {
            StringBuffer buf = new StringBuffer();
            String nextElem = ( String ) parameterNames.nextElement();

            String values[] = m_request.getParameterValues( nextElem );
            int valCount = values.length;
            buf.append( nextElem ).append( "=" );

            if( valCount > 1 ) {
                buf.append( "[" );
            }

            for( int j = 0; j < valCount; j++ ) {
                if( j > 0 ) {
                    buf.append( "," );
                }
                buf.append( values[j] );
            }

            if( valCount > 1 ) {
                buf.append( "]" );
            }

            log.debug( "     " + buf.toString() );
        }
        log.debug( " END-Parameter dump" );

    }

    /**
     * Save a named parameter value so that it can be retrieved from a remember
     * parms page. If the parameter is not set, or is 0-length, nothing is
     * saved.
     * 
     * @param name
     *            Name of the parameter to be saved
     */
    protected void saveParameter( String name )
    {
        // Records only the parameter name, not its value, in a list kept as a request attribute.
        // Calling this twice with the same name lists it twice.
        String parm = m_request.getParameter( name );
        if( ( parm != null ) && ( parm.length() > 0 ) ) {
            ArrayList<String> saveList = ( ArrayList ) m_request.getAttribute( REMEMBER_PARAM_ATTRIB_NAME );
            if( saveList == null ) {
                saveList = new ArrayList<String>();
            }
            saveList.add( name );
            m_request.setAttribute( REMEMBER_PARAM_ATTRIB_NAME, saveList );
        }
    }

    /**
     * Utility to get a model bean by name from the configurator.
     * 
     * @param catalogOrgCode
     *            The catalog organization Code
     * @param configurator
     *            A configurator object.
     * @param aModelName
     *            A model name.
     * @return IModelBean - the model bean with the given name.
     */
    protected IModelBean getModelBean( String catalogOrgCode, IConfigurator configurator, String aModelName ) throws ConfigModelNotFoundException
    {
        // All three failures surface as ConfigModelNotFoundException: a missing name, a lookup
        // error and an unknown model. Callers turn this into compileError, and
        // initializeConfiguration sets CompileStatus to false.
        IModelBean mBean = null;
        if( aModelName == null ) {
            throw new ConfigModelNotFoundException( "Required parameter 'Model' not found", null );
        }

        try {
            mBean = configurator.getModel( catalogOrgCode, aModelName );
        }
        catch( ConfiguratorException e ) {
            log.warn( " Controller - Failed in getting model" + aModelName );
            throw new ConfigModelNotFoundException( "couldn't find model" + aModelName, e );
        }

        if( mBean == null ) {
            throw new ConfigModelNotFoundException( "Invalid model: " + aModelName, null );
        }
        return mBean;
    }

    /**
     * Build the parent state
     */
    protected IState buildParentState( int depth ) throws ICCException
    {
        // Reads parameters of the form proppool.<type>:<path>.<name>. Example:
        // "proppool.integer:_model.Size=4" adds Integer Size 4 at path _model. Only the first
        // value is used. The part after the colon must contain a dot for the path and name to
        // split. Numeric values that do not parse throw, and unknown types are ignored.
        Enumeration parms = m_request.getParameterNames();
        IState ret = ( IState ) OMWrapper.getObjectByName( "com.selnolia.api.appservices.rulesEngine.IState" );

        while( parms != null && parms.hasMoreElements() ) {
            String parmName = ( String ) parms.nextElement();
            String[] values = m_request.getParameterValues( parmName );

            int idx = parmName.indexOf( ':' );
            if( idx > 0 && parmName.startsWith( "proppool." ) ) {
                String fullPropName = parmName.substring( idx + 1 );
                int lastDot = fullPropName.lastIndexOf( '.' );

                String path = fullPropName.substring( 0, lastDot );
                String propName = fullPropName.substring( lastDot + 1 );

                IProperty prop = null;

                // CONFIG and UI properties are not recreated.
                if( propName.startsWith( "CONFIG: " ) || propName.startsWith( "UI: " ) ) {
                    continue;
                }

                if( ( parmName.startsWith( "proppool.integer:" ) ) && values.length > 0 ) {
                    prop = new ConfigProperty( propName, new Integer( values[0] ), IProperty.INTEGER );
                }
                else if( ( parmName.startsWith( "proppool.numeric:" ) ) && values.length > 0 ) {
                    prop = new ConfigProperty( propName, new Double( values[0] ), IProperty.NUMERIC );
                }
                else if( ( parmName.startsWith( "proppool.string:" ) ) && values.length > 0 ) {
                    prop = new ConfigProperty( propName, values[0], IProperty.STRING );
                }
                else if( ( parmName.startsWith( "proppool.list:" ) ) && values.length > 0 ) {
                    prop = new ConfigProperty( propName, new ListType( propName, values[0] ), IProperty.LIST );
                }
                else if( ( parmName.startsWith( "proppool.date:" ) ) && values.length > 0 ) {
                    // Dates travel as a millisecond count.
                    prop = new ConfigProperty( propName, new Long( values[0] ), IProperty.DATE );
                }
                if( prop != null ) {
                    ret.add( path, prop, 1 );
                }
            }
        }
        return ret;
    }

    /**
     * Boilerplate code used several places to translated from presentation
     * properties and state to what the jsp page is expecting.
     * 
     * @param props
     *            IPresStateEntry properties previously stored in the session
     */

    protected ArrayList<RuleEngineStateEntry> buildPropertiesList( ArrayList props )
    {
        // Every element must be an IPresStateEntry, or the cast fails. Path, name, value and type
        // are carried over into the rule engine types.
        ArrayList<RuleEngineStateEntry> ret = new ArrayList<RuleEngineStateEntry>();
        for( int i = 0; i < props.size(); i++ ) {
            IPresStateEntry ipse = ( IPresStateEntry ) props.get( i );
            IProperty prop = ipse.getProperty();
            RuleEngineProperty rep = new RuleEngineProperty( prop.getName(), prop.getValue(), prop.getType() );
            RuleEngineStateEntry res = new RuleEngineStateEntry( ipse.getPath(), rep );
            ret.add( res );
        }

        return ret;
    }

    /**
     * Resolve items. This code is called if we're resolving an object. This
     * will depopulate the item that owns the object to be resolved, and will
     * then add a property to the state indicating the path to the item being
     * resolved.
     * 
     * @param usage
     *            the usage (a constant value).
     * @param mBean
     *            The model bean, used to find objects.
     * @param picks
     *            A map where the current picks have been stored.
     * @param mState
     *            A rule engine state, where properties which affect the configurator
     *            can be set. This code will set up the resolveitem property.
     * @param mName
     *            Model name (as a String)
     */

    protected void handleResolve( int usage, IModelBean mBean, Map<String, Integer> picks, IState mState, String mName ) throws Exception
    {
        try {
            String itemId = null;
            // Three triggers are handled here. CONFLICT_RESOLUTION needs a non-empty resolveitem,
            // and CONFIG_USAGE needs a non-empty undoitem. PERFORM_RESOLUTION accepts resolveitem
            // even when it is empty, and an empty value then fails in parseInt below. itemId holds
            // the parameter read by whichever branch matched the usage; the usage test
            // short-circuits the reads of the other branches.
            if( ( usage == CONFLICT_RESOLUTION && ( ( itemId = m_request.getParameter( "resolveitem" ) ) != null && itemId.length() > 0 ) )
                            || ( usage == CONFIG_USAGE && ( ( itemId = m_request.getParameter( "undoitem" ) ) != null && itemId.length() > 0 ) )
                            || ( usage == PERFORM_RESOLUTION && ( itemId = m_request.getParameter( "resolveitem" ) ) != null ) ) {
                // If we're coming from the conflict page, or if we're undoing
                // something in the main URL, we want to just roll a new bomTree - no
                // rules. Even though we we're going to fire rules later.
                IConfiguredItem parser = ( IConfiguredItem ) OMWrapper.getObject( IConfiguredItem.class );
                IBuildBomMessage buildBom = ( IBuildBomMessage ) OMWrapper.getObject( IBuildBomMessage.class, mBean, modelName, mState,
                                getConfigurationDate() );
                IItemBean item = mBean.getObject( Integer.parseInt( itemId ) );

                // The parent must be an option class. If it is not, the ClassCastException is
                // reported below as a model not meant for configurations.
                IOptionClassBean parent = ( IOptionClassBean ) mBean.getParentObject( item.getId() );
                ArrayList children = parent.getChildren();
                ILineItemContainer lineItemContainer = null;

                String undoId = null;
                // Stays -2 when the resolved item has no entry in picks, and -2 is then stored for
                // it below.
                int qty = -2;
                // The BOM is built and published as ConfigXML before the resolve properties are
                // added to the state, so that XML does not carry them. The container is compressed
                // before it is written out.
                buildBom.doWalk();

                lineItemContainer = buildBom.getLineItems();
                lineItemContainer.compress();

                m_request.setAttribute( "ConfigXML", parser.toXML( lineItemContainer, "UTF-8" ) );

                mState.add( "_model", new ConfigProperty( "resolveConstraints", "yes", IProperty.STRING ), 1 );
                mState.add( "_model", new ConfigProperty( "resolveItemName", item.getFullName(), IProperty.STRING ), 1 );

                // Find the old current selection (if single select) and it's
                // quantity. If it is single select and a different selection is
                // being changed, undo the old selection. Otherwise preserve the
                // selection for the quantity question page.

                // If we found an item in the picks blob record the quantity
                // and continue.

                // Get the item children. Loop through them and see if we have
                // any picks on them. If we find child picks,and the parent is
                // single select, then undo the child. If not,continue.

                for( int i = 0; i < children.size(); i++ ) {
                    IItemBean child = ( IItemBean ) children.get( i );

                    String childId = Integer.toString( child.getId() );
                    Integer q = picks.get( childId );

                    // When the parent is single select, a sibling that is already picked is
                    // removed from picks. The last sibling removed is reported as undoId. Under a
                    // multi-select parent, sibling picks are kept. The resolved item's own pick
                    // supplies qty.
                    if( child.getId() != item.getId() && q != null ) {
                        if( parent.getIsSingleSelect() ) {
                            picks.remove( childId );
                            undoId = childId;
                        }
                    }
                    else if( q != null ) {
                        qty = q.intValue();
                    }
                }

                // itemId is used as the map key exactly as sent. A value such as "07" would add a
                // key beside "7" rather than replacing it, because the sibling keys come from
                // Integer.toString.
                picks.put( itemId, new Integer( qty ) );
                // undoId stays null when no sibling was removed. The page gets null in that case.
                m_request.setAttribute( "undoId", undoId );
                m_request.setAttribute( "removeId", itemId );
            }
        }
        catch( Exception stateEx ) {
            if( stateEx instanceof ClassCastException ) {
                throw new ConfiguratorException( " Model [ " + mName + "] is not meant for Configurations " );
            }

            throw stateEx;
        }
    }

    /**
     * Control handlers - routine to call any controlhandlers associated with
     * this modelbean This code should appear before the BuildTabControls code.
     * 
     * @param configurator
     *            The currently executing configurator
     * @param picks
     *            Any items remaining after the control handler has run.
     * @param model
     *            The currently active model.
     * @param request
     *            The current HTTP request.
     * 
     */
    protected void callControlHandlers( IConfigurator configurator, Map<String, Integer> picks, IModelBean model, HttpServletRequest request )
    {
        // Handlers run in list order on the shared picks map, each with its own view of the
        // request parameters. A handler that throws is logged and the rest still run. A null
        // handler list is logged and skipped.
        Vector controlHandlers = configurator.getControlHandlers( model.getCatalogOrgCode() );
        if( controlHandlers == null ) {
            log.error( "Error retrieving control handler from configurator" );

        }
        else {
            for( int i = 0; ( controlHandlers != null ) && ( i < controlHandlers.size() ); i++ ) {

                // get a control handler from the list.
                IControlHandler handler = ( IControlHandler ) controlHandlers.get( i );

                try {
                    RequestMapper reqMap = new RequestMapper( request.getParameterMap() );
                    handler.handleSelnoliaRequest( model, reqMap, picks );
                }
                catch( ConfiguratorException ex ) {
                    log.error( "Error calling control handler " + handler.getClass().getName(), ex );
                }
            }
        }
    }

    /**
     * "-1" asks for a new saved configuration. The id returned by the service replaces it, and
     * stays "-1" if the service returns null. Any other id, including null, is updated in place
     * and returned unchanged.
     */
    protected String saveXmlPunchin( String xml, String configurationID ) throws SelnoliaException
    {

        try {
            IConfiguredItem parser = ( IConfiguredItem ) OMWrapper.getObject( IConfiguredItem.class );
            IConfigServiceHelper csh = new ConfigXAPIServiceHelper();
            ILineItemContainer container = parser.parse( xml );

            if( ( configurationID != null ) && ( "-1".equals( configurationID ) ) ) {

                String id = csh.persistConfiguration( m_uiContext, null, container, "config" );
                if( id != null ) {
                    configurationID = id;
                }
            }
            else {
                csh.persistConfiguration( m_uiContext, configurationID, container, "config" );

            }

        }
        catch( ConfiguredItemException ex ) {
            throw new SelnoliaException( ex );
        }

        return configurationID;
    }

    /**
     * Parses the snapshot, applies any upgrade rewrite, and maps it onto a model. As a side effect
     * it sets modelName and modelBean. root is taken from the XML as passed in, so the SKU is read
     * from the snapshot before any upgrade rewrite.
     */
    protected IXmlPickMapper processXmlPunchin( IConfigurator configurator, HttpServletRequest request, String xml, boolean upgrade,
                    String catalogOrgCode ) throws ConfiguratorException, InvalidModelPathException
    {

        IConfiguredItem parser = ( IConfiguredItem ) OMWrapper.getObject( IConfiguredItem.class );
        IXmlPickMapper xmlPicks = ( IXmlPickMapper ) OMWrapper.getObject( IXmlPickMapper.class );
        try {
            // Get the lead item
            ILineItemContainer container = parser.parse( xml );
            ILineItem root = ( container != null ) ? container.getMajorLineItem() : null;

            String callerId = request.getParameter( "callerId" );

            ArrayList punchinPickErrors = null;

            // The way we do this is slightly funky, due to some cases where
            // callbacks have to be called with a modelbean in place.
            IModelBean mBean = null;

            // First, retrieve the xml parser, and create a model from the xml
            // in the string. We ask parseXml to continue after any invalid
            // picks.
            String newXml = null;
            if( ( newXml = UpgradeUtilities.processUpgradeItem( request, container, upgrade, configurator, catalogOrgCode, getConfigurationDate(),
                            ignoreCustomerEntitlements() ) ) != null ) {
                xml = newXml;
            }

            // This is a little strange. When calling callbacks we set the
            // callDuringParse flag, which will call callbacks during the parse
            // process. At the time that the callbacks run the lastError value in
            // the xmlPicks bean will not be set. Then, when we come back and
            // they're added it will have been set, and the callback will
            // trigger.
            if( callerId != null ) {
                // When a caller id is present, the parse also runs callbacks, as the note above
                // describes.
                mBean = xmlPicks.parse( catalogOrgCode, xml, getConfigurationDate(), ignoreCustomerEntitlements(), true );
            }
            else {
                mBean = xmlPicks.parse( catalogOrgCode, xml, getConfigurationDate(), ignoreCustomerEntitlements() );
            }

            // The purpose here is to recover the value of the sku. We
            // also want to pass the sku back to the request later, when the
            // configuration returns us to the cart.
            if( ( root != null ) && ( root.getSku() != null ) ) {

                String productId = root.getSku();
                request.setAttribute( "ProductID", ( ( productId != null ) && ( productId.trim().length() != 0 ) ) ? productId : "" );

                if( ( productId != null ) && ( productId.trim().length() > 0 ) ) {
                    boolean propExists = mBean.exists( "CONFIG: PUNCHIN SKU" );
                    ConfigProperty prop = null;
                    mBean.set( "CONFIG: PUNCHIN SKU", productId );

                    if( !propExists ) {
                        if( ( prop = ( ConfigProperty ) mBean.getProperties().get( "CONFIG: PUNCHIN SKU" ) ) != null ) {
                            prop.setTransient();
                        }
                    }
                }
            }

            // Pick errors are published unless IGNOREPICKERRORS is present. Any value, even an
            // empty one, suppresses them.
            if( ( ( request.getParameter( "IGNOREPICKERRORS" ) ) == null )
                            && ( ( punchinPickErrors = xmlPicks.getPunchinPickErrors() ) != null ) ) {
                request.setAttribute( "pickerrs", punchinPickErrors );
            }

            if( callerId != null ) {
                // If the last punch-in failed (becase it was a nested configurable,
                // record it as nested inside the item that we're setting it into.
                // Non-nested submodels will also have a conffiguraiton string, so we CHECK this string here to test
                // for whether this item was picked because of a punchin.

                String configuration = request.getParameter( "configuration" );
                String childprops = request.getParameter( "childprops" );
                // callerId must be numeric. A NumberFormatException is not caught here and leaves
                // this method. An id that matches no item skips the nested data.
                int itemId = Integer.parseInt( callerId );
                IItemBean item = mBean.getObject( itemId );
                if( item != null ) {
                    item.setNestedConfiguration( configuration );
                    item.setNestedProperties( childprops );
                }
            }

            // Capture model and model name as a side-effect.
            modelName = xmlPicks.getModelName();
            modelBean = xmlPicks.getModel();
            return xmlPicks;
        }
        catch( ConfiguredItemException ex ) {
            throw new ConfiguratorException( ex );
        }

    }

    /**
     * Convenience routine - get a property value from the request parameters or
     * the system properties.
     * 
     * @param propName
     *            The property name. The prefix "configurator." is prepended
     *            before looking it up in the system properties
     * 
     * @param defaultValue
     *            The default value. if the property is not found, this value is
     *            retrieved
     */
    public String getProperty( String propName, String defaultValue )
    {
        // A request parameter wins, even when empty. Otherwise the system property with a
        // "configurator." prefix is used, then the default. Example: getProperty("x", "d") with no
        // parameter reads configurator.x, else "d".
        String property = null;

        if( ( property = m_request.getParameter( propName ) ) == null ) {
            property = System.getProperty( "configurator." + propName, defaultValue );
        }
        return property;

    }

    protected String getJSPFilenameProperty()
    {
        String result = null;
        if( modelBean != null ) {
            IPropertyList modelProps = modelBean.getProperties();
            if( ( modelProps != null ) && ( modelProps.exist( "UI: JSP FILENAME" ) ) ) {
                IProperty prop = modelProps.get( "UI: JSP FILENAME" );

                // The property value must be a String, or the cast fails.
                result = ( String ) prop.getValue();
            }
        }
        return result;
    }

    /**
     * This takes the currently active usage variable and returns a string
     * suitable for display. By default we just display the JSP FILENAME
     * Property, if it is set. Otherwise we will pick some default.
     * 
     * @param usage
     *            The current usage
     * @return The name of the next page to go to in the process.
     */
    protected String getResultString( int usage )
    {
        // The model's page name is used first, with the configurator property as fallback, and
        // configURL is set from it. The result is cut at the first ".jsp". Example:
        // "configurator.jsp" sets configURL to "/sic/configurator/configurator.jsp" and returns
        // "configurator".
        String result = null;

        if( ( result = getJSPFilenameProperty() ) == null ) {
            result = ConfigUtils.getProperty( "configuratorDefaultTemplate", null );
        }

        // Now that we've got a good result we set the configURL.
        setConfigURL( "/sic/configurator/" + result );
        int index = result.indexOf( ".jsp" );
        if( index >= 0 ) {
            result = result.substring( 0, index );
        }
        return result;
    }

    /**
     * Builds the model, the picks and the rule engine state for the current
     * request.
     * 
     * @return The configurator OM object, populated with a modelbean
     * @throws ConfiguratorException
     */
    protected IConfigurator initializeConfiguration() throws ConfigModelNotFoundException, ConfiguratorException
    {

        // can call this multiple times so check for existence first
        setupConfigContext();

        // get the cache id for this request, generating one if missing
        configCacheId = m_request.getParameter( "configCacheId" );
        // A missing or empty cache id gets a new random UUID on every call. The id is published so
        // the page can send it back and later requests reach the same ModelCache entry.
        if( configCacheId == null || ( configCacheId.length() == 0 ) ) {
            configCacheId = UUID.randomUUID().toString();
        }
        m_request.setAttribute( "configCacheId", configCacheId );
        // create the configurator
        IConfigurator configurator = ( IConfigurator ) OMWrapper.getObject( IConfigurator.class );

        // set firing phase
        String firingPhaseStr = m_request.getParameter( "FiringPhase" );
        // The attribute gets the trimmed phase, but a non-blank phase goes to the configurator
        // untrimmed. Example: " final " is set as " final " and published as "final". A blank or
        // missing phase means "ordering", and no attribute is set.
        String firingPhase = ( ( firingPhaseStr != null ) && ( firingPhaseStr.trim().length() != 0 ) ) ? firingPhaseStr.trim() : null;
        configurator.setFiringPhase( ( ( firingPhaseStr == null ) || ( firingPhaseStr.trim().length() == 0 ) ) ? "ordering" : firingPhaseStr );
        if( firingPhase != null ) {
            m_request.setAttribute( "FiringPhase", firingPhase );
        }

        printRequest();
        try {
            log.verbose( "Setting up" );
            // Get ConfigurationID. Record it so that we can report back if our
            // caller
            // sent it to us (or if we generate it)
            String configIdStr = m_request.getParameter( "ConfigurationID" );
            // "-1" marks the absence of a saved configuration. The price step below uses it to
            // choose between a plain computePrice and pricing against the saved BOM.
            String configurationID = ( ( configIdStr != null ) && ( configIdStr.trim().length() != 0 ) ) ? configIdStr.trim() : "-1";
            String firstParam = m_request.getParameter( "first" );
            // first is true when the parameter is absent, blank or "true" in any case. Every other
            // value gives false. The XML punch-in path always forces false.
            boolean first = ( firstParam == null ) || ( firstParam.trim().length() == 0 ) || ( firstParam.equalsIgnoreCase( "true" ) );

            /*
             * Set the "allowCartErrors" attribute. This will be recorded in the
             * request and everything will see it. By default it will be true.
             * (allowConfigErrorsInCart property is not set)
             */
            String allowCartErrors = ConfigUtils.getProperty( "allowConfigErrorsInCart", "true" );
            m_request.setAttribute( "allowCartErrors", allowCartErrors );

            // Record the configurator in the request. Later code (and custom user
            // code) can find it here.
            m_request.setAttribute( ConfiguratorController.class.getName() + ".configurator", configurator );
            // Get upgrade parameter. Set the m_request "upgrade" parameter so that
            // this will be passed back to the xml punchin. Also record it - some
            // code may not be called from XML punchin.
            String upgradeString = m_request.getParameter( "upgrade" );
            boolean upgrade = false;
            if( ( upgradeString != null )
                            && ( upgradeString.equalsIgnoreCase( "yes" ) || upgradeString.equalsIgnoreCase( "true" ) ) ) {
                m_request.setAttribute( "upgrade", "true" );
                upgrade = true;
            }
            // exitUpgrade=true drops the saved upgrade XML from the session. performUpgrade reads
            // that same session data.
            if( ( "true".equals( m_request.getParameter( "exitUpgrade" ) ) )
                            && ( m_request.getSession().getAttribute( ConfiguratorController.class.getName()
                                            + ".upgradeData" ) != null ) ) {
                m_request.getSession().removeAttribute( ConfiguratorController.class.getName() + ".upgradeData" );
            }

            // An unparseable curtime is ignored, and the configuration date in milliseconds is
            // kept. The value is only published. The configuration date itself is not changed by
            // it.
            long curTime = getConfigurationDate().getTime();
            if( m_request.getParameter( "curtime" ) != null ) {
                try {
                    curTime = Long.parseLong( m_request.getParameter( "curtime" ) );
                }
                catch( Exception e ) {
                }
            }
            m_request.setAttribute( "curtime", new Long( curTime ) );
            // The request can have a set of parameters that describe any parent
            // or nested item that this object belongs to. If we've got any
            // paremeters with "proppool." on them we should add those elements
            // to the state later on.

            IState parentState = null;
            String depthString = null;
            int depth = 0;
            // modeldepth must be an integer, or the NumberFormatException is wrapped as a
            // ConfiguratorException by the catch below. The parent properties are merged into the
            // state after applyPicks, under the prefix "_parent[depth].", for example
            // "_parent[2].".
            if( ( depthString = m_request.getParameter( "modeldepth" ) ) != null ) {
                depth = Integer.parseInt( depthString );
                parentState = buildParentState( depth );
            }
            m_request.setAttribute( "modeldepth", new Integer( depth ) );

            // Retrieve current promotions - temporarily we create an empty array
            m_request.setAttribute( "promotions", new ArrayList() );

            // /// End of promotions block.

            String partnerType = null;

            if( partnerType == null ) {
                // default to "General" partner unless the jsp overrides.
                partnerType = "General";
            }
            if( m_currency == null ) {
                m_currency = "";
            }

            // Capture current configuration usage from request parameters. If one
            // is not supplied we call for the initial configuration.
            String usageParam = m_request.getParameter( "usage" );
            // A missing usage means CONFIG_USAGE. A non-numeric value fails in parseInt and is
            // wrapped as a ConfiguratorException.
            int usage = ( usageParam == null ) ? CONFIG_USAGE : Integer.parseInt( usageParam );
            Map<String, Integer> picks = new HashMap<String, Integer>();

            // /////////////////////////////////////////////////////////////
            // Build the picks from the new snapshot string or from the
            // model data set in 'gather'
            //
            // If We have an xml string we will use it in preference. Once we
            // have the xml in a model object we will go through the normal
            // processing steps below (punching in picks, getting the model
            // bean, creating control list, running control handlers to add or
            // delete items, etc.)
            // -- end --
            // /////////////////////////////////////////////////////////////

            boolean usingXmlPicks = false;

            String xml = getXML();

            String organizationCode = ( String ) getUIContext().getSession().getAttribute( "YIC_ORG_CODE" );
            String enterpriseCode = ( String ) getUIContext().getSession().getAttribute( "YIC_ENT_CODE" );
            String catalogOrgCode = ( String ) getUIContext().getSession().getAttribute( "YIC_CATALOG_ORG_CODE" );

            // An XML snapshot takes precedence over everything else. It supplies model, name and
            // picks, forces CONFIG_USAGE and first=false, and skips the control handlers.
            // ProductID then comes from the SKU of the snapshot's lead item.
            if( xml != null && xml.length() > 0 ) {
                IXmlPickMapper xmlPicks = processXmlPunchin( configurator, m_request, xml, upgrade, catalogOrgCode );

                modelBean = xmlPicks.getModel();
                modelName = xmlPicks.getModelName();
                first = false;
                usage = CONFIG_USAGE;
                picks = xmlPicks.getPicks();
                usingXmlPicks = true;
            }
            else {
                log.verbose( "getting model" );
                // Without XML, the model comes from the modelName field. A null name ends in
                // ConfigModelNotFoundException and the compileError result.
                modelBean = getModelBean( catalogOrgCode, configurator, modelName );

                log.verbose( "starting calling control handlers" );
                // picks is still empty here. What the control handlers put into it is all that
                // applyPicks receives on this path, apart from a later removeitem.
                callControlHandlers( configurator, picks, modelBean, m_request );
                log.verbose( "finished control handlers" );
                String productId = m_request.getParameter( "ProductID" );
                m_request.setAttribute( "ProductID", ( ( productId != null ) && ( productId.trim().length() != 0 ) ) ? productId : "" );

                if( ( productId != null ) && ( productId.trim().length() > 0 ) ) {
                    boolean propExists = modelBean.exists( "CONFIG: PUNCHIN SKU" );

                    ConfigProperty prop = null;
                    modelBean.set( "CONFIG: PUNCHIN SKU", productId );

                    // The PUNCHIN SKU property is marked transient only when it did not exist
                    // before. A property the model already had keeps its own setting.
                    if( !propExists ) {
                        if( ( prop = ( ConfigProperty ) modelBean.getProperties().get( "CONFIG: PUNCHIN SKU" ) ) != null ) {
                            prop.setTransient();
                        }
                    }
                    m_request.setAttribute( "ProductID", ( ( productId != null ) && ( productId.trim().length() != 0 ) ) ? productId : "" );
                }
            }

            // Record ConfigurationID now, because depending on usage we want
            // to record the id even if the modelbean was not found.
            m_request.setAttribute( "ConfigurationID", configurationID );
            m_request.setAttribute( "first", ( first ? "true" : "false" ) );

            // record current request parameters if needed for buttons in the
            // jsp
            // If there are important parameters, it is useful to remember these
            // URL parameters on the configurator page. Here are a number of common ones.

            saveParameter( "ReturnURL" );
            saveParameter( "sendImg" );
            saveParameter( "DEBUG" );
            saveParameter( "SaveConfiguration" );

            saveUserParameters();

            // Always publish the model's name to the JSP page
            if( modelName != null ) {
                m_request.setAttribute( "Model", modelName );
            }
            // If there is no UI property for the JSP file, record the default
            // configurator page
            // in the modelbean. It will be recovered from there automatically
            // later on.
            if( ( modelBean.getProperties() != null ) && ( !modelBean.getProperties().exist( "UI: JSP FILENAME" ) ) ) {
                String val = ConfigUtils.getProperty( "configuratorDefaultTemplate", "configurator.jsp" );
                modelBean.set( "UI: JSP FILENAME", val );
            }

            // Set the model read only if it is passed in.
            String strReadOnly = m_request.getParameter( MODEL_READ_ONLY );
            String modelReadOnly = ( ( strReadOnly != null ) && ( strReadOnly.trim().length() != 0 ) ) ? strReadOnly.trim() : null;
            // A blank or missing ModelReadOnly leaves the model's read-only property as it was.
            // The published attribute is then null.
            if( ( modelReadOnly != null ) && ( modelReadOnly.trim().length() > 0 ) ) {
                modelBean.set( "UI: MODEL READONLY", modelReadOnly );
            }
            m_request.setAttribute( MODEL_READ_ONLY, modelReadOnly );

            // The property "upgrade" is set as a flag. If it is set to 1 we're
            // doing an upgrade; set to 0 we're doing a configuration outside
            // the upgrade flow.
            ConfigProperty upgradeFlag = null;

            // The upgrade flag is a transient numeric property: 1.0 for an upgrade request,
            // otherwise 0.0.
            if( upgrade ) {
                upgradeFlag = new ConfigProperty( "upgrade", new Double( 1 ), IProperty.NUMERIC );
            }
            else {
                upgradeFlag = new ConfigProperty( "upgrade", new Double( 0 ), IProperty.NUMERIC );
            }
            upgradeFlag.setTransient();
            modelBean.set( upgradeFlag );

            // If the modelBean is null for any reason we will delete the
            // attribute.
            if( modelBean == null ) {
                if( log.isDebugEnabled() ) {
                    log.verbose( "Model Bean is set to null so removing the model attribute" );
                }
                m_request.removeAttribute( "modelBean" );
            }
            m_request.setAttribute( "modelBean", modelBean );

            log.verbose( "applying entitlement" );
            // Fetch the prices for this model (prices of components and options).
            IPricingCache prices = null;
            String currency = ( String ) getUIContext().getSession().getAttribute( "YIC_CURRENCY" );
            String customerId = ( String ) getUIContext().getSession().getAttribute( "YIC_CUST_ID" );

            // Prices and entitlements are applied before picks and rules, so the rules see them.
            prices = configurator.retrievePrices( modelBean, currency, customerId, enterpriseCode, organizationCode, getConfigurationDate(),
                            ignoreCustomerEntitlements() );
            configurator.applyEntitlementAndPrice( modelBean, prices, currency, customerId, enterpriseCode, organizationCode, getConfigurationDate(),
                            ignoreCustomerEntitlements() );

            // ///////////////////////////////////////////////////////////////////
            // Deal with removing an item, if we need to.
            // This also operates on the user picks. At this stage we've put
            // configurable submodels back in (if there are any passed in - i.e.
            // if we've returned from a subconfigurator)

            String removeItem = null;
            // removeitem is honoured only in CONFIG_USAGE. It must match a picks key exactly, and
            // it also removes a pick loaded from an XML snapshot.
            if( ( usage == CONFIG_USAGE ) && ( ( removeItem = m_request.getParameter( "removeitem" ) ) != null ) ) {
                picks.remove( removeItem );
            }

            // Find and record any caller id we intend to set this information
            // into.
            // Set now so that it can be used by callbacks.

            String callerIdPath = m_request.getParameter( "CallerId" );
            Integer callerId = null;
            // CallerId is an item path, not the numeric callerId read in processXmlPunchin. A path
            // that matches no item leaves callerId null.
            if( callerIdPath != null && callerIdPath.trim().length() > 0 ) {
                IPresItemBean item = modelBean.getObject( callerIdPath.trim() );
                if( item != null ) {
                    callerId = new Integer( item.getId() );
                }
            }
            log.verbose( "apply picks" );
            // Pick these options in the model.
            state = configurator.applyPicks( modelBean, picks, usingXmlPicks, callerId, getConfigurationDate(), ignoreCustomerEntitlements() );

            log.verbose( "handle resolver items" );
            // Runs after applyPicks, which provides the state it writes to, and before fireRules.
            // The resolve properties are therefore present when the rules fire.
            handleResolve( usage, modelBean, picks, state, modelName );

            if( parentState != null ) {
                state.add( parentState, "_parent[" + depth + "]." );
            }

            // indicate that debug is on if the debug flag is in configuration
            // file or set the debug flag
            log.verbose( "firing rules" );
            IStateEntry debugStateEntry = null;
            debugStateEntry = state.getStateEntry( "*", "CONFIG: DEBUG FLAG" );
            String debugSeValue = ( ( ( debugStateEntry != null ) && ( debugStateEntry.getProperty() != null ) )
                            && ( debugStateEntry.getProperty().getValue() != null ) ) ? debugStateEntry.getProperty().getValue().toString() : "false";

            // Debug tracing turns on through the DEBUG request value or through the CONFIG: DEBUG
            // FLAG property in the state. Either way the state gets a log list. The DEBUG
            // attribute is set here only for the state flag. The state must be a ConfigState for
            // the cast to succeed.
            if( ( ( debugParam != null ) && ( debugParam.equalsIgnoreCase( "true" ) ) )
                            || ( ( debugSeValue != null ) && ( debugSeValue.equalsIgnoreCase( "true" ) ) ) ) {
                ConfigState configState = ( ConfigState ) state;
                configState.setLog( new ArrayList() );
                if( ( ( debugSeValue != null ) && ( debugSeValue.equalsIgnoreCase( "true" ) ) ) ) {
                    m_request.setAttribute( "DEBUG", "true" );
                }
            }
            // ///////////////////////////////////////////////////////////////////////
            // Step 3a: fire rules. Do this after removing any picks.
            // ///////////////////////////////////////////////////////////////////////
            configurator.fireRules( modelBean, state, currency, customerId, enterpriseCode, organizationCode, getConfigurationDate(),
                            ignoreCustomerEntitlements() );

            log.verbose( "compute prices" );
            // ///////////////////////////////////////////////////////////////////////
            // Step 3b: compute absolute prices
            // ///////////////////////////////////////////////////////////////////////
            if( configurationID.equals( "-1" ) ) {
                configurator.computePrice( modelBean );
            }
            else {
                // retrieve the saved configuration
                IConfigServiceHelper csh = new ConfigXAPIServiceHelper();
                ILineItemContainer newBOM = csh.getConfigurationDetail( getUIContext(), configurationID ).getLineItemContainer();
                configurator.computePrice( modelBean, configurationID, newBOM );
            }

            // get total price
            double totalPrice = 0;
            totalPrice = configurator.getTotalPrice();
            m_request.setAttribute( "totalPrice", new Double( totalPrice ) ); // set attribute total price

            // get total lead time
            double leadTime = 0;
            leadTime = configurator.getLeadTime();
            m_request.setAttribute( "totalLeadTime", new Double( leadTime ) );

            log.verbose( "saving state" );
            // Record these values for use by the JSPs
            m_request.setAttribute( "ruleEngineState", state );

            // Pass through the parent properties
            m_request.setAttribute( "parentprops", ( parentState == null ) ? null : parentState.getProperties() );
            // Holds the firing log only when tracing was turned on above.
            m_request.setAttribute( "firingLog", state.getLog() );

            log.verbose( "dispatching to jsp page" );
            if( modelBean != null ) {
                // Dress up our returned model in controls and itembeans for the
                // JSP pages.
                BuildControlList bcl = new BuildControlList( modelBean );
                bcl.doWalk();

                ArrayList controls = bcl.getControlList();
                m_request.setAttribute( "controls", controls );
            }

            // Unlike getConfigSummaryJSON, a failure of the tab walk here propagates and fails the
            // whole request.
            BuildTabControls tabControls = new BuildTabControls( modelBean );
            tabControls.doWalk();

            ArrayList<Tab> tabs = tabControls.getTabs();
            m_request.setAttribute( "tabs", tabs );
            m_request.setAttribute( "tabMap", tabControls.getTabMap() );
            m_request.setAttribute( "doneButton", m_doneButton );

            // save any other UI properties to request attribute
            setCustomUIProperties( modelBean );

            // save any hidden tabs to request attribute

            String hideTabs = null;
            if( modelBean != null ) {
                hideTabs = modelBean.getStringProperty( "UI: HIDE TABS" );
                if( ( hideTabs != null ) && ( hideTabs.length() > 0 ) ) {
                    // The field is only assigned when the property is non-blank. Otherwise it
                    // keeps any earlier value on this controller instance.
                    hideTabsName = hideTabs.split( ";" );
                    m_request.setAttribute( "hideTabs", hideTabsName );
                }
            }

            // check if show summary screen

            String showSummary = null;
            if( modelBean != null ) {
                showSummary = modelBean.getStringProperty( "UI: SHOW SUMMARY" );
                if( "Yes".equalsIgnoreCase( showSummary ) ) {
                    m_request.setAttribute( "showSummary", showSummary );
                }
            }

        }
        catch( ConfigModelNotFoundException mnfe ) {
            m_request.setAttribute( "CompileStatus", new String( "false" ) );
            throw mnfe;
        }
        catch( ConfiguratorException ce ) {
            // If we trapped an error (leaving the form) we clean up the model
            // bean if there is one.
            if( modelBean != null ) {
                configurator.releaseModel( modelBean );
                modelBean = null;
                modelName = null;
                state = null;
            }

            throw ce;
        }
        catch( Exception e ) {
            // Any other failure, including runtime exceptions from parsing request numbers,
            // reaches callers as a ConfiguratorException.
            e.printStackTrace();
            throw new ConfiguratorException( e );
        }
        catch( Throwable e ) {
            e.printStackTrace();
            throw new ConfiguratorException( e );
        }
        return configurator;

    }

    public String getConfigDate()
    {
        return configDate;
    }

    public void setConfigDate( String configDate )
    {
        this.configDate = configDate;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }

    public String getOperation()
    {
        return operation;
    }

    public void setOperation( String operation )
    {
        this.operation = operation;
    }

    public String getTestId()
    {
        return testId;
    }

    public void setTestId( String testId )
    {
        this.testId = testId;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId( String groupId )
    {
        this.groupId = groupId;
    }

    public String getTestKey()
    {
        return testKey;
    }

    public void setTestKey( String testKey )
    {
        this.testKey = testKey;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    private String testId;
    private String groupId;
    private String testKey;
    private String description;
    private String configDate;
    private String operation;

    // ===========================================================================
    // Controller entry points.
    // ---------------------------------------------------------------------------
    /**
     * An action used to manage model regression flows
     * 
     * @return The result string giving the next JSP page for the controller.
     */

    public String handleModelRegression() throws Exception
    {
        // With no operation, nothing is sent and "main" is returned. Otherwise the result is "xml"
        // for GetXML operations, "debug" for Debug, and "message" for all other cases, including
        // errors.
        String result = "main";
        JSONObject messageObject = new JSONObject();

        try {
            if( operation != null ) {

                YFCDocument inDoc = YFCDocument.createDocument( "ManageModelRegression" );
                YFCElement rootElement = inDoc.getDocumentElement();
                rootElement.setAttribute( "Operation", operation );
                rootElement.setAttribute( "TestId", testId );
                rootElement.setAttribute( "GroupId", groupId );
                rootElement.setAttribute( "TestKey", testKey );

                // Call Manage ModelRegression Picks

                String successMessage = operation + "Successful";
                YFCDocument responseDoc = ModelRegressionHelper.invokeManageModelRegressionPicksXAPI( inDoc, getUIContext() );
                YFCElement responseElementDoc = responseDoc.getDocumentElement();
                YFCElement responseElement = responseElementDoc.getChildElement( "ResponseDetails" );

                // check for response message
                if( successMessage.equalsIgnoreCase( responseElement.getAttribute( "ResponseMessage" ) ) ) {
                    if( operation.startsWith( "GetXML" ) ) { // download XML

                        YFCElement child = null;

                        if( operation.equals( "GetXMLRequest" ) ) {
                            child = responseElement.getChildElement( "Request" ).getChildElement( "ManagePicks" );

                        }
                        else if( operation.equals( "GetXMLResponse" ) ) {
                            child = responseElement.getChildElement( "Response" ).getChildElement( ResponseXMLConstants.MODEL
                                            .getValue( ConfiguratorUtils.getResponseOption() ) );
                        }
                        else if( operation.equals( "GetXMLBaseline" ) ) {
                            child = responseElement.getChildElement( "Baseline" ).getChildElement( ResponseXMLConstants.MODEL
                                            .getValue( ConfiguratorUtils.getResponseOption() ) );
                        }
                        else if( operation.equals( "GetXMLReport" ) ) {
                            child = responseElement.getChildElement( "Report" );
                        }
                        // A GetXML operation other than the four named leaves child null. The
                        // exception that follows is handled by the outer catch and gives a
                        // "message" result.
                        message = child.toString();
                        result = "xml";

                    }
                    else if( "Debug".equalsIgnoreCase( operation ) ) {

                        YFCElement debugTraceElement = responseElement.getChildElement( "DebugTrace" );

                        // Get the trace log details

                        if( debugTraceElement.getChildElement( ResponseXMLConstants.TRACELOG.getValue( ConfiguratorUtils.getResponseOption() ) ) != null ) {

                            YFCElement traceLog = debugTraceElement.getChildElement( ResponseXMLConstants.TRACELOG.getValue( ConfiguratorUtils
                                            .getResponseOption() ) );
                            YFCIterable<YFCElement> logs = traceLog.getChildren( ResponseXMLConstants.LOG.getValue( ConfiguratorUtils.getResponseOption() ) );

                            List<String> traceMessages = new ArrayList<String>();
                            List<Long> traceTime = new ArrayList<Long>();

                            Iterator<YFCElement> itr = logs.iterator();

                            while( itr.hasNext() ) {
                                // Inside this loop, log is the trace element and not the class
                                // logger.
                                YFCElement log = itr.next();

                                // This local shadows the message field, which stays unchanged
                                // here.
                                String message = log.getAttribute( ResponseXMLConstants.MESSAGE.getValue( ConfiguratorUtils.getResponseOption() ) );

                                Long time = log.getLongAttribute( ResponseXMLConstants.TIME.getValue( ConfiguratorUtils.getResponseOption() ) );

                                traceMessages.add( message );
                                traceTime.add( time );

                            }

                            m_request.setAttribute( "firingLog", traceMessages );
                            m_request.setAttribute( "firingTime", traceTime );
                        }

                        // Get the property pool details

                        if( debugTraceElement.getChildElement( ResponseXMLConstants.PROPERTYPOOL.getValue( ConfiguratorUtils.getResponseOption() ) ) != null ) {

                            YFCElement propertyPool = debugTraceElement.getChildElement( ResponseXMLConstants.PROPERTYPOOL.getValue( ConfiguratorUtils
                                            .getResponseOption() ) );

                            YFCIterable<YFCElement> properties = propertyPool.getChildren( ResponseXMLConstants.PROPERTY.getValue( ConfiguratorUtils
                                            .getResponseOption() ) );
                            List<String> propNames = new ArrayList<String>();
                            List<String> propTypes = new ArrayList<String>();
                            List<String> propPaths = new ArrayList<String>();
                            List<String> propValues = new ArrayList<String>();

                            Iterator<YFCElement> itr = properties.iterator();

                            while( itr.hasNext() ) {
                                YFCElement property = itr.next();

                                String name = property.getAttribute( ResponseXMLConstants.NAME.getValue( ConfiguratorUtils.getResponseOption() ) );

                                String type = property.getAttribute( ResponseXMLConstants.TYPE.getValue( ConfiguratorUtils.getResponseOption() ) );

                                String path = property.getAttribute( ResponseXMLConstants.PATH.getValue( ConfiguratorUtils.getResponseOption() ) );

                                String value = property.getAttribute( ResponseXMLConstants.VALUE.getValue( ConfiguratorUtils.getResponseOption() ) );

                                propNames.add( name );
                                propTypes.add( type );
                                propPaths.add( path );
                                propValues.add( value );

                            }

                            m_request.setAttribute( "propertyNames", propNames );
                            m_request.setAttribute( "propertyTypes", propTypes );
                            m_request.setAttribute( "propertyPaths", propPaths );
                            m_request.setAttribute( "propertyValues", propValues );
                        }
                        result = "debug";
                    }
                    else { // JSON response scenario

                        // Execute is compared with case kept, while Rebase, Find and Delete ignore
                        // case. An operation that matches none of these yields an empty object.
                        if( "Execute".equals( operation ) ) {
                            YFCElement report = responseElement.getChildElement( "Report" );
                            if( report != null ) {
                                messageObject.put( "success", true );
                                messageObject.put( "totalProblem", report.getAttribute( "TotalProblem" ) );
                                messageObject.put( "severity", report.getAttribute( "Severity" ) );
                                messageObject.put( "lastTested",
                                                jsonDateFormat.format( YFCDate.getYFCDate( report.getAttribute( "LastTested" ) ) ) );
                                messageObject.put( "testPerformance", report.getAttribute( "TestPerformance" ) );
                                messageObject.put( "testKey", responseElementDoc.getAttribute( "TestKey" ) );
                            }
                            else {
                                messageObject.put( "success", false );
                            }

                        }
                        else if( "Rebase".equalsIgnoreCase( operation ) ) {
                            messageObject.put( "success", true );
                            YFCIterable<YFCElement> iterable = responseElement.getChildren( "Property" );
                            if( iterable != null ) {
                                Iterator<YFCElement> itr = iterable.iterator();
                                while( itr.hasNext() ) {
                                    YFCElement propertyElement = itr.next();
                                    if( propertyElement.getAttribute( "Name" ).equals( "BaselineTaken" ) ) {

                                        messageObject.put( "baselineTaken",
                                                        jsonDateFormat.format( YFCDate.getYFCDate( propertyElement.getAttribute( "Value" ) ) ) );
                                    }
                                    if( propertyElement.getAttribute( "Name" ).equals( "BasePerformance" ) ) {
                                        messageObject.put( "basePerformance", propertyElement.getAttribute( "Value" ) );
                                    }
                                }
                            }
                            messageObject.put( "testKey", responseElementDoc.getAttribute( "TestKey" ) );

                        }
                        else if( "Find".equalsIgnoreCase( operation ) ) {
                            YFCElement testcaseListElement = responseElement.getChildElement( "TestCaseList" );
                            // TotalNumberOfRecords must be numeric. A count of 0 gives success
                            // false and no table.
                            int count = Integer.parseInt( testcaseListElement.getAttribute( "TotalNumberOfRecords" ) );
                            Iterator<YFCElement> itr = testcaseListElement.getChildren().iterator();
                            JSONArray table = new JSONArray();
                            if( count > 0 ) {
                                messageObject.put( "success", true );
                                while( itr.hasNext() ) {
                                    YFCElement testCase = itr.next();
                                    // Each row has 11 columns in this order: TestKey, GroupId,
                                    // TestId, Description, TotalProblem, Severity,
                                    // BasePerformance, TestPerformance, BaselineTaken, LastTested
                                    // and a trailing empty column. A test case without a Report
                                    // keeps only BasePerformance among the report columns.
                                    JSONArray row = new JSONArray();
                                    row.add( testCase.getAttribute( "TestKey" ) );
                                    row.add( testCase.getAttribute( "GroupId" ) );
                                    row.add( testCase.getAttribute( "TestId" ) );
                                    row.add( testCase.getAttribute( "Description" ) );

                                    YFCElement reportElement = testCase.getChildElement( "Report" );
                                    if( reportElement != null ) {
                                        row.add( reportElement.getAttribute( "TotalProblem" ) );
                                        row.add( reportElement.getAttribute( "Severity" ) );
                                        row.add( testCase.getAttribute( "BasePerformance" ) );
                                        row.add( testCase.getAttribute( "TestPerformance" ) );
                                    }
                                    else {
                                        row.add( "" );
                                        row.add( "" );
                                        row.add( testCase.getAttribute( "BasePerformance" ) );
                                        row.add( "" );

                                    }
                                    if( testCase.getDateAttribute( "BaselineTaken" ) != null ) {
                                        row.add( jsonDateFormat.format( testCase.getDateAttribute( "BaselineTaken" ) ) );
                                    }
                                    else {
                                        row.add( "" );
                                    }
                                    if( testCase.getDateAttribute( "LastTested" ) != null ) {
                                        row.add( jsonDateFormat.format( testCase.getDateAttribute( "LastTested" ) ) );
                                    }
                                    else {
                                        row.add( "" );
                                    }

                                    row.add( "" );
                                    table.add( row );
                                }
                                messageObject.put( "message", table );
                            }
                            else {
                                messageObject.put( "success", false );
                            }

                        }
                        else if( "Delete".equalsIgnoreCase( operation ) ) {
                            messageObject.put( "success", true );
                            messageObject.put( "testKey", responseElementDoc.getAttribute( "TestKey" ) );
                        }
                        message = messageObject.toString();
                        result = "message";
                    }
                }
                else {
                    messageObject.put( "success", false );
                    message = messageObject.toString();
                    result = "message";
                }

            }
        }
        catch( Exception e ) {
            messageObject.put( "success", false );
            // The exception text is read as an error document. If it cannot be read that way, the
            // original exception is thrown rather than returned as a message.
            try {
                YFCDocument doc = YFCDocument.getDocumentFor( e.getLocalizedMessage() );
                String errorMsg = doc.getDocumentElement().getChildElement( "Error" ).getAttribute( "ErrorDescription" );

                messageObject.put( "error", errorMsg );
            }
            catch( Exception ee ) {
                throw e;
            }
            message = messageObject.toString();
            result = "message";
        }

        return result;
    }

    /**
     * The default action; ie, the default behavior to take if we are called. I
     * will usually build up the rule engine and model state,in order to compute
     * an initial list of tabs and display names.
     * 
     * @return The result string giving the next JSP page for the controller.
     */

    public String execute() throws ConfiguratorException, IOException
    {
        // Only the exact form of a four-digit year, two-digit fields and a 'T' separator, with no
        // zone or fraction, replaces the configuration date. Any other value is discarded in
        // favour of the current configuration date, which is also written back to configDate.
        String dateString = getConfigDate();
        if( ( dateString != null ) && ( dateString.matches( "^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}$" ) ) ) {
            setConfigurationDate( dateString );
        }
        else {
            YTimestamp configDate = getConfigurationDate();
            dateString = configDate.getString();
            setConfigDate( dateString );
        }
        m_request.setAttribute( "configDate", dateString );

        IConfigurator configurator = null;

        // Make sure we get enough information from the request to build the
        // configuration. And also validate it.
        try {
            configurator = initializeConfiguration();
        }
        catch( ConfigModelNotFoundException ex ) {
            // A missing model gives compileError. Any other ConfiguratorException propagates out
            // of execute.
            return "compileError";
        }

        // Get the usage
        String usageParam = m_request.getParameter( "usage" );
        int usage = ( usageParam == null ) ? CONFIG_USAGE : Integer.parseInt( usageParam );

        // In debug mode, save the property pool and trace messages in the session.

        log.verbose( "setting rule trace and property pool" );

        // Debug data is saved in the session for showRuleTrace. It is skipped for DEBUG_USAGE, so
        // the trace page's own request keeps the data it was called to show.
        if( ( debugParam != null ) && ( debugParam.equalsIgnoreCase( "true" ) ) && ( usage != DEBUG_USAGE ) ) {
            ArrayList<RuleEngineStateEntry> savedProperties = buildPropertiesList( state.getProperties() );
            // Keyed by the controller class name, so showRuleTrace reads the same entries.
            m_session.setAttribute( ConfiguratorController.class.getName() + ".savedProperties", savedProperties );
            m_session.setAttribute( ConfiguratorController.class.getName() + ".traceMessages", ( state ).getLog() );
        }

        if( modelBean != null ) {
            m_request.setAttribute( "modelBean", modelBean );
            String showSummary = modelBean.getStringProperty( "UI: SHOW SUMMARY" );
            if( "Yes".equalsIgnoreCase( showSummary ) ) {

                IBuildBomMessage buildBom = ( IBuildBomMessage ) OMWrapper.getObject( IBuildBomMessage.class, modelBean, modelName, state,
                                getConfigurationDate() );
                buildBom.doWalk();

                ILineItemContainer lineItemContainer = buildBom.getLineItems();
                ArrayList lineItems = lineItemContainer.getAllLineItems();
                Map<Long, IAssociatedProductStruct> adjustedPrices = new HashMap<Long, IAssociatedProductStruct>();
                // Must run before getConfigSummaryJSON, because this call fills adjustedPrices.
                // The summary then reads the service prices from that map. Under STATIC_PRICING
                // the map stays empty and the summary shows the line item prices.
                m_request.setAttribute( "pricingJsonString", getPricingSummaryJSON( configurator, lineItems, adjustedPrices ) );
                m_request.setAttribute( "summaryJsonString", getConfigSummaryJSON( configurator, lineItems, adjustedPrices ) );
            }
        }

        ArrayList<RuleEngineStateEntry> properties = buildPropertiesList( state.getProperties() );
        m_request.setAttribute( "properties", properties );

        // The returned name is ignored. The call is made for its side effect of setting configURL.
        getResultString( usage );
        return "success";
    }

    /**
     * The trapTestCase entry point. Passed the current request and parameters
     * (inside the m_request variable).
     * 
     * @return The result string giving the next JSP page for the controller.
     */

    public String trapTestCase() throws Exception
    {
        // Always returns "message". The JSON holds success and, on failure, the error description,
        // or the exception text when that text is not an error document.
        JSONObject messageObject = new JSONObject();
        try {
            initializeConfigurationForTrapping();
            YFCDocument inDoc = ModelRegressionHelper.buildInputXML( getUIContext(), modelBean, modelName, testId, groupId, description,
                            YTimestamp.newTimestamp() );
            YFCDocument outDoc = ModelRegressionHelper.invokeManageModelRegressionPicksXAPI( inDoc, getUIContext() );

            YFCElement responseElementDoc = outDoc.getDocumentElement();
            YFCElement responseElement = responseElementDoc.getChildElement( "ResponseDetails" );
            String successMessage = "TrapSuccessful";
            if( successMessage.equalsIgnoreCase( responseElement.getAttribute( "ResponseMessage" ) ) ) {
                messageObject.put( "success", true );
            }
            else {
                messageObject.put( "success", false );
            }
            message = messageObject.toString();
        }
        catch( Exception e ) {
            messageObject.put( "success", false );

            String errorMsg = e.toString();
            try {
                YFCDocument doc = YFCDocument.getDocumentFor( e.getLocalizedMessage() );
                errorMsg = doc.getDocumentElement().getChildElement( "Error" ).getAttribute( "ErrorDescription" );
            }
            catch( Exception ee ) {
                // not an error document: the exception itself is the message
            }

            messageObject.put( "error", errorMsg );

            message = messageObject.toString();
        }
        return "message";
    }

    /**
     * Sets up a configuration in the same way as initializeConfiguration, but stops after
     * applyPicks. Resolve, rule firing, price computation and page data are all skipped, so the
     * trapped test case records the picks as applied. The configurator is created directly, and
     * exitUpgrade is not handled here.
     */
    private IConfigurator initializeConfigurationForTrapping() throws Exception
    {
        // can call this multiple times so check for existence first
        setupConfigContext();

        // get the cache id for this request, generating one if missing
        configCacheId = m_request.getParameter( "configCacheId" );
        if( configCacheId == null || ( configCacheId.length() == 0 ) ) {
            configCacheId = UUID.randomUUID().toString();
        }
        m_request.setAttribute( "configCacheId", configCacheId );
        // create the configurator
        IConfigurator configurator = new Configurator();

        // set firing phase
        String firingPhaseStr = m_request.getParameter( "FiringPhase" );
        String firingPhase = ( ( firingPhaseStr != null ) && ( firingPhaseStr.trim().length() != 0 ) ) ? firingPhaseStr.trim() : null;
        configurator.setFiringPhase( ( ( firingPhaseStr == null ) || ( firingPhaseStr.trim().length() == 0 ) ) ? "ordering" : firingPhaseStr );
        if( firingPhase != null ) {
            m_request.setAttribute( "FiringPhase", firingPhase );
        }

        printRequest();
        try {
            log.verbose( "Setting up" );

            // Get ConfigurationID. Record it so that we can report back if our
            // caller sent it to us (or if we generate it)
            String configIdStr = m_request.getParameter( "ConfigurationID" );
            String configurationID = ( ( configIdStr != null ) && ( configIdStr.trim().length() != 0 ) ) ? configIdStr.trim() : "-1";
            String firstParam = m_request.getParameter( "first" );
            boolean first = ( firstParam == null ) || ( firstParam.trim().length() == 0 ) || ( firstParam.equalsIgnoreCase( "true" ) );

            /*
             * Set the "allowCartErrors" attribute. This will be recorded in the
             * request and everything will see it. By default it will be true.
             * (allowConfigErrorsInCart property is not set)
             */
            String allowCartErrors = ConfigUtils.getProperty( "allowConfigErrorsInCart", "true" );
            m_request.setAttribute( "allowCartErrors", allowCartErrors );

            // Record the configurator in the request. Later code (and custom user code)
            // can find it here.
            m_request.setAttribute( ConfiguratorController.class.getName() + ".configurator", configurator );
            // Get upgrade parameter. Set the m_request "upgrade" parameter so that
            // this will be passed back to the xml punchin. Also record it - some
            // code may not be called from XML punchin.
            String upgradeString = m_request.getParameter( "upgrade" );
            boolean upgrade = false;
            if( ( upgradeString != null )
                            && ( upgradeString.equalsIgnoreCase( "yes" ) || upgradeString.equalsIgnoreCase( "true" ) ) ) {
                m_request.setAttribute( "upgrade", "true" );
                upgrade = true;
            }

            long curTime = getConfigurationDate().getTime();
            if( m_request.getParameter( "curtime" ) != null ) {
                try {
                    curTime = Long.parseLong( m_request.getParameter( "curtime" ) );
                }
                catch( Exception e ) {
                }
            }
            m_request.setAttribute( "curtime", new Long( curTime ) );
            // The request can have a set of parameters that describe any parent or nested item that
            // this object belongs to. If we've got any paremeters with "proppool." on them we should
            // add those elements to the state later on.

            IState parentState = null;
            String depthString = null;
            int depth = 0;
            if( ( depthString = m_request.getParameter( "modeldepth" ) ) != null ) {
                depth = Integer.parseInt( depthString );

                parentState = buildParentState( depth );
            }
            m_request.setAttribute( "modeldepth", new Integer( depth ) );

            // Retrieve current promotions - temporarily we create an empty array
            m_request.setAttribute( "promotions", new ArrayList() );

            // /// End of promotions block.

            String partnerType = null;

            if( partnerType == null ) {
                // default to "General" partner unless the jsp overrides.
                partnerType = "General";
            }
            if( m_currency == null ) {
                m_currency = "";
            }

            // Capture current configuration usage from request parameters. If one is not
            // supplied we call for the initial configuration.
            String usageParam = m_request.getParameter( "usage" );
            int usage = ( usageParam == null ) ? CONFIG_USAGE : Integer.parseInt( usageParam );
            Map picks = new HashMap();

            boolean usingXmlPicks = false;

            String xml = getXML();

            String organizationCode = ( String ) getUIContext().getSession().getAttribute( "YIC_ORG_CODE" );
            String enterpriseCode = ( String ) getUIContext().getSession().getAttribute( "YIC_ENT_CODE" );
            String catalogOrgCode = ( String ) getUIContext().getSession().getAttribute( "YIC_CATALOG_ORG_CODE" );

            // If we have xml it will be used in preference.
            if( xml != null && xml.length() > 0 ) {
                IXmlPickMapper xmlPicks = processXmlPunchin( configurator, m_request, xml, upgrade, catalogOrgCode );

                modelBean = xmlPicks.getModel();
                modelName = xmlPicks.getModelName();
                first = false;
                usage = CONFIG_USAGE;
                picks = xmlPicks.getPicks();
                usingXmlPicks = true;
            }
            else {
                log.verbose( "getting model" );
                modelBean = getModelBean( catalogOrgCode, configurator, modelName );

                log.verbose( "starting calling control handlers" );
                callControlHandlers( configurator, picks, modelBean, m_request );
                log.verbose( "finished control handlers" );
                String productId = m_request.getParameter( "ProductID" );
                m_request.setAttribute( "ProductID", ( ( productId != null ) && ( productId.trim().length() != 0 ) ) ? productId : "" );

                if( ( productId != null ) && ( productId.trim().length() > 0 ) ) {
                    boolean propExists = modelBean.exists( "CONFIG: PUNCHIN SKU" );

                    ConfigProperty prop = null;
                    modelBean.set( "CONFIG: PUNCHIN SKU", productId );

                    if( !propExists ) {
                        if( ( prop = ( ConfigProperty ) modelBean.getProperties().get( "CONFIG: PUNCHIN SKU" ) ) != null ) {
                            prop.setTransient();
                        }
                    }
                    m_request.setAttribute( "ProductID", ( ( productId != null ) && ( productId.trim().length() != 0 ) ) ? productId : "" );
                }
            }

            // Record ConfigurationID now, because depending on usage we want to record the id
            // even if the modelbean was not found.
            m_request.setAttribute( "ConfigurationID", configurationID );
            m_request.setAttribute( "first", ( first ? "true" : "false" ) );

            // record current request parameters if needed for buttons in the jsp
            // If there are important parameters, it is useful to remember these URL parameters
            // on the configurator page. Here are a number of common ones.

            saveParameter( "ReturnURL" );
            saveParameter( "sendImg" );
            saveParameter( "DEBUG" );
            saveParameter( "SaveConfiguration" );

            saveUserParameters();

            // Always publish the model's name to the JSP page
            if( modelName != null ) {
                m_request.setAttribute( "Model", modelName );
            }
            // If there is no UI property for the JSP file, record the default configurator page
            // in the modelbean. It will be recovered from there automatically later on.
            if( ( modelBean.getProperties() != null ) && ( !modelBean.getProperties().exist( "UI: JSP FILENAME" ) ) ) {
                String val = ConfigUtils.getProperty( "configuratorDefaultTemplate", "configurator.jsp" );
                modelBean.set( "UI: JSP FILENAME", val );
            }

            // Set the model read only if it is passed in.
            String strReadOnly = m_request.getParameter( MODEL_READ_ONLY );
            String modelReadOnly = ( ( strReadOnly != null ) && ( strReadOnly.trim().length() != 0 ) ) ? strReadOnly.trim() : null;
            if( ( modelReadOnly != null ) && ( modelReadOnly.trim().length() > 0 ) ) {
                modelBean.set( "UI: MODEL READONLY", modelReadOnly );
            }
            m_request.setAttribute( MODEL_READ_ONLY, modelReadOnly );

            ConfigProperty upgradeFlag = null;

            if( upgrade ) {
                upgradeFlag = new ConfigProperty( "upgrade", new Double( 1 ), IProperty.NUMERIC );
            }
            else {
                upgradeFlag = new ConfigProperty( "upgrade", new Double( 0 ), IProperty.NUMERIC );
            }
            upgradeFlag.setTransient();
            modelBean.set( upgradeFlag );

            // If the modelBean is null for any reason we will delete the attribute.
            if( modelBean == null ) {
                if( log.isDebugEnabled() ) {
                    log.verbose( "Model Bean is set to null so removing the model attribute" );
                }
                m_request.removeAttribute( "modelBean" );
            }
            m_request.setAttribute( "modelBean", modelBean );

            // update entitlements and prices to modelBean
            log.verbose( "applying entitlement" );
            IPricingCache prices = null;
            String currency = ( String ) getUIContext().getSession().getAttribute( "YIC_CURRENCY" );
            String customerId = ( String ) getUIContext().getSession().getAttribute( "YIC_CUST_ID" );

            prices = configurator.retrievePrices( modelBean, currency, customerId, enterpriseCode, organizationCode, getConfigurationDate(),
                            ignoreCustomerEntitlements() );
            configurator.applyEntitlementAndPrice( modelBean, prices, currency, customerId, enterpriseCode, organizationCode, getConfigurationDate(),
                            ignoreCustomerEntitlements() );

            // ///////////////////////////////////////////////////////////////////
            // Deal with removing an item, if we need to.

            // This also operates on the user picks. At this stage we've put configurable submodels
            // back in (if there are any passed in - i.e. if we've returned from a subconfigurator)

            String removeItem = null;
            if( ( usage == CONFIG_USAGE ) && ( ( removeItem = m_request.getParameter( "removeitem" ) ) != null ) ) {
                picks.remove( removeItem );
            }

            // Find and record any caller id we intend to set this information into.
            // Set now so that it can be used by callbacks.

            String callerIdPath = m_request.getParameter( "CallerId" );
            Integer callerId = null;
            if( callerIdPath != null && callerIdPath.trim().length() > 0 ) {
                IPresItemBean item = modelBean.getObject( callerIdPath.trim() );
                if( item != null ) {
                    callerId = new Integer( item.getId() );
                }
            }
            log.verbose( "apply picks" );
            // Pick these options in the model.
            state = configurator.applyPicks( modelBean, picks, usingXmlPicks, callerId, getConfigurationDate(), ignoreCustomerEntitlements() );

        }
        catch( ConfigModelNotFoundException mnfe ) {
            m_request.setAttribute( "CompileStatus", new String( "false" ) );
            throw mnfe;
        }
        catch( ConfiguratorException ce ) {
            // If we trapped an error (leaving the form) we clean up the model bean if there is one.
            if( modelBean != null ) {
                configurator.releaseModel( modelBean );
                modelBean = null;
                modelName = null;
                state = null;
            }

            throw ce;
        }
        catch( Exception e ) {
            e.printStackTrace();
            throw new ConfiguratorException( e );
        }
        catch( Throwable e ) {
            e.printStackTrace();
            throw new ConfiguratorException( e );
        }
        return configurator;
    }

    /**
     * The displaySummary controller entry point.
     * 
     * @return The result string giving the next JSP page for the controller.
     */
    public String displaySummary()
    {
        IConfigurator configurator = null;

        // Make sure we get enough information from the request to build the
        // configuration. And also validate it.
        try {
            configurator = initializeConfiguration();

            IBuildBomMessage buildBom = ( IBuildBomMessage ) OMWrapper.getObject( IBuildBomMessage.class, modelBean, modelName, state,
                            getConfigurationDate() );
            buildBom.doWalk();

            ILineItemContainer lineItemContainer = buildBom.getLineItems();
            ArrayList lineItems = lineItemContainer.getAllLineItems();
            m_request.setAttribute( "lineitems", lineItems );

            ArrayList<RuleEngineStateEntry> properties = buildPropertiesList( state.getProperties() );
            m_request.setAttribute( "properties", properties );
        }
        catch( ConfigModelNotFoundException ex ) {
            return "compileError";
        }
        catch( ConfiguratorException ex ) {
            log.error( ex.getMessage(), ex );

            return "compileError";
        }
        return "success";
    }

    /**
     * The addToCart entry point.
     * 
     * @return The result string giving the next JSP page for the controller.
     */
    public String addToCart()
    {
        IConfigurator configurator = null;
        // Make sure we get enough information from the request to build the
        // configuration. And also validate it.
        try {
            configurator = initializeConfiguration();

            String configKeyString = m_request.getParameter( "configurationKey" );
            String configKeyStringID = m_request.getParameter( "ConfigurationID" );

            // now take the configKeyStringID if it is not null
            if( ( configKeyString == null ) && ( ( configKeyStringID != null ) && ( configKeyStringID.trim().length() > 0 ) ) ) {
                configKeyString = configKeyStringID;
            }
            String configKey = null;

            if( ( configKeyString != null ) && ( configKeyString.length() > 0 ) ) {
                configKey = configKeyString.trim();
            }

            // If we're saving the configuration, get the BOM from a rerun of
            // buildbom and persist it.
            if( ( m_saveConfiguration != null ) && ( m_saveConfiguration.equalsIgnoreCase( "true" ) ) ) {
                log.verbose( "configuration key passed in as parameter with value of: " + configKey );

                IConfiguredItem parser = ( IConfiguredItem ) OMWrapper.getObject( IConfiguredItem.class );
                IBuildBomMessage buildBom = ( IBuildBomMessage ) OMWrapper.getObject( IBuildBomMessage.class, modelBean, modelName, state,
                                getConfigurationDate() );
                buildBom.doWalk();
                ILineItemContainer lineItems = buildBom.getLineItems();

                // Default type to "config" if it is 'VOID'
                String type = ( YFCObject.isVoid( configurationType ) ) ? "config" : configurationType;
                IConfigServiceHelper csh = new ConfigXAPIServiceHelper();

                // save the current configuration, using the configKey
                // key we have is new or modified depending on passed in values
                configKey = csh.persistConfiguration( m_uiContext, configKey, lineItems, type );
                m_request.setAttribute( "configurationKey", configKey );
            }

        }
        catch( ConfigModelNotFoundException ex ) {
            return "compileError";
        }
        catch( ConfiguratorException ex ) {
            log.error( ex.getMessage(), ex );

            return "compileError";
        }
        return "success";
    }

    /**
     * The subConfig entry point.
     * 
     * @return The result string giving the next JSP page for the controller.
     */
    public String handleSubConfig()
    {
        IConfigurator configurator = null;

        // Make sure we get enough information from the request to build the
        // configuration. And also validate it.
        try {
            configurator = initializeConfiguration();

            // Get the catalog organization code
            String catalogOrgCode = ( String ) getUIContext().getSession().getAttribute( "YIC_CATALOG_ORG_CODE" );

            // get the inputProperties so we know what properties to pass to this component

            // Get the un-configured sub model named in the request.

            String subModelName = m_request.getParameter( "SubModel" );
            // The submodel is loaded unconfigured. Only its input properties select which parent
            // state entries are passed down. It is released before returning.
            IModelBean subModel = configurator.getModel( catalogOrgCode, subModelName );

            // Filter properties - return the subset of properties list.
            Map subPropMap = ( subModel != null ) ? subModel.getInputProperties() : null;
            ArrayList parentProps = ( subPropMap != null ) ? configurator.getFilteredProperties( state, subPropMap ) : null;

            m_request.setAttribute(
                            "properties",
                            ( parentProps == null )
                                            ? new ArrayList<RuleEngineStateEntry>()
                                            : parentProps );

            // The configurationKey (if any) will be here in a property called "configurationKey"
            // This is going to be saved away for use later on.
            String configKeyString = m_request.getParameter( "configurationKey" );
            if( ( configKeyString != null ) && ( configKeyString.length() > 0 ) ) {
                String configKey = configKeyString.trim();
                m_request.setAttribute( "configurationKey", configKey );
            }

            // Release the submodel
            configurator.releaseModel( subModel );

            return "success";
        }
        catch( ConfigModelNotFoundException ex ) {
            log.error( ex.getMessage(), ex );

            return "compileError";
        }
        catch( ConfiguratorException ex ) {
            log.error( ex.getMessage(), ex );

            return "compileError";
        }

    }

    /**
     * The subModelReturn controller entry point.
     * 
     * @return The result string giving the next JSP page for the controller.
     */
    public String subModelReturn()
    {
        IConfigurator configurator = null;

        // Make sure we get enough information from the request to build the configuration.
        // And also validate it.
        try {
            configurator = initializeConfiguration();
        }
        catch( ConfigModelNotFoundException ex ) {
            return "compileError";
        }
        catch( ConfiguratorException ex ) {
            log.error( ex.getMessage(), ex );

            return "compileError";
        }
        // get the outputProperties so we know what properties to pass back to the parent

        Map subPropMap = modelBean.getOutputProperties();

        // Filter properties - return the subset of properties list
        ArrayList childProps = ( subPropMap != null ) ? configurator.getFilteredProperties( state, subPropMap ) : null;

        m_request.setAttribute(
                        "properties",
                        ( childProps == null )
                                        ? new ArrayList<RuleEngineStateEntry>()
                                        : childProps );
        return "success";

    }

    /**
     * The showRuleTrace controller entry point.
     * 
     * @return The result string giving the next JSP page for the controller.
     */
    public String showRuleTrace()
    {
        IConfigurator configurator = null;

        try {
            configurator = initializeConfiguration();
        }
        catch( ConfigModelNotFoundException ex ) {
            return "compileError";
        }
        catch( ConfiguratorException ex ) {
            // A configurator error is logged, and the page still shows the trace data saved in the
            // session by an earlier execute call.
            log.error( ex.getMessage(), ex );

        }
        ArrayList savedProperties = ( ArrayList ) m_session.getAttribute( ConfiguratorController.class.getName() + ".savedProperties" );
        ArrayList traceMessages = ( ArrayList ) m_session.getAttribute( ConfiguratorController.class.getName() + ".traceMessages" );

        m_request.setAttribute( "properties", savedProperties );
        m_request.setAttribute( "firingLog", traceMessages );

        return "success";

    }

    public String resolveConflict()
    {
        IConfigurator configurator = null;
        // Make sure we get enough information from the request to build the
        // configuration. And also validate it.
        try {
            configurator = initializeConfiguration();

            String itemId = m_request.getParameter( "resolveitem" );

            if( itemId != null ) {

                IItemBean item = ( modelBean ).getObject( Integer.parseInt( itemId ) );

                // Reads _recommendationCount lists, named "_recommendation[0]",
                // "_recommendation[1]" and so on. Each index below the count must exist. A
                // quantity of 0 is raised to 1 so the item shows as selected.
                int recommendationCount = item.getProperties().getInt( "_recommendationCount" );
                IListType recommendationDomain = item.getProperties().getList( "_recommendationDomain" );

                List domainMembers = null;

                ArrayList<List> recommendations = new ArrayList<List>();
                if( recommendationDomain != null ) {
                    domainMembers = recommendationDomain.getValues();
                }
                // quantity is going to be 0 typically - but just in case...
                //
                if( item.getQuantity() == 0 ) {
                    item.setQuantity( 1 );
                }

                for( int i = 0; i < recommendationCount; i++ ) {

                    IListType aRecommendation = item.getProperties().getList( "_recommendation[" + i + "]" );
                    List recommendationMembers = aRecommendation.getValues();
                    recommendations.add( recommendationMembers );
                }

                m_request.setAttribute( "_recommendationDomain", domainMembers );
                m_request.setAttribute( "_recommendations", recommendations );

            }

            ArrayList<RuleEngineStateEntry> properties = buildPropertiesList( state.getProperties() );

            // now set the properties from the state.
            m_request.setAttribute( "properties", properties );

        }
        catch( ConfigModelNotFoundException ex ) {
            return "compileError";
        }
        catch( ConfiguratorException ex ) {
            log.error( ex.getMessage(), ex );

            return "compileError";
        }
        return "success";
    }

    /**
     * The conflict Resolution controller entry point.
     * 
     * @return The result string giving the next JSP page for the controller.
     */
    public String conflictResolution()
    {
        IConfigurator configurator = null;
        // Make sure we get enough information from the request to build the
        // configuration. And also validate it.
        try {
            configurator = initializeConfiguration();

            String constraintSelectionString = m_request.getParameter( "constraintSelection" );
            String itemId = m_request.getParameter( "resolveitem" );
            // if we have a selection then resolve it - this involves just removing
            // all items that appear in the domain that are not in the selected
            // recommendation.
            //
            if( ( itemId != null ) && ( constraintSelectionString != null ) ) {
                // get our resolve item that has the domain and
                // recommendation list of lists.
                //
                IItemBean item = ( modelBean ).getObject( Integer.parseInt( itemId ) );

                // build the domain and selected recommendation
                //
                IListType recommendationDomain = item.getProperties().getList( "_recommendationDomain" );

                List domainMembers = recommendationDomain.getValues();

                // / here the recommendationMembers will be built based on the incoming parameter
                //
                IListType aRecommendation = item.getProperties().getList( "_recommendation[" + constraintSelectionString + "]" );
                List recommendationValues = aRecommendation.getValues();
                int i;
                // remove any domain objects that aren't on the selected recommendation
                //
                for( i = 0; i < domainMembers.size(); i++ ) {
                    String curMember = ( String ) domainMembers.get( i );
                    IItemBean curItem = modelBean.getObject( curMember );
                    if( ( !isInList( curMember, recommendationValues ) ) && ( curItem != null ) ) {

                        // here we set the quantity of the item in the domain to 0 to remove it.
                        //
                        curItem.setQuantity( 0 );
                    }
                    else if( curItem != null ) {
                        // just be sure the quantity is set if existing in the domain and the recommendation list
                        // these would normally be accompanied by 0 quantity being either duplicates with incorrect
                        // value or secondaries of items being resolved to other items.
                        //
                        if( curItem.getQuantity() == 0 ) {
                            curItem.setQuantity( 1 );
                        }
                    }
                }
                // make sure other items of selected recommendation are on.
                //
                for( i = 0; i < recommendationValues.size(); i++ ) {
                    String newMember = ( String ) recommendationValues.get( i );
                    IItemBean curItem = modelBean.getObject( newMember );
                    // Quantities are changed on the model bean after initializeConfiguration has
                    // fired the rules.
                    if( ( !isInList( newMember, domainMembers ) ) && ( curItem != null ) ) {
                        if( curItem.getQuantity() == 0 ) {
                            curItem.setQuantity( 1 );
                        }
                    }
                }
            }
            ArrayList<RuleEngineStateEntry> properties = buildPropertiesList( state.getProperties() );

            m_request.setAttribute( "properties", properties );

        }
        catch( ConfigModelNotFoundException ex ) {
            return "compileError";
        }
        catch( ConfiguratorException ex ) {
            log.error( ex.getMessage(), ex );

            return "compileError";
        }
        return "success";
    }

    /**
     * The performUpgrade controller entry point. It compares the old
     * configuration kept in the session with the new one and publishes the
     * items and the upgrade configuration to the request.
     * 
     * @return The result string giving the next JSP page for the controller.
     */
    public String performUpgrade()
    {
        IConfigurator configurator = null;
        // Make sure we get enough information from the request to build the
        // configuration. And also validate it.
        try {
            configurator = initializeConfiguration();

            // Get the original configuration XML string from the session.
            String originalXmlString = ( String ) m_request.getSession().getAttribute( this.getClass().getName() + ".upgradeData" );

            // Create a new xml parser of the selected type.
            IConfiguredItem parser = ( IConfiguredItem ) OMWrapper.getObject( IConfiguredItem.class );
            ILineItemContainer oldConfig = parser.parse( originalXmlString );

            // Get the bom tree information based on the new picks.

            IBuildBomMessage buildBom = ( IBuildBomMessage ) OMWrapper.getObject( IBuildBomMessage.class, modelBean, modelName, state, getConfigurationDate() );
            // get the new configuration snapshot
            buildBom.doWalk();

            ILineItemContainer newConfig = buildBom.getLineItems();
            ArrayList newItems = newConfig.getAllLineItems();
            ArrayList oldItems = oldConfig.getAllLineItems();

            // The difitems are the items that differ between the old and the new configuration.

            ArrayList difItems = UpgradeUtilities.diffItems( ( ( ConfigState ) state ), modelBean, oldConfig, newConfig );

            // Both configurations are written out to XML and parsed again before
            // building the upgrade configuration.

            String upgradeConfig = UpgradeUtilities.buildUpgradeConfig( difItems,
                            parser.parse( parser.toXML( oldConfig, "UTF-8" ) ),
                            parser.parse( parser.toXML( newConfig, "UTF-8" ) ) );

            m_request.setAttribute( "newitems", newItems );
            m_request.setAttribute( "olditems", oldItems );
            m_request.setAttribute( "difitems", difItems );

            m_request.setAttribute( "upgradexml", upgradeConfig );
        }
        catch( ConfigModelNotFoundException ex ) {
            return "compileError";
        }
        catch( ConfiguredItemException ex ) {
            log.error( ex.getMessage(), ex );

        }
        catch( ConfiguratorException ex ) {
            log.error( ex.getMessage(), ex );

            return "compileError";
        }
        catch( SelnoliaException ex ) {
            log.error( ex.getMessage(), ex );

        }
        return "success";
    }

    /**
     * getDebug: get the debugging variable from the configurator.
     */
    public String getDEBUG()
    {
        return debugParam;
    }

    /**
     * setDebug: update the debugging variable. This runs when the initial
     * request is picked up by the framework.
     */
    public void setDEBUG( String debug )
    {
        this.debugParam = debug;
    }

    public String getConfigURL()
    {
        return configURL;
    }

    public void setConfigURL( String url )
    {
        this.configURL = url;
    }

    public void setReturnURL( String url )
    {
        m_returnURL = url;
    }

    public String getReturnURL()
    {
        return m_returnURL;
    }

    public String getDisplayHeader()
    {

        // Reading the header also publishes it as a request attribute.
        m_request.setAttribute( "displayHeader", m_displayHeader );
        return m_displayHeader;
    }

    /**
     * Splits at the last '/'. Example: "cfg/ui/header" gives namespace "cfg/ui" and action
     * "header". With no slash, or only one at index 0, the whole header becomes the action and the
     * namespace keeps its earlier value. A null header throws.
     */
    public void setDisplayHeader( String header )
    {
        this.m_displayHeader = header;

        // now split the header into two strings
        // nameSpace and action name
        // nameSpace will be obtained by finding the last occurence of /
        // action name will be obtained from everything after that

        int nIndex = m_displayHeader.lastIndexOf( "/" );

        if( nIndex > 0 ) {
            setHeaderNamespace( m_displayHeader.substring( 0, nIndex ) ); // header namespace
            setHeaderAction( m_displayHeader.substring( nIndex + 1 ) ); // header action
        }
        else {

            setHeaderAction( header );
        }

    }

    public String getDisplayFooter()
    {

        m_request.setAttribute( "displayFooter", m_displayFooter );
        return m_displayFooter;
    }

    /**
     * Split in the same way as setDisplayHeader. A footer with no usable slash leaves the footer
     * namespace as it was.
     */
    public void setDisplayFooter( String footer )
    {
        this.m_displayFooter = footer;

        // now split the footer into two strings
        // nameSpace and action name to dynamically set tags
        // nameSpace will be obtained by finding the last occurence of /
        // action name will be obtained from everything after that
        int nIndex = m_displayFooter.lastIndexOf( "/" );

        if( nIndex > 0 ) {
            setFooterNamespace( m_displayFooter.substring( 0, nIndex ) ); // footer namespace
            setFooterAction( m_displayFooter.substring( nIndex + 1 ) ); // footer action
        }
        else {

            setFooterAction( footer );
        }

    }

    public String getHeaderAction()
    {
        return m_headerAction;
    }

    public void setHeaderAction( String actionName )
    {
        this.m_headerAction = actionName;

    }

    public String getHeaderNamespace()
    {
        return m_headerNamespace;
    }

    public void setHeaderNamespace( String nameSpace )
    {
        this.m_headerNamespace = nameSpace;

    }

    public String getFooterAction()
    {
        return m_footerAction;
    }

    public void setFooterAction( String actionName )
    {
        this.m_footerAction = actionName;

    }

    public String getFooterNamespace()
    {
        return m_footerNamespace;
    }

    public void setFooterNamespace( String nameSpace )
    {
        this.m_footerNamespace = nameSpace;

    }

    public String getConfigCacheId()
    {
        return configCacheId;
    }

    public void setConfigCacheId( String cid )
    {
        this.configCacheId = cid;
    }

    public String getCancelURL()
    {
        return m_cancelURL;
    }

    public void setCancelURL( String url )
    {
        this.m_cancelURL = url;
    }

    public String getModelReadOnly()
    {
        return m_modelReadOnly;
    }

    public void setModelReadOnly( String readOnly )
    {
        this.m_modelReadOnly = readOnly;
    }

    public String getFiringPhase()
    {
        return m_firingPhase;
    }

    public void setFiringPhase( String phase )
    {
        this.m_firingPhase = phase;
    }

    public String getCallerId()
    {
        return m_callerId;
    }

    public void setCallerId( String id )
    {
        this.m_callerId = id;
    }

    public String getProductID()
    {
        return m_productID;
    }

    public void setProductID( String id )
    {
        this.m_productID = id;
    }

    public String getCurtime()
    {
        return m_curtime;
    }

    public void setCurtime( String time )
    {

        this.m_curtime = time;
    }

    public String getUpgrade()
    {
        return m_upgrade;
    }

    public void setUpgrade( String upgrade )
    {
        this.m_upgrade = upgrade;
    }

    public String getDoneButton()
    {
        return m_doneButton;
    }

    public void setDoneButton( String buttonText )
    {
        this.m_doneButton = buttonText;
    }

    public String getSaveConfiguration()
    {
        return m_saveConfiguration;
    }

    public void setSaveConfiguration( String saveOnReturn )
    {
        this.m_saveConfiguration = saveOnReturn;
    }

    // variables that get passed to JSP page
    IModelBean modelBean = null;
    IState state = null;

    String configCacheId = null;
    String[] hideTabsName = null;

    // ---------------------------------------------------------
    // Handlers for action state
    // ---------------------------------------------------------

    String debugParam;
    String configURL;

    String m_returnURL;
    String m_displayHeader;
    String m_displayFooter;
    String m_headerAction;
    String m_footerAction;
    String m_headerNamespace;
    String m_footerNamespace;
    String m_cancelURL;
    String m_saveConfiguration;

    private String m_modelReadOnly;

    private String m_firingPhase;

    private String m_callerId;

    private String m_productID;

    private String m_curtime;

    private String m_upgrade;

    private String m_doneButton;

}
