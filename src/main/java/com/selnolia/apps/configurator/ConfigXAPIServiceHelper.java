/*
 * Builds XML request documents for a set of configuration-service mashups, runs each one through
 * SCUIMashupHelper.invokeMashup with the caller's UI context, and turns the replies into
 * ServiceDocument, ILineItemContainer, configuration detail, Properties or pricing-summary
 * objects. Most public operations follow the same path: a private createInputFor... method
 * assembles the request root, the request and reply are written to the verbose log, the reply
 * element's owner document is wrapped in a YFCDocument, and a private extractor or a constructor
 * reads the result. Currency, customer, enterprise, buyer and organization attributes are copied
 * from the HTTP session by setPricingAttributes into the requests that need them. Line item
 * containers go to and from XML through an IConfiguredItem obtained from OMWrapper. The class
 * keeps no instance state; business rules are cached in the session so that later calls skip their
 * mashup.
 */
package com.selnolia.apps.configurator;

import com.selnolia.api.apps.configService.FilterSpec;
import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.InvalidModelTypeException;
import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.apps.configurator.IAssociatedProductStruct;
import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.apps.configurator.IPricingSummary;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCException;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/***
 * This class is an implementation of the IConfigServiceHelper interface for the
 * YantraConfigurator.
 */
public class ConfigXAPIServiceHelper implements IConfigServiceHelper {

    /**
     * Mashup identifiers handed to SCUIMashupHelper.invokeMashup; each public operation below uses
     * one of them, and getModel picks between the flat and the regular model identifier according
     * to its type argument.
     */
    public static final String EXTRACT_PICKS_FROM_CONFIGURATION_BOM_MASHUP_ID =
        "extractPicksFromConfigurationBOM001";
    public static final String GENERATE_CONFIGURATION_BOM_MASHUP_ID =
        "generateConfigurationBOM001";
    public static final String GET_CONFIGURATION_MODEL_MASHUP_ID =
        "getConfigurationModel001";
    public static final String GET_FLAT_CONFIGURATION_MODEL_MASHUP_ID =
        "getFlatConfigurationModel001";
    public static final String GET_MODEL_GROUPS_AND_MODELS_MASHUP_ID =
        "getModelGroupsAndModels001";
    public static final String PROCESS_CONFIGURATION_PICKS_MASHUP_ID =
        "processConfigurationPicks001";
    public static final String VALIDATE_CONFIGURATION_MASHUP_ID =
        "validateConfiguration001";

    /**
     * Identifiers for the persisted-configuration operations: getConfigurationDetail,
     * persistConfiguration, removeConfiguration and getConfigurationList use these four in that
     * order.
     */
    public static final String GET_CONFIGURATION_DETAIL_MASHUP_ID =
        "getConfigurationDetail001";
    public static final String MANAGE_CONFIGURATION_BOM_MASHUP_ID =
        "manageConfiguration001";
    public static final String REMOVE_CONFIGURATION_BOM_MASHUP_ID =
        "removeConfiguration001";
    public static final String GET_CONFIGURATION_LIST_MASHUP_ID =
        "getConfigurationList001";
    /**
     * Used by getBusinessRules on a session-cache miss.
     */
    public static final String GET_RULE_LIST_MASHUP_ID = 
        "getRuleList001";
    /**
     * Shared by getItemPrices and getItemPricesForSKU; the two differ only in the request they
     * build and in how they read the reply.
     */
    public static final String GET_ITEM_PRICE_MASHUP_ID =
        "getItemPrice001";
    
    /**
     * Session attribute key under which cacheBusinessRules stores the Properties built from the
     * rule list and from which getCachedBusinessRules reads them back, so the cache lasts as long
     * as the session.
     */
    private static final String SIC_BUSINESS_RULES = 
        "SIC.BUSINESS_RULES";
    
    /**
     * Used only by getCatalogOrgCode, which takes its context from ContextHolder rather than from
     * a parameter.
     */
    public static final String GET_CATALOG_ORG_MASHUP_ID = "getCatalogOrganization001";
    
    /**
     * Request and reply documents are logged only at verbose level, behind isVerboseEnabled checks
     * so getString is not called otherwise; a missing currency or organization code in the session
     * is logged as a warning.
     */
    private static final YFCLogCategory log =
       YFCLogCategory.instance(ConfigXAPIServiceHelper.class);
    
    /***
     * This method will generate a document for extracting picks.  The document
     * will be in the form:
     *   <ExtractPicks ConfigurationDate="today" Country="US" Currency="USD" CustomerID=""
     *   EnterpriseCode="" Language="en" OrganizationCode="">
     *   ...the configured item BOM...
     *   </ExtractPicks>
     * @param container the ILineItemContainer holding the customer selections.
     * @param configurationDate the date of configuration.
     * @param ignoreCustomerEntitlements whether or not customer entitlements should be ignored.
     * @return a ServiceDocument that will be the output of the Configuration Service.
     */
    public ServiceDocument extractPicksFromConfigurationBom(SCUIContext uiContext,
                                                            ILineItemContainer container, String language, String country,
                                                            YTimestamp configurationDate,
                                                            boolean ignoreCustomerEntitlements) throws InvalidModelLocaleException {
        //create the input document
        YFCDocument apiDoc =
            createInputForExtractPicks(uiContext,container,
                                       language,country,
                                       configurationDate,ignoreCustomerEntitlements);
        //DEBUG
        if (log.isVerboseEnabled())
            log.verbose("Input to extractPicksFromConfigurationBOM : "+apiDoc.getString());
        // The request is sent as the root element of the built document, and the reply is cast to
        // Element because every reply here is read through its attributes or its owner document.
        Element outElement =
            (Element)SCUIMashupHelper.invokeMashup(EXTRACT_PICKS_FROM_CONFIGURATION_BOM_MASHUP_ID,
                                                   apiDoc.getDocument().getDocumentElement(),uiContext);
        // The reply element's owner document is wrapped rather than the element alone, so the
        // ServiceDocument gets the whole reply document.
        YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
        if (log.isVerboseEnabled())
            log.verbose("Output to extractPicksFromConfigurationBOM : "+outDoc.getString());
        ServiceDocument sd = new ServiceDocument(outDoc);
        return sd;
    }
    
    /***
     * This method will create the input document for the extract picks mashup.
     */
    private YFCDocument createInputForExtractPicks(SCUIContext uiContext,
                                                   ILineItemContainer container, String language, String country,
                                                   YTimestamp configurationDate, boolean ignoreCustomerEntitlements) {
        // The ExtractPicks request document; the container's BOM is parsed into a separate
        // document and later imported under its root.
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCDocument bom = null;
        // The configured-item service serializes the container to XML; a new instance is fetched
        // on each call, and none is kept in a field.
        IConfiguredItem configuredItem = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
        try{
            // The container is turned into a UTF-8 XML string and parsed back, because the request
            // needs a YFC element tree it can import, not a string.
            String bomXml = configuredItem.toXML(container,"UTF-8");
            bom = YFCDocument.parse(bomXml);
        }catch(SAXException e){
            // Each of the three checked failures (parsing, I/O, container serialization) prints
            // its trace and is rethrown as the unchecked YFCException, so the caller never gets a
            // request without a BOM.
            e.printStackTrace();
            throw new YFCException(e);
        }
        catch(IOException e){
            e.printStackTrace();
            throw new YFCException(e);
        }
        catch(ConfiguredItemException e){
            e.printStackTrace();
            throw new YFCException(e);
        }
        // Session pricing attributes are written first; Country and Language then come from the
        // parameters, not the session.
        YFCElement apiElement = inDoc.createElement("ExtractPicks");
        setPricingAttributes(uiContext,apiElement);
        apiElement.setAttribute("Country",country);
        apiElement.setAttribute("Language",language);
        inDoc.appendChild(apiElement);
        //add the bom element
        YFCElement bomElement = bom.getDocumentElement();
        // The BOM root belongs to the parsed document, so it is deep-imported into inDoc (children
        // included) before it can be appended under ExtractPicks.
        YFCNode tempNode = inDoc.importNode(bomElement,true);
        apiElement.appendChild(tempNode);
        //set the date
        apiElement.setDateTimeAttribute("ConfigurationDate",
                                        configurationDate);
        // Booleans travel in these requests as the strings Y and N.
        apiElement.setAttribute("IgnoreCustomerEntitlements",
                                ignoreCustomerEntitlements ? "Y" : "N");
        return inDoc;
    }
    
