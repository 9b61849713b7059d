/*
 * Declares the contract for a configurator service helper: a set of string keys for properties and
 * parameter maps, then methods taking an SCUIContext plus locale, currency, customer, enterprise,
 * organization and date arguments. Models are read as ServiceDocument results, selections are
 * turned into an ILineItemContainer bill of materials and back, configurations are stored, listed
 * and removed by key, and item prices come back as an IPricingSummary. The interface fixes no call
 * order; the checked exceptions each method declares tell callers which locale, path or type
 * failures to handle.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.InvalidModelTypeException;
import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.apps.configurator.CompleteConfigurationDetail;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.yantra.yfc.date.YTimestamp;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Properties;

/**
 * ConfigServiceHelper wraps service API to hide deviousness and complexity of direct access to the service
 *
 */
public interface IConfigServiceHelper {
  // Some keys for accessing properties and other kvp information
    String YIC_DEFAULT                 = "DEFAULT";

    /**
     * These three keys name storage locations by their field names; callers must use the
     * constants, since each string value differs from its field name.
     */
    String YIC_MODEL_DIR_KEY           = "MODEL_REPOSITORY";
    String YIC_RULE_DIR_KEY            = "RULE_LOCATION";
    String YIC_PROPS_DIR_KEY		     = "YIC_PROPERTY_FILES";
    
    
    /**
     * Shares its string value with its field name, unlike most keys here.
     */
    String YIC_CURRENCY               = "YIC_CURRENCY";

    // these are optional params that may be used to overwrite the configurator properties
    String YIC_ORGANIZATION_CODE         = "YIC_ORG_CODE";
    /**
     * Several values are abbreviated, e.g. YIC_ENTERPRISE_CODE holds "YIC_ENT_CODE", so a map
     * filled with the field name as key would not be found.
     */
    String YIC_ENTERPRISE_CODE		     = "YIC_ENT_CODE";
    String YIC_CUSTOMER_ID		     = "YIC_CUST_ID";
    String YIC_CONFIGURATION_DATE	     = "YIC_CONFIG_DATE";
    String YIC_IGNORE_CUSTOMER_ENTITLEMENTS = "YIC_IGNORE_CUSTOMER_ENTITLEMENTS";
    
    // Following variables defines parameters for YCMGetItemList in the ConfigServiceHelper implementation
    String YIC_CATALOG_ORG_CODE         = "YIC_CATALOG_ORG_CODE";
    /**
     * The buyer and user-parameter keys feed the item list lookup named in the preceding comment.
     */
    String YIC_BUYER_USER_ID		     = "YIC_BUYER_USER_ID";
    String YIC_USER_PARAM_NAMES	        = "YIC_USER_PARAM_NAMES";
    
    /**
     * A pair of keys, one for the pricing cache parameter names and one for their values.
     */
    String YIC_PRICING_CACHE_PARAMS     = "YIC_PRICING_CACHE_PARAMS";
    String YIC_PRICING_CACHE_PARAM_VALUES = "YIC_PRICING_CACHE_PARAM_VALUES";
    
    
  /**
   * Unlike getModel, this declares InvalidModelTypeException and takes a starting group instead of
   * a model name.
   */
  public ServiceDocument getModels(SCUIContext uiContext, String startingGroup, int depth, String language, String country, String callingOrgCode) throws InvalidModelLocaleException, InvalidModelTypeException, InvalidModelPathException;
  
  /**
   * depth and type are plain ints; valid ranges are left to the implementing class.
   */
  public ServiceDocument getModel(SCUIContext uiContext, ModelNodeFilter nodeFilter, String modelName, int depth, int type, String language, String country, String catalogOrgCode) throws InvalidModelLocaleException, InvalidModelPathException;