    /**
     * Copies up to five session attributes onto apiElement, each only when the session holds a
     * non-null value: YIC_CURRENCY becomes Currency, YIC_CUST_ID CustomerID, YIC_ENT_CODE
     * EnterpriseCode, YIC_BUYER_USER_ID BuyerUserId and YIC_ORG_CODE OrganizationCode. Each value
     * is cast to String. For example, a session holding YIC_CURRENCY="USD" and no YIC_CUST_ID
     * yields Currency="USD" and no CustomerID attribute, with only a verbose log line for the
     * missing customer.
     */
    private void setPricingAttributes(SCUIContext uiContext,
                                      YFCElement apiElement) {
        // A missing currency is logged at warn level, unlike the customer, enterprise and buyer
        // values, which are only noted at verbose level.
        if (uiContext.getSession().getAttribute("YIC_CURRENCY") != null)
            apiElement.setAttribute("Currency",
                                    (String)uiContext.getSession().getAttribute("YIC_CURRENCY"));
        else 
            log.warn("Currency not found in Context.");
        
        
        if (uiContext.getSession().getAttribute("YIC_CUST_ID") != null)
            apiElement.setAttribute("CustomerID",
                                    (String)uiContext.getSession().getAttribute("YIC_CUST_ID"));
        else {
            if (log.isVerboseEnabled())
                log.verbose("CustomerID not found in Context.");
        }

        if (uiContext.getSession().getAttribute("YIC_ENT_CODE") != null)
            apiElement.setAttribute("EnterpriseCode",
                                    (String)uiContext.getSession().getAttribute("YIC_ENT_CODE"));
        else {
            if (log.isVerboseEnabled())
                log.verbose("EnterpriseCode not found in Context.");
        }

        if (uiContext.getSession().getAttribute("YIC_BUYER_USER_ID") != null)
            apiElement.setAttribute("BuyerUserId",
                                    (String)uiContext.getSession().getAttribute("YIC_BUYER_USER_ID"));
        else {
            if (log.isVerboseEnabled())
                log.verbose("BuyerUserId not found in Context.");
        }

        // A missing organization code is the second case logged as a warning; the element still
        // gets the other attributes.
        if (uiContext.getSession().getAttribute("YIC_ORG_CODE") != null)
            apiElement.setAttribute("OrganizationCode",
                                    (String)uiContext.getSession().getAttribute("YIC_ORG_CODE"));
        else
            log.warn("OrganizationCode not found in Context.");
    }
    
    /***
     * This method will produce a ILineItemContainer that represents the shopping selections
     * of the user.  It uses the generated picks to persist that in a more standard
     * order management structure.
     */
    public ILineItemContainer generateConfigurationBom(SCUIContext uiContext,
                                                       ArrayList picks, String modelPath,
                                                       String language, String country,
                                                       String currency, String customerId,
                                                       String enterpriseCode, String organizationCode,
                                                       YTimestamp configurationDate,
                                                       boolean ignoreCustomerEntitlements) throws InvalidModelLocaleException {
        //create the input document
        YFCDocument apiDoc =
            this.createInputForGenerateConfiguration(uiContext,picks,modelPath,
                                                     language,country,
                                                     configurationDate,ignoreCustomerEntitlements);
        //DEBUG 
        if (log.isVerboseEnabled())
            log.verbose("Input to generateConfigurationBOM : "+apiDoc.getString());

        // The GenerateBom reply is expected to carry a BOM as its root element, which is parsed
        // straight back into a line item container below.
        Element outElement =
            (Element)SCUIMashupHelper.invokeMashup(GENERATE_CONFIGURATION_BOM_MASHUP_ID,
                                                   apiDoc.getDocument().getDocumentElement(),uiContext);
        // The owner document is used only for the verbose log; parsing reads its document element.
        YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
        if (log.isVerboseEnabled())
            log.verbose("Output to generateConfigurationBOM : "+outDoc.getString());
        // The configured-item service here parses the reply instead of serializing a container.
        IConfiguredItem configuredItem = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
        ILineItemContainer outContainer = null;
        try{
            // If parsing throws ConfiguredItemException, the trace is printed and outContainer
            // stays null, so callers of generateConfigurationBom must handle a null result.
            outContainer = configuredItem.parse(outDoc.getDocumentElement());
        }catch(ConfiguredItemException e){
            e.printStackTrace();
        }
        return outContainer; 
    }
    
    /**
     * Builds a GenerateBom root with the session pricing attributes plus Country, Language and
     * Path, a Picks child when there are picks, and the configuration date and entitlement flag.
     * The picks list is raw: each entry is cast to Pick, so a non-Pick entry raises
     * ClassCastException.
     */
    private YFCDocument createInputForGenerateConfiguration(SCUIContext uiContext,
                                                            ArrayList picks, String modelPath,
                                                            String language, String country,
                                                            YTimestamp configurationDate,
                                                            boolean ignoreCustomerEntitlements) {
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCElement apiElement = inDoc.createElement("GenerateBom");
        setPricingAttributes(uiContext,apiElement);
        apiElement.setAttribute("Country",country);
        apiElement.setAttribute("Language",language);
        apiElement.setAttribute("Path",modelPath);
        inDoc.appendChild(apiElement);
        //create the picks element
        if (picks != null && picks.size() > 0) {
            YFCElement picksElement = inDoc.createElement("Picks");
            apiElement.appendChild(picksElement);
            Iterator iter = picks.iterator();
            while (iter.hasNext()) {
                // Each pick becomes one Pick element; for example a pick with path "A/B", quantity
                // 2 and value "x" gives Item="A/B" Quantity="2" Value="x". The type of the pick is
                // not consulted here, unlike in createInputForManagePicks.
                Pick pick = (Pick)iter.next();
                YFCElement pickElement = inDoc.createElement("Pick");
                pickElement.setAttribute("Item",pick.getPath());
                pickElement.setAttribute("Quantity",
                                         new Integer(pick.getQuantity()).toString());
                pickElement.setAttribute("Value",pick.getValue());
                picksElement.appendChild(pickElement);
            }
        }
        //set the date
        apiElement.setDateTimeAttribute("ConfigurationDate",
                                        configurationDate);
        apiElement.setAttribute("IgnoreCustomerEntitlements",
                                ignoreCustomerEntitlements ? "Y" : "N");
        return inDoc;
    }
    
    /***
     * This method will return the model information filtered if necessary
     * starting from the modelPath and up to the depth indicated.
     * @param filter the filter around what is included and excluded from the returned model.
     * @param modelPath The starting path to gather from.  Null if everything.
     * @param depth The number of nodes deep to go.
     * @param catalogOrgCode the organization code from where the model will be retrieved.
     * @return a ServiceDocument containing the results.
     */
    public ServiceDocument getModel(SCUIContext uiContext, ModelNodeFilter filter,
                                    String modelPath, int depth, int type,
                                    String language, String country, String catalogOrgCode) throws InvalidModelLocaleException {
        //create the input document
        YFCDocument apiDoc =
            this.createInputForGetModel(uiContext,filter,modelPath,depth,type,language,country, catalogOrgCode);
        //DEBUG
        if (log.isVerboseEnabled())
            log.verbose("Input to getModel : "+apiDoc.getString());
        // No pricing attributes are added for model retrieval; the request carries only locale,
        // path, depth, organization and filters.
        Element outElement = null;
        try{
            // A type of 0 selects the flat model mashup; any other value, negative ones included,
            // selects the regular model mashup.
            if (type==0)
                outElement =
                    (Element)SCUIMashupHelper.invokeMashup(GET_FLAT_CONFIGURATION_MODEL_MASHUP_ID,
                                                           apiDoc.getDocument().getDocumentElement(),uiContext);
            else
                outElement =
                    (Element)SCUIMashupHelper.invokeMashup(GET_CONFIGURATION_MODEL_MASHUP_ID,
                                                           apiDoc.getDocument().getDocumentElement(),uiContext);
        }catch(Throwable t){
            // The failure is printed and then rethrown unchanged, so callers see the original
            // exception.
            t.printStackTrace();
            throw t;
        }
        // The whole reply document is wrapped for the caller, as in
        // extractPicksFromConfigurationBom.
        YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
        if (log.isVerboseEnabled())
            log.verbose("Output to getModel : "+outDoc.getString());
        ServiceDocument sd = new ServiceDocument(outDoc);
        return sd;
    }
    
    /**
     * Builds a Model root with Country, Language, Path, Depth and OrganizationCode; depth is
     * written as its decimal string, for example 3 becomes "3".
     */
    private YFCDocument createInputForGetModel(SCUIContext uiContext,
                                               ModelNodeFilter filter,
                                               String modelPath, int depth,
                                               int type, String language,
                                               String country, String catalogOrgCode) {
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCElement apiElement = inDoc.createElement("Model");
        apiElement.setAttribute("Country",country);
        apiElement.setAttribute("Language",language);
        apiElement.setAttribute("Path",modelPath);
        apiElement.setAttribute("Depth",new Integer(depth).toString());
        apiElement.setAttribute("OrganizationCode",catalogOrgCode);
        // Filters are optional here: a null filter adds no Include or Exclude elements.
        if (filter != null) {
            // Inclusions are appended before exclusions, so all Include children precede all
            // Exclude children.
            addFilters(inDoc,apiElement,filter.getInclusions(),true);
            addFilters(inDoc,apiElement,filter.getExclusions(),false);
        }
        inDoc.appendChild(apiElement);
        return inDoc;
    }
    
    /**
     * Appends one Include or Exclude child directly under apiElement, with no wrapper element, for
     * every FilterSpec in the list, in list order. A null list adds nothing. Entries are cast to
     * FilterSpec, so the raw list must hold only those.
     */
    private void addFilters(YFCDocument inDoc, YFCElement apiElement,
                            ArrayList filters, boolean isInclude) {
        if (filters == null)
            return;

        //create a filter element for each filter spec
        Iterator iter = filters.iterator();
        while (iter.hasNext()) {
            FilterSpec filterSpec = (FilterSpec)iter.next();
            YFCElement filterElement = null;
            if (isInclude)
                filterElement = inDoc.createElement("Include");
            else
                filterElement = inDoc.createElement("Exclude");
            // Class is always written; Name, Path and Type are written only when non-null, so a
            // spec with just a class name and path gives for example Include Class="c" Path="p".
            filterElement.setAttribute("Class",filterSpec.getClassName());
            if (filterSpec.getName() != null)
                filterElement.setAttribute("Name",filterSpec.getName());
            if (filterSpec.getPath() != null)
                filterElement.setAttribute("Path",filterSpec.getPath());
            if (filterSpec.getType() != null)
                filterElement.setAttribute("Type",filterSpec.getType());
            apiElement.appendChild(filterElement);
        }        
    }
    
    /***
     * This method will return a ServiceDocument that contains the model information
     * requested.
     * @param startingGroup The topmost path to retrieve information from.  Nothing will be
     * returned for this group or higher. <br/>
     * Null if everything.
     * @param depth The number of levels deep to go.
     * @param callingOrgCode The organization code of the caller.
     * @return a ServiceDocument containing the results.
     */
    public ServiceDocument getModels(SCUIContext uiContext, String startingGroup,
                                     int depth, String language, String country,
                                     String callingOrgCode) throws InvalidModelLocaleException,
                                                                    InvalidModelTypeException,
                                                                    InvalidModelPathException {
        //create the input document
        YFCDocument apiDoc =
            this.createInputForGetModels(uiContext,startingGroup,depth,
                                         language,country,callingOrgCode);
        //DEBUG
        if (log.isVerboseEnabled())
            log.verbose("Input to getModelGroupsAndModels : "+apiDoc.getString());
        // Same invoke, wrap and log sequence as getModel, but always with the model-groups mashup
        // and no type choice.
        Element outElement =
            (Element)SCUIMashupHelper.invokeMashup(GET_MODEL_GROUPS_AND_MODELS_MASHUP_ID,
                                                   apiDoc.getDocument().getDocumentElement(),uiContext);
        YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
        if (log.isVerboseEnabled())
            log.verbose("Output to getModelGroupsAndModels : "+outDoc.getString());
        ServiceDocument sd = new ServiceDocument(outDoc);
        return sd;
    }
    
    /**
     * Builds a Models root whose Group attribute is the starting group; no pricing attributes are
     * added, and the caller's organization goes into CallingOrganizationCode.
     */
    private YFCDocument createInputForGetModels(SCUIContext uiContext,
                                                String startingGroup,
                                                int depth, String language,
                                                String country, String callingOrgCode) {
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCElement apiElement = inDoc.createElement("Models");
        apiElement.setAttribute("Country",country);
        apiElement.setAttribute("Language",language);
        apiElement.setAttribute("Group",startingGroup);
        apiElement.setAttribute("Depth",new Integer(depth).toString());
        apiElement.setAttribute("CallingOrganizationCode",callingOrgCode);
        inDoc.appendChild(apiElement);
        return inDoc;
    }
    