  /** 
   * Truly an "overloaded"  flavoring of managePicks from Configurator editor  
   */
  public ServiceDocument managePicks(	SCUIContext uiContext, 
										ArrayList selection, 
										ModelNodeFilter nodeFilter, 
										String modelName, 
										int depth, 
										String language,
										String country, 
										String resolveItem, 
										String currencyCode, 
										String customerId,
										String enterpriseCode, 
										String organizationCode,
										YTimestamp configurationDate,
										boolean ignoreEntitlements)  throws InvalidModelLocaleException, InvalidModelPathException;

  /** 
   * Truly an "overloaded"  flavoring of managePicks
   * 
   *  needs to check SCUIContext to determine buyer id etc...
   */
  public ServiceDocument managePicks(	SCUIContext uiContext, 
				  ArrayList selection, 
				  ModelNodeFilter nodeFilter, 
				  String modelName, 
				  int depth, 
				  String language,
				  String country, 
				  String currencyCode, 
				  String customerId, 
				  String enterpriseCode,
				  String organizationCode, 
				  YTimestamp configurationDate,
				  boolean ignoreEntitlements)  throws InvalidModelLocaleException, InvalidModelPathException;
  

  
  /**
   * Turns a selection for one model into a line item container; it takes no depth or node filter.
   */
  public ILineItemContainer generateConfigurationBom(SCUIContext uiContext, ArrayList selection, String modelName, String language, String country, String currencyCode, String customerId, String enterpriseCode, String organizationCode, YTimestamp configurationDate, boolean ignoreEntitlements)  throws InvalidModelLocaleException, InvalidModelPathException ;
  
  /**
   * Reverses generateConfigurationBom, producing picks from a line item container; it needs only
   * locale and date, not currency or customer.
   */
  public ServiceDocument extractPicksFromConfigurationBom(SCUIContext uiContext, ILineItemContainer configBom, String language, String country, YTimestamp configurationDate, boolean ignoreEntitlements) throws InvalidModelLocaleException;
  
  /**
   * The only method here that also declares ConfiguratorException, so callers must handle it
   * besides the model path failure.
   */
  public ILineItemContainer validateBom(SCUIContext uiContext, ILineItemContainer configBom, String currencyCode, String customerId, String enterpriseCode, String organizationCode, YTimestamp configurationDate, boolean ignoreEntitlements)  throws InvalidModelPathException, ConfiguratorException;
  
  
  // ConfigurationDetail methods
  public CompleteConfigurationDetail getConfigurationDetail(SCUIContext uiContext, String configurationKey);
  
  /**
   * Returns a String, which can be passed later as the configurationKey to getConfigurationDetail.
   */
  public String persistConfiguration(SCUIContext uiContext, String configurationKey, ILineItemContainer configuredBom, String type);
  
  /**
   * limit caps the list size; the four timestamps bound creation and last update time.
   */
  public ArrayList<IConfigurationDetail> getConfigurationList(SCUIContext uiContext, int limit, String type,
                                                                   Timestamp fromCreation, Timestamp toCreation,
                                                                   Timestamp fromLastUpdate, Timestamp toLastUpdate) ;
  
  /**
   * Takes an id String rather than a configuration object.
   */
  public void removeConfiguration(SCUIContext uiContext, String configurationId);
  
  /**
   * The parameter is spelled uicontext here, unlike the other methods.
   */
  public Properties getBusinessRules(SCUIContext uicontext);
  
  // accesses the ConfigPricingServiceProvider
  public IPricingSummary getItemPrices(SCUIContext uiContext, ArrayList<IAssociatedProductStruct> myItems, YTimestamp configurationDate);
  
  // accesses the ConfigPricingServiceProvider
  public IPricingSummary getItemPricesForSKU(SCUIContext uiContext, ArrayList<IAssociatedProductStruct> myItems, YTimestamp configurationDate);

  /**
   * The only method that takes no SCUIContext; it maps an enterprise code to a catalog
   * organization code.
   */
  public String getCatalogOrgCode(String enterpriseCode);

}