    /***
     * This method manages the picks (product selections) and/or the filtering
     * on a model being developed.
     * @param picks An array of pick structures.
     * @param filter A filter for which nodes to include/exclude.
     * @param modelPath The path of the model
     * @param depth The number of levels deep to go
     * @return a ServiceDocument value containing the state of the configuration model.
     */
    public ServiceDocument managePicks(SCUIContext uiContext, ArrayList picks,
                               ModelNodeFilter filter, String modelPath,
                               int depth, String language,
                               String country, String resolveItem,
                               String currency, String customerId, String enterpriseCode,
                               String organizationCode, YTimestamp configurationDate,
                               boolean ignoreCustomerEntitlements) throws InvalidModelLocaleException {
        //create the input document
        YFCDocument apiDoc =
            this.createInputForManagePicks(uiContext,picks,filter,modelPath,
                                           depth,language,country,
                                           resolveItem,
                                           configurationDate,
                                           ignoreCustomerEntitlements);
        
        //DEBUG
        if (log.isVerboseEnabled())
            log.verbose("Input to processConfigurationPicks : "+apiDoc.getString());
        // The reply is returned as a ServiceDocument describing the configuration model after the
        // picks were applied.
        Element outElement =
            (Element)SCUIMashupHelper.invokeMashup(PROCESS_CONFIGURATION_PICKS_MASHUP_ID,
                                                   apiDoc.getDocument().getDocumentElement(),uiContext);
        YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
        if (log.isVerboseEnabled())
            log.verbose("Output to processConfigurationPicks : "+outDoc.getString());
        ServiceDocument sd = new ServiceDocument(outDoc);
        return sd;
    }
    
    /**
     * Builds a ManagePicks root carrying pricing, locale, Path, Depth, ResolveItem, date and
     * entitlement flag, then Include and Exclude children, then a Picks child, with AddPick and
     * RemovePick elements as siblings of Picks. The filter is read without a null check, so
     * callers must always pass one, unlike createInputForGetModel.
     */
    private YFCDocument createInputForManagePicks(SCUIContext uiContext,
                                                  ArrayList picks,
                                                  ModelNodeFilter filter,
                                                  String modelPath, int depth,
                                                  String language,
                                                  String country,
                                                  String resolveItem, 
                                                  YTimestamp configurationDate,
                                                  boolean ignoreCustomerEntitlements) {
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCElement apiElement = inDoc.createElement("ManagePicks");
        // Pricing attributes go on first and are then joined by the parameter-derived attributes;
        // none of the names overlap, so no value is overwritten.
        setPricingAttributes(uiContext,apiElement);
        apiElement.setAttribute("Country",country);
        apiElement.setAttribute("Language",language);
        apiElement.setAttribute("Path",modelPath);
        apiElement.setAttribute("Depth",new Integer(depth).toString());
        apiElement.setAttribute("ResolveItem",resolveItem);
        inDoc.appendChild(apiElement);
        //set the date
        apiElement.setDateTimeAttribute("ConfigurationDate",
                                        configurationDate);
        apiElement.setAttribute("IgnoreCustomerEntitlements",
                                ignoreCustomerEntitlements ? "Y" : "N");
        //add in the filters
        addFilters(inDoc,apiElement,filter.getInclusions(),true);
        // Filter elements are appended before the Picks element, so they come first among the
        // root's children.
        addFilters(inDoc,apiElement,filter.getExclusions(),false);
        //create the picks element
        if (picks != null && picks.size() > 0) {
            YFCElement picksElement = inDoc.createElement("Picks");
            apiElement.appendChild(picksElement);
            //the picks are split up into 3 possible groups, picks (meaning the existing one) 
            //addpicks (creating one) and removing picks. As we have only one kind of picks, we need to divide it into 
            //these 3 possible groups which we do here.
            for(int i = 0; i < picks.size(); i++){
                Pick pick = (Pick)picks.get(i);
                YFCElement addorRemove = null;
                // The Picks element is already attached when the first pick is an add or a remove,
                // so an empty Picks element is still sent when no plain picks exist.
                if(pick.getType().equals("add")){
                    addorRemove = inDoc.createElement("AddPick");
                    addorRemove.setAttribute("Item",pick.getPath());
                    addorRemove.setAttribute("Quantity",
                                             new Integer(pick.getQuantity()).toString());
                    addorRemove.setAttribute("Value",pick.getValue());
                    apiElement.appendChild(addorRemove);
                } else if(pick.getType().equals("remove")){
                    addorRemove = inDoc.createElement("RemovePick");
                    addorRemove.setAttribute("Item",pick.getPath());
                    apiElement.appendChild(addorRemove);
                } else {
                    YFCElement pickElement = inDoc.createElement("Pick");
                    pickElement.setAttribute("Item",pick.getPath());
                    pickElement.setAttribute("Quantity",
                                             new Integer(pick.getQuantity()).toString());
                    pickElement.setAttribute("Value",pick.getValue());
                    picksElement.appendChild(pickElement);
                }
            }
        }
        return inDoc;        
    }
    
    /***
     * This method manages the picks (product selections) and/or the filtering
     * on a model being developed.
     * @param picks An array of pick structures.
     * @param filter A filter for which nodes to include/exclude.
     * @param modelPath The path of the model
     * @param depth The number of levels deep to go
     * @return a ServiceDocument value containing the state of the configuration model.
     */
    public ServiceDocument managePicks(SCUIContext uiContext, ArrayList picks,
                               ModelNodeFilter filter, String modelPath,
                               int depth, String language, String country,
                               String currency, String customerId,
                               String enterpriseCode, String organizationCode,
                               YTimestamp configurationDate,
                               boolean ignoreCustomerEntitlements) throws InvalidModelLocaleException {
        // Convenience overload that forwards every argument to the full managePicks with
        // resolveItem set to null.
        ServiceDocument sd =
            managePicks(uiContext,picks,filter,modelPath,depth,language,
                        country,null,currency,
                        customerId,
                        enterpriseCode,
                        organizationCode,configurationDate,
                        ignoreCustomerEntitlements);
        return sd;
    }
    
    /***
     * This method will accept a ILineItemContainer and will validate all the choices 
     * the user has made
     * and that the choices make sense together and will return a new ILineItemContainer
     * with choices validated and solidified.
     * @param container the original container.
     * @return a new validated ILineItemContainer
     */
    public ILineItemContainer validateBom(SCUIContext uiContext, ILineItemContainer container,
                                          String currency, String customerId, String enterpriseCode,
                                          String organizationCode, YTimestamp configurationDate,
                                          boolean ignoreCustomerEntitlements) {
        // One configured-item instance serializes the input container and parses the validated
        // reply.
        IConfiguredItem configuredItem = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
        YFCDocument apiDoc = createInputForValidateBOM(uiContext,container,configuredItem,
                                                       configurationDate,ignoreCustomerEntitlements);
        if (log.isVerboseEnabled())
            log.verbose("Input to validateConfigurationBOM : "+apiDoc.getString());
        // The request sent is the BOM document itself, not a wrapper element; see
        // createInputForValidateBOM.
        Element outElement =
            (Element)SCUIMashupHelper.invokeMashup(VALIDATE_CONFIGURATION_MASHUP_ID,
                                                   apiDoc.getDocument().getDocumentElement(),uiContext);
        YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
        if (log.isVerboseEnabled())
            log.verbose("Output to validateConfigurationBOM : "+outDoc.getString());
        // Returns null when the reply cannot be parsed into a container, because
        // extractContainerFromElement swallows the exception.
        ILineItemContainer outContainer =
            extractContainerFromElement(configuredItem,outDoc.getDocumentElement());
        return outContainer; 
    }
    
    /**
     * Shared by validateBom and getConfigurationDetail: parses an element into a container and, on
     * ConfiguredItemException, prints the trace and returns null rather than propagating.
     */
    private ILineItemContainer extractContainerFromElement(IConfiguredItem configuredItem,
                                                           YFCElement outElement) {
        ILineItemContainer outContainer = null;
        try{
            outContainer = configuredItem.parse(outElement);
        }catch(ConfiguredItemException e){
            e.printStackTrace();
        }
        return outContainer;
    }
    
    /**
     * Unlike the other builders, this one sends the serialized BOM as the request itself: the
     * configuration date, entitlement flag and pricing attributes are set on the BOM's own root
     * element.
     */
    private YFCDocument createInputForValidateBOM(SCUIContext uiContext, ILineItemContainer container, 
                                                  IConfiguredItem configuredItem,YTimestamp configurationDate,
                                                  boolean ignoreCustomerEntitlements) {
        YFCDocument bom = null;
        try{
            String bomXml = configuredItem.toXML(container,"UTF-8");
            bom = YFCDocument.parse(bomXml);
            YFCElement inElem = bom.getDocumentElement();
            // The date and flag are set inside the try because they need the parsed document; any
            // of the three failures rethrows as YFCException, so bom is never null past the catch
            // blocks.
            inElem.setDateTimeAttribute("ConfigurationDate",
                                                configurationDate);
            inElem.setAttribute("IgnoreCustomerEntitlements",
                                        ignoreCustomerEntitlements ? "Y" : "N");
            
        }catch(SAXException e){
            e.printStackTrace();
            throw new YFCException(e);
        }catch(IOException e){
            e.printStackTrace();
            throw new YFCException(e);
        }catch(ConfiguredItemException e){
            e.printStackTrace();
            throw new YFCException(e);
        }
        // Pricing attributes come last and may share the root with attributes already present in
        // the serialized BOM; setAttribute replaces any with the same name.
        setPricingAttributes(uiContext,bom.getDocumentElement());
        return bom;
    }

    /**
     * Fetches one persisted configuration by key, rebuilds its line item container from the first
     * ConfiguratorBOM element in the reply, and copies ConfigId, SKU, Type and the create and
     * update dates from the reply's returned element.
     */
    public CompleteConfigurationDetail getConfigurationDetail(SCUIContext context, String configurationKey) {
        YFCDocument apiDoc = createInputForConfigurationDetail(context,configurationKey);
        //DEBUG 
        if (log.isVerboseEnabled())
            log.verbose("Input to getConfigurationDetail : "+apiDoc.getString());
        Element outElement =
            (Element)SCUIMashupHelper.invokeMashup(GET_CONFIGURATION_DETAIL_MASHUP_ID, apiDoc.getDocument().getDocumentElement(),context);
        YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
        if (log.isVerboseEnabled())
            log.verbose("Output to getConfigurationDetail : "+outDoc.getString());
        // The search covers the whole reply document, so the BOM can sit at any depth; only the
        // first match is used.
        YFCNodeList<YFCElement> list = outDoc.getElementsByTagName("ConfiguratorBOM");
        YFCElement bomElement = list.item(0);
        IConfiguredItem configuredItem = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
        ILineItemContainer outContainer =
            extractContainerFromElement(configuredItem,bomElement);
        // The two dates are turned into timestamps with YTimestamp.newTimestamp from the reply's
        // CreateDate and UpdateDate strings.
        CompleteConfigurationDetail dtl = new CompleteConfigurationDetail(outElement.getAttribute("ConfigId"),
                                                                          outElement.getAttribute("SKU"),
                                                                          outElement.getAttribute("Type"),
                                                                          YTimestamp.newTimestamp(outElement.getAttribute("CreateDate")),
                                                                          YTimestamp.newTimestamp(outElement.getAttribute("UpdateDate")));
        // The container may be null if the BOM could not be parsed; the detail is still returned
        // with its header fields.
        dtl.setLineItemContainer(outContainer);
        return dtl;
    }
    
    /**
     * The detail request carries only the configuration key, as ConfigId on a Configuration
     * element.
     */
    private YFCDocument createInputForConfigurationDetail(SCUIContext context, String configurationKey) {
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCElement apiElement = inDoc.createElement("Configuration");
        apiElement.setAttribute("ConfigId",configurationKey);
        inDoc.appendChild(apiElement);
        return inDoc;
    }

    /**
     * Queries persisted configurations with optional limit, type and date-range filters, and turns
     * each Configuration element in the reply into a ConfigurationDetail. The reply is read
     * straight from the returned element; the wrapped document is only logged.
     */
    public ArrayList<IConfigurationDetail> getConfigurationList(SCUIContext context, int limit, String type, Timestamp minCreateDate, Timestamp maxCreateDate,
                                                  Timestamp minUpdateDate, Timestamp maxUpdateDate) {
        YFCDocument apiDoc = createInputForConfigurationList(context,limit,type,minCreateDate,maxCreateDate,minUpdateDate,maxUpdateDate);
        
        if (log.isVerboseEnabled())
            log.verbose("Input to getConfigurationList : "+apiDoc.getString());
        
        Element outElement =
            (Element)SCUIMashupHelper.invokeMashup(GET_CONFIGURATION_LIST_MASHUP_ID, apiDoc.getDocument().getDocumentElement(),context);        
        YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());        
        if (log.isVerboseEnabled())
            log.verbose("Output to getConfigurationList : "+outDoc.getString());
                
        ArrayList<IConfigurationDetail> retList = new ArrayList<IConfigurationDetail>();
        // getElementsByTagName searches all descendants of the reply element, so Configuration
        // elements at any depth are collected, in document order.
        NodeList cDetailList = outElement.getElementsByTagName("Configuration");
        
        for(int i=0;i<cDetailList.getLength(); i++) {
            Node configuration = cDetailList.item(i);
            if(configuration instanceof Element) {
                Element configElement = (Element)configuration;
    
                // Every field is read as a string attribute; create and update dates become
                // timestamps through YTimestamp.newTimestamp.
                String configId = configElement.getAttribute("ConfigId");
                
                String createDate = configElement.getAttribute("CreateDate");
                Timestamp createts = YTimestamp.newTimestamp(createDate);
                
                String partial = configElement.getAttribute("Partial");
                
                String sku = configElement.getAttribute("SKU");
                
                String typeReturned = configElement.getAttribute("Type");
                
                String updateDate = configElement.getAttribute("UpdateDate");
                Timestamp updatets = YTimestamp.newTimestamp(updateDate);
                
                // The detail is built from id, SKU, type and the two timestamps; an empty reply
                // yields an empty list, never null.
                IConfigurationDetail cd = new ConfigurationDetail(configId, sku, typeReturned, createts, updatets);
                retList.add(cd);
                  
            }
        }                
        return retList;
    }

    /**
     * Writes only the filters that are set: limit only when positive, each of type and the four
     * dates only when non-null. Limit 0 with every other argument null gives a bare
     * getConfigurationDetail element. Dates are written with Timestamp.toString, which uses the
     * JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff. These attribute names are lower camel case,
     * unlike the other requests in this class.
     */
    private YFCDocument createInputForConfigurationList(SCUIContext context, int limit, String type, Timestamp minCreateDate, Timestamp maxCreateDate,
                                                  Timestamp minUpdateDate, Timestamp maxUpdateDate) {
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCElement apiElement = inDoc.createElement("getConfigurationDetail");

        if(limit > 0)
            apiElement.setAttribute("limit",new Integer(limit).toString());
        if(type != null)
            apiElement.setAttribute("type", type);
        if(maxCreateDate != null)
            apiElement.setAttribute("maxCreateDate", maxCreateDate.toString());
        if(maxUpdateDate != null)
            apiElement.setAttribute("maxUpdateDate", maxUpdateDate.toString());
        if(minCreateDate != null)
            apiElement.setAttribute("minCreateDate", minCreateDate.toString());
        if(minUpdateDate != null)
            apiElement.setAttribute("minUpdateDate", minUpdateDate.toString());
        inDoc.appendChild(apiElement);
        return inDoc;
    }

    /**
     * Saves a container under a key and returns the configId attribute of the reply. Any exception
     * while building the request is printed and null is returned without calling the mashup.
     */
    public String persistConfiguration(SCUIContext context, String configurationKey, ILineItemContainer configuration, String type) {
        YFCDocument apiDoc = null;
        try{
            apiDoc = createInputForPersistConfiguration(context, configuration,configurationKey,type);
        }catch(Exception e){
            e.printStackTrace();
        }
        // A null request also comes back when the BOM serialized to no document; both cases return
        // null to the caller.
        if(apiDoc == null)
            return null;
        if (log.isVerboseEnabled())
            log.verbose("Input to getConfigurationDetail : "+apiDoc.getString());
        Element outElement =
            (Element)SCUIMashupHelper.invokeMashup(MANAGE_CONFIGURATION_BOM_MASHUP_ID, apiDoc.getDocument().getDocumentElement(),context);
        YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
        if (log.isVerboseEnabled())
            log.verbose("Output to getConfigurationDetail : "+outDoc.getString());        
        
        // The id is read from the lower-case configId attribute of the reply element, matching the
        // request's attribute name.
        String configId = outElement.getAttribute("configId");
        return configId;
    }
    
    /**
     * Builds a manageConfiguration root with configId and type attributes and the serialized BOM
     * imported beneath it. Checked exceptions from serialization propagate as Exception for
     * persistConfiguration to catch.
     */
    private YFCDocument createInputForPersistConfiguration(SCUIContext context, ILineItemContainer container, String configurationKey, String type) throws Exception {
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCDocument bom = null;
        IConfiguredItem configuredItem = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
        String bomXml = configuredItem.toXML(container, "UTF-8");
        // The BOM string is turned into a document with getDocumentFor rather than parse, so
        // failures here surface as whatever that method throws.
        bom = YFCDocument.getDocumentFor(bomXml);
        YFCElement apiElement = inDoc.createElement("manageConfiguration");
        // A key that YFCObject.isVoid judges void is sent as configId "-1"; any other key is sent
        // as given.
        if(!YFCObject.isVoid(configurationKey))
            apiElement.setAttribute("configId",configurationKey);
        else 
            apiElement.setAttribute("configId","-1");
        apiElement.setAttribute("type",type);
        inDoc.appendChild(apiElement);
        
        // The BOM root is deep-imported into inDoc before it is appended, since it belongs to a
        // different document; with no BOM document the method returns null instead of a request.
        if(bom != null) {
            YFCElement bomElement = bom.getDocumentElement();
            YFCNode tempNode = inDoc.importNode(bomElement, true);
            apiElement.appendChild(tempNode);
            return inDoc;
        }        
        return null;
    }

    /**
     * Deletes the persisted configuration with the given key; the reply is only logged and nothing
     * is returned.
     */
    public void removeConfiguration(SCUIContext context, String configurationKey) {
        YFCDocument apiDoc = createInputForPurgeConfiguration(context,configurationKey);
        if (log.isVerboseEnabled())
            log.verbose("Input to purgeConfiguration : "+apiDoc.getString());
        Element outElement =
            (Element)SCUIMashupHelper.invokeMashup(REMOVE_CONFIGURATION_BOM_MASHUP_ID, apiDoc.getDocument().getDocumentElement(),context);
        YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
        if (log.isVerboseEnabled())
            log.verbose("Output to purgeConfiguration : "+outDoc.getString());
    }

    /**
     * The removal request uses the lower-case configId attribute, whereas getConfigurationDetail's
     * request uses ConfigId.
     */
    private YFCDocument createInputForPurgeConfiguration(SCUIContext context, String configurationKey) {
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCElement apiElement = inDoc.createElement("Configuration");
        apiElement.setAttribute("configId",configurationKey);
        inDoc.appendChild(apiElement);
        return inDoc;
    }
       
    /**
     * Returns the business rules from the session cache when present; otherwise runs the rule-list
     * mashup, converts the reply into Properties, stores them in the session and returns them. An
     * empty result is cached as well, so a reply without rules is not requested again for that
     * session. Without a session the mashup runs on every call, because nothing can be cached.
     */
    public Properties getBusinessRules(SCUIContext context) {
        Properties p = getCachedBusinessRules(context);
        if(p != null)
            return p;
        
        YFCDocument apiDoc = createInputForBusinessRules(context);
        if (log.isVerboseEnabled())
            log.verbose("Input to getRuleList : "+apiDoc.getString());
        
        Element outElement =
            (Element)SCUIMashupHelper.invokeMashup(GET_RULE_LIST_MASHUP_ID, apiDoc.getDocument().getDocumentElement(),context);
        YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
        if (log.isVerboseEnabled())
            log.verbose("Output to getRuleList : "+outDoc.getString());   
        
        // The reply element is read directly; the wrapped document exists only for logging.
        p = extractOutputForRuleList(outElement);
        cacheBusinessRules(p,context);
        
        return p;
    }

    /**
     * Maps each Rules element below the reply element from its RuleSetFieldName to its
     * RuleSetValue. A repeated field name keeps the value that comes later in document order; for
     * example Rules RuleSetFieldName="X" RuleSetValue="1" followed by another with value "2"
     * leaves X=2. No Rules elements gives an empty Properties object.
     */
    private Properties extractOutputForRuleList(Element outElement) {
        Properties prop = new Properties();
        NodeList ruleList = outElement.getElementsByTagName("Rules");
        if(ruleList != null) {
           for(int i=0;i<ruleList.getLength();i++) {
               Element rulesElement = (Element)ruleList.item(i);
               String fieldName = rulesElement.getAttribute("RuleSetFieldName");
               String fieldValue = rulesElement.getAttribute("RuleSetValue");
               prop.setProperty(fieldName, fieldValue);
           }
        }
        return prop;
    }

    /**
     * Asks for rules of organization DEFAULT whose RuleSetFieldName equals any of the three listed
     * names, expressed as a ComplexQuery with one Or holding three Exp elements.
     */
    private YFCDocument createInputForBusinessRules(SCUIContext context) {
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCElement apiElement = inDoc.createElement("Rules");
        apiElement.setAttribute("OrganizationCode", "DEFAULT");
        YFCElement complexQueryElement = inDoc.createElement("ComplexQuery");
        apiElement.appendChild(complexQueryElement);
        YFCElement orElement = inDoc.createElement("Or");
        complexQueryElement.appendChild(orElement);
        YFCElement expElement = inDoc.createElement("Exp");
        expElement.setAttribute("Name", "RuleSetFieldName");
        expElement.setAttribute("Value", "YIC_PROPERTY_FILES");
        orElement.appendChild(expElement);
        expElement = inDoc.createElement("Exp");
        expElement.setAttribute("Name", "RuleSetFieldName");
        expElement.setAttribute("Value", "MODEL_REPOSITORY");
        orElement.appendChild(expElement);
        expElement = inDoc.createElement("Exp");
        expElement.setAttribute("Name", "RuleSetFieldName");
        expElement.setAttribute("Value", "RULE_LOCATION");
        orElement.appendChild(expElement);        
        inDoc.appendChild(apiElement);
        return inDoc;
    }

    /**
     * Returns null when there is no context, no session or no cached attribute, and
     * getBusinessRules then queries the mashup.
     */
    private Properties getCachedBusinessRules(SCUIContext uiContext) {
        Properties props = null;
        if (uiContext != null && uiContext.getSession() != null)
            props = 
                (Properties)uiContext.getSession().getAttribute(SIC_BUSINESS_RULES);
        return props;
    }

    /**
     * Stores the rules in the session; with no context or session the call does nothing, so the
     * rules are simply not cached.
     */
    private void cacheBusinessRules(Properties props,
                                    SCUIContext uiContext) {
        if (uiContext != null && uiContext.getSession() != null) 
            uiContext.getSession().setAttribute(SIC_BUSINESS_RULES,
                                                props);
    }

    /**
     * Prices a list of associated products and sums them into a pricing summary. A null or empty
     * list returns null without calling the mashup; otherwise the summary comes from
     * extractOutputForItemPrices, which does not match reply lines back to the input.
     */
    public IPricingSummary getItemPrices(SCUIContext context, ArrayList<IAssociatedProductStruct> associatedItems, YTimestamp configurationDate) {
        IPricingSummary ps = null;
        if(associatedItems != null && associatedItems.size() > 0){
            YFCDocument apiDoc = createInputForItemPrices(context, associatedItems,configurationDate);
            if (log.isVerboseEnabled())
                log.verbose("Input to getItemPrice : "+apiDoc.getString());
            Element outElement =
                (Element)SCUIMashupHelper.invokeMashup(GET_ITEM_PRICE_MASHUP_ID, apiDoc.getDocument().getDocumentElement(),context);

            YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
            if (log.isVerboseEnabled())
                log.verbose("Output to getItemPrice : "+outDoc.getString());        

            // Totals are computed from the reply element's LineItem descendants only.
            ps = extractOutputForItemPrices(outElement);
        }
        return ps;
    }
    
    /**
     * Like getItemPrices, but each request line carries a LineID so that reply lines can be
     * matched back to the input; returned line prices are written into the structs, and inputs
     * without a returned price are priced from their model price. A null or empty list returns
     * null.
     */
    public IPricingSummary getItemPricesForSKU(SCUIContext context, ArrayList<IAssociatedProductStruct> associatedItems,YTimestamp configurationDate) {
        IPricingSummary ret = null;
        if(associatedItems != null && associatedItems.size() > 0) {
            YFCDocument apiDoc = createInputForItemPricesForSKU(context, associatedItems,configurationDate);
            if (log.isVerboseEnabled())
                log.verbose("Input to getItemPrice : "+apiDoc.getString());
            Element outElement =
                (Element)SCUIMashupHelper.invokeMashup(GET_ITEM_PRICE_MASHUP_ID, apiDoc.getDocument().getDocumentElement(),context);

            YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
            if (log.isVerboseEnabled())
                log.verbose("Output to getItemPrice : "+outDoc.getString());        

            // The associated-items list is passed on because the extractor both reads it for
            // fallback prices and updates it.
            ret = extractOutputForItemPricesForSKU(outElement, associatedItems);
                        
        }
        return ret;
    }
    
    /**
     * Builds an ItemPrice root with session pricing attributes and one LineItem per struct,
     * carrying LineID from getId, ItemID, Quantity and UnitOfMeasure. LineID is what lets the
     * extractor key the reply lines by SKU and line id.
     */
    private YFCDocument createInputForItemPricesForSKU(SCUIContext context, ArrayList<IAssociatedProductStruct> associatedItems,YTimestamp configurationDate) {
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCElement apiElement = inDoc.createElement("ItemPrice");

        setPricingAttributes(context, apiElement);

        YFCElement lineItemsElement = inDoc.createElement("LineItems");
        apiElement.appendChild(lineItemsElement);
        Iterator<IAssociatedProductStruct> iter = associatedItems.iterator();
        while(iter.hasNext()) {
            IAssociatedProductStruct aps = iter.next();
            YFCElement lineItemElement = inDoc.createElement("LineItem");
            lineItemElement.setAttribute("LineID", new Integer(aps.getId()).toString());
            lineItemElement.setAttribute("ItemID", aps.getProductId());
            lineItemElement.setAttribute("Quantity", new Integer(aps.getQuantity()).toString());
            lineItemElement.setAttribute("UnitOfMeasure", aps.getProductUOM());
            lineItemsElement.appendChild(lineItemElement);
        }
        inDoc.appendChild(apiElement);
        // The configuration date is sent as PricingDate and is set after the root is attached; the
        // attribute order has no effect on the request's meaning.
        apiElement.setDateTimeAttribute("PricingDate",
                                        configurationDate);
        return inDoc;
    }

    /**
     * Builds totals from the reply and then reconciles them with the input list. For every reply
     * LineItem, startingPrice gains UnitPrice times Quantity plus the additional line prices, and
     * subTotal gains LinePrice. Lines with a UnitPrice are recorded under "SKU:LineID". Each input
     * struct whose key was not recorded adds its model price times quantity to both totals; each
     * recorded one gets the returned LinePrice through setModelPrice. The discount is
     * startingPrice minus subTotal.
     */
    private IPricingSummary extractOutputForItemPricesForSKU(Element outElement, ArrayList<IAssociatedProductStruct> associatedItems) {
        Double startingPrice = new Double(0.0D);
        Double instantDiscount = new Double(0.0D);
        Double subTotal = new Double(0.0D);
        
        HashMap<String,Double> ret = new HashMap<String,Double>();
        NodeList lineItemList = outElement.getElementsByTagName("LineItem");
        if(lineItemList != null) {
            for(int i=0;i<lineItemList.getLength();i++) {
                Element lineItemElement = (Element)lineItemList.item(i);
                String ID = lineItemElement.getAttribute("LineID");
                String SKU = lineItemElement.getAttribute("ItemID");
                String unitPriceStr = lineItemElement.getAttribute("UnitPrice");
                String quantityStr = lineItemElement.getAttribute("Quantity");
                String linePriceStr = lineItemElement.getAttribute("LinePrice");
                
                Double quantity = YFCCommon.doublefromString(quantityStr);
                Double unitPrice = YFCCommon.doublefromString(unitPriceStr);
                Double linePrice = YFCCommon.doublefromString(linePriceStr);
                
                // The totals grow for every reply line, whether or not it has a UnitPrice; only
                // the map entry below depends on that attribute.
                startingPrice = (startingPrice) + (unitPrice * quantity + getAdditionalLinePriceTotal(lineItemElement));
                subTotal = subTotal + linePrice;
                
                if (!YFCCommon.isVoid(unitPriceStr)) {
                    // The key joins ItemID and LineID with a colon, for example "SKU1:3", matching
                    // the key rebuilt from each struct below.
                    ret.put(SKU + ":" + ID, linePrice);
                    if(log.isVerboseEnabled())
                        log.verbose("Added price= " + unitPrice + "for SKU=" + SKU);
                } else {
                    if(log.isVerboseEnabled())
                        log.verbose("Could not add price for SKU=" + SKU);
                }
               
            }
        }
        
        // Worked example: reply line SKU1, LineID 1, UnitPrice 10, Quantity 2, LinePrice 18 gives
        // start 20 and subtotal 18; an input struct SKU2 with id 2, not in the reply, with model
        // price 5 and quantity 3 adds 15 to both, giving start 35, subtotal 33 and discount 2.
        Iterator<IAssociatedProductStruct> iter = associatedItems.iterator();
        while(iter.hasNext()) {
            IAssociatedProductStruct aps = iter.next();
            String idString = new Integer(aps.getId()).toString();
            if(!ret.containsKey(aps.getProductId() + ":" + idString)) {
                // no price returned for this line, use the price from the model
                Double linePrice = new Double( aps.getModelPrice() * aps.getQuantity() );
                startingPrice = startingPrice + linePrice;
                subTotal = subTotal + linePrice;
                if(log.isVerboseEnabled())
                    log.verbose("Added price in model for SKU=" + aps.getProductId() + " price=" + aps.getModelPrice());
                
            } else {
                // update the model price with the returned line price
                Double pr = ret.get(aps.getProductId() + ":" + idString);
                // This writes into the caller's structs: after the call, each matched struct holds
                // the returned LinePrice as its model price.
                aps.setModelPrice(pr);
            }
        }
        
        // The discount is whatever separates the list-based starting price from the sum of
        // returned line prices; it can be negative if line prices exceed it.
        instantDiscount = startingPrice - subTotal;
        IPricingSummary ps = new PricingSummary(startingPrice,instantDiscount,subTotal);
        
        return ps;
    }

    /**
     * Sums every reply LineItem: startingPrice gains UnitPrice times Quantity plus the
     * non-informational additional prices, subTotal gains LinePrice, and the discount is their
     * difference. For example unit 10, quantity 2, an additional price of 3 marked N and one of 4
     * marked Y, and line price 21 give start 23, subtotal 21 and discount 2.
     */
    private IPricingSummary extractOutputForItemPrices(Element outElement) {
        Double startingPrice = new Double(0.0D);
        Double instantDiscount = new Double(0.0D);
        Double subTotal = new Double(0.0D);
        NodeList lineItemList = outElement.getElementsByTagName("LineItem");
        if(lineItemList != null) {
            for(int i=0;i<lineItemList.getLength(); i++) {
                Element lineItemElement = (Element) lineItemList.item(i);
                String linePriceStr = lineItemElement.getAttribute("LinePrice");
                String unitPriceStr = lineItemElement.getAttribute("UnitPrice");
                String quantityStr = lineItemElement.getAttribute("Quantity");
                Double linePrice = YFCCommon.doublefromString(linePriceStr);
                Double unitPrice = YFCCommon.doublefromString(unitPriceStr);
                Double quantity = YFCCommon.doublefromString(quantityStr);
                startingPrice = startingPrice + unitPrice * quantity + getAdditionalLinePriceTotal(lineItemElement);                                                                       
                subTotal = subTotal + linePrice;
            }
        }
        instantDiscount = startingPrice - subTotal;
        IPricingSummary ps = new PricingSummary(startingPrice,instantDiscount,subTotal);
        
        return ps;
    }

    /**
     * Sums the Price of every AdditionalLinePrice below the line item whose
     * IsPriceTypeForInformationOnly equals N in any case. Entries marked Y, or with the attribute
     * missing or empty, are left out. For example prices 3 (N), 4 (Y) and 5 (n) total 8. No such
     * elements gives 0.0.
     */
    private Double getAdditionalLinePriceTotal(Element lineItemElement) {
        if (log.isVerboseEnabled())
            log.verbose("Entering getAdditionalLinePriceTotal " + lineItemElement );

        // The search covers all descendants of the line item, so nested AdditionalLinePrice
        // elements are counted too.
        NodeList addnPriceList = lineItemElement.getElementsByTagName("AdditionalLinePrice");
        Double addnPriceTotal = new Double(0.0);
        if(addnPriceList != null) {
            for(int i=0;i<addnPriceList.getLength();i++) {
                Element addnPrice = (Element)addnPriceList.item(i);
                String priceForInfoStr = addnPrice.getAttribute("IsPriceTypeForInformationOnly");
                if("N".equalsIgnoreCase(priceForInfoStr)) {
                    String priceStr = addnPrice.getAttribute("Price");
                    Double price = YFCCommon.doublefromString(priceStr);
                    addnPriceTotal = addnPriceTotal + price;
                }
            }
        }
        if (log.isVerboseEnabled())
            log.verbose("Exting getAdditionalLinePriceTotal " + addnPriceTotal);

        return addnPriceTotal;
    }
    
    /**
     * Same request as createInputForItemPricesForSKU except that no LineID is written, because
     * extractOutputForItemPrices never matches reply lines to inputs.
     */
    private YFCDocument createInputForItemPrices(SCUIContext context, ArrayList<IAssociatedProductStruct> associatedItems, YTimestamp configurationDate) {
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCElement apiElement = inDoc.createElement("ItemPrice");

        setPricingAttributes(context, apiElement);

        YFCElement lineItemsElement = inDoc.createElement("LineItems");
        apiElement.appendChild(lineItemsElement);
        Iterator<IAssociatedProductStruct> iter = associatedItems.iterator();
        while(iter.hasNext()) {
            IAssociatedProductStruct aps = iter.next();
            YFCElement lineItemElement = inDoc.createElement("LineItem");
            lineItemElement.setAttribute("ItemID", aps.getProductId());
            lineItemElement.setAttribute("Quantity", new Integer(aps.getQuantity()).toString());
            lineItemElement.setAttribute("UnitOfMeasure", aps.getProductUOM());
            lineItemsElement.appendChild(lineItemElement);
        }
        inDoc.appendChild(apiElement);
        apiElement.setDateTimeAttribute("PricingDate",
                                        configurationDate);
        return inDoc;
    }

    /**
     * Looks up the logged-in user's organization by login id and returns the reply's
     * OrganizationKey attribute. The UI context is taken from ContextHolder's SCUIContext
     * attribute, so this works only where that attribute has been set, and the mashup id is a
     * literal here rather than a constant.
     */
    public String getLoggedInUserOrgCode(String loginId) {
        
        YFCDocument inDoc = YFCDocument.createDocument();
        YFCElement apiElement = inDoc.createElement("User");
        apiElement.setAttribute("Loginid", loginId);
        inDoc.appendChild(apiElement);
        SCUIContext context = (SCUIContext)ContextHolder.get().getAttribute("SCUIContext");
        Element outElement = (Element)SCUIMashupHelper.invokeMashup("getLoggedInUserInfo001", inDoc.getDocument().getDocumentElement(),context);
        String orgCode = outElement.getAttribute("OrganizationKey");
        return orgCode;
    }

      /**
       * Returns the catalog organization for an organization code: an Organization element is
       * built directly as a document root, its underlying DOM element is sent to the
       * catalog-organization mashup with the context taken from ContextHolder, and the reply's
       * CatalogOrganizationCode attribute is returned.
       */
      public String getCatalogOrgCode(String orgCode) {
        YFCElement apiElement = YFCDocument.createDocument("Organization").getDocumentElement();
        apiElement.setAttribute("OrganizationCode", orgCode);
        SCUIContext context = (SCUIContext)ContextHolder.get().getAttribute("SCUIContext");
        Element outElement = (Element)SCUIMashupHelper.invokeMashup(GET_CATALOG_ORG_MASHUP_ID, (Element)apiElement.getDOMNode(),context);
        return outElement.getAttribute("CatalogOrganizationCode");
    }
}
