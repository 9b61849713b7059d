/*
 * Builds a ManageModelRegression request document from session attributes, the current locale and
 * a model bean's picked items, and sends it through a mashup. buildInputXML fills the root with
 * the "Trap" operation and the test identifiers. Its ManagePicks child gets locale, session and
 * model settings, Include/Exclude filter elements from a ModelNodeFilter, and a Picks list whose
 * quantities are looked up in the bean's id-object map. invokeManageModelRegressionPicksXAPI
 * passes that document's root element to the mashup and wraps the owner document of the element it
 * returns. The methods share no state, so a caller builds the document first and then invokes with
 * it.
 */
package com.ibm.sterling.configurator.modelregression;

import com.selnolia.api.apps.configService.FilterSpec;
import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.selnolia.appservices.rulesEngine.ListType;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This class is a helper class for regression related extns.
 * 
 */
public class ModelRegressionHelper {

	
	/**
	 * Mashup id that invokeManageModelRegressionPicksXAPI passes to SCUIMashupHelper.
	 */
	private static final String MANAGE_MODEL_REGRESSION_MASHUP_ID = "manageModelRegression001";
	
    /**
     * This method is used to create the input xml for XAPI call ManageModelRegressionPicksXAPI.    	
     */   	    		
	public static YFCDocument buildInputXML(SCUIContext uiContext, 
										 IModelBean modelBean, 
                                         String modelName, 
                                         String testId, 
                                         String groupId, 
                                         String description,
                                         YTimestamp configurationDate) {
		// The cast assumes the holder currently carries a ConfiguratorContext; its locale supplies
		// the Country, Language and Variant attributes below.
		ConfiguratorContext configContext = (ConfiguratorContext)ContextHolder.get();
		Locale loc = configContext.getCurrentLocale();

		// Each session attribute is cast to String, so a value of another type stored under these
		// keys fails here with ClassCastException.
		String currency = (String)uiContext.getSession().getAttribute("YIC_CURRENCY");
		String customerId = (String)uiContext.getSession().getAttribute("YIC_CUST_ID");
		String enterpriseCode = (String)uiContext.getSession().getAttribute("YIC_ENT_CODE");
		String organizationCode = (String)uiContext.getSession().getAttribute("YIC_ORG_CODE");
		String buyerUserId = (String)uiContext.getSession().getAttribute("YIC_BUYER_USER_ID");
		
		YFCDocument inDoc = YFCDocument.createDocument("ManageModelRegression");
		YFCElement rootElement = inDoc.getDocumentElement();
		rootElement.setAttribute("Operation", "Trap");
		rootElement.setAttribute("TestId", testId);
		rootElement.setAttribute("GroupId", groupId);
		rootElement.setAttribute("Description", description);
		
		YFCElement apiElement = rootElement.createChild("ManagePicks");
		
		apiElement.setAttribute("Country", loc.getCountry());
		apiElement.setAttribute("Language", loc.getLanguage());
		apiElement.setAttribute("Variant", loc.getVariant());
		apiElement.setAttribute("Currency", currency);
		apiElement.setAttribute("CustomerID", customerId);
		apiElement.setAttribute("EnterpriseCode", enterpriseCode);
		apiElement.setAttribute("OrganizationCode", organizationCode);
		apiElement.setAttribute("BuyerUserId", buyerUserId);
		apiElement.setAttribute("Path", modelName);
		apiElement.setAttribute("Depth", new Integer(-1).toString());
		String resolveItem = null;
		apiElement.setAttribute("ResolveItem", resolveItem);
		apiElement.setDateTimeAttribute("ConfigurationDate", configurationDate);
		apiElement.setAttribute("IgnoreCustomerEntitlements", "N");
		
		ModelNodeFilter filter = (ModelNodeFilter) OMWrapper.getObject(ModelNodeFilter.class); 					
		
		// Four response sections are requested as inclusions, each name resolved for the current
		// response option; addFilters turns them into Include elements below.
		filter.addInclusion(ResponseXMLConstants.PROPERTY.getValue(ConfiguratorUtils.getResponseOption()), null, null, null);		
		filter.addInclusion(ResponseXMLConstants.MESSAGES.getValue(ConfiguratorUtils.getResponseOption()), null, null, null);
		filter.addInclusion(ResponseXMLConstants.PROPERTYPOOL.getValue(ConfiguratorUtils.getResponseOption()), null, null, null);
		filter.addInclusion(ResponseXMLConstants.SUMMARY.getValue(ConfiguratorUtils.getResponseOption()), null, null, null);
    
    	// Inclusions are written before exclusions, both directly under ManagePicks and in list
    	// order.
    	addFilters(inDoc, apiElement, filter.getInclusions(), true);
    	addFilters(inDoc, apiElement, filter.getExclusions(), false);

		//get the picks   		
		ListType list = (ListType) modelBean.getProperties().get("_pickItems").getValue();
		List pickList = list.getValues();		
		Map itemMap = modelBean.getIdObjectMap();		
		
		// A null or empty pick list leaves out the Picks element entirely.
		if (pickList != null && pickList.size() > 0 ) {
			YFCElement picksElement = inDoc.createElement("Picks");
			apiElement.appendChild(picksElement);

			for (int i =0; i < pickList.size(); i++) {
				YFCElement pickElement = inDoc.createElement("Pick");
				String item = pickList.get(i).toString();				
				pickElement.setAttribute("Item", item);
				
				// Quantity defaults to 1 when no bean in the map has a matching full name.
				String quantity = new Integer(1).toString();
	
				// Linear scan where the first bean whose full name equals the pick wins. For
				// example, pick "A" with a bean named "A" of quantity 3 gives Quantity="3", while
				// an unmatched pick keeps "1".
				Iterator<Map.Entry> itr = itemMap.entrySet().iterator();   
				while(itr.hasNext()) {
					AbstractItemBean bean = (AbstractItemBean) itr.next().getValue();
					
					if (bean.getFullName().equals(item)) {
						quantity = (new Integer(bean.getQuantity())).toString();
						break;
					}
				}
				
				pickElement.setAttribute("Quantity", quantity);
				pickElement.setAttribute("Value", "");
				picksElement.appendChild(pickElement);
			}
		}

		return inDoc;
	}
	
    /**
     * Appends one Include or Exclude element per FilterSpec. A null list adds nothing, Class is
     * always written, and Name, Path and Type only when non-null.
     */
    private static void addFilters(YFCDocument inDoc, YFCElement apiElement, List filters, boolean isInclude) {
   
    if (filters == null) {
		return;
	}
    
	Iterator iter = filters.iterator();
	
	while (iter.hasNext()) {
		FilterSpec filterSpec = (FilterSpec) iter.next();
		
		YFCElement filterElement = null;
		if( isInclude ) {
			filterElement = inDoc.createElement("Include");
		} else {
			filterElement = inDoc.createElement("Exclude");	
		}
		
		filterElement.setAttribute("Class" , filterSpec.getClassName());
		
		if( filterSpec.getName() != null){
			filterElement.setAttribute("Name" , filterSpec.getName());
		}
				
		if( filterSpec.getPath() != null ){
			filterElement.setAttribute("Path" , filterSpec.getPath());
		}
				
		if( filterSpec.getType() != null ){
			filterElement.setAttribute("Type" , filterSpec.getType());
		}
			
		apiElement.appendChild(filterElement);
	}
}
    
	/**
	 * If the mashup returns null, getOwnerDocument throws NullPointerException, so callers get a
	 * document only on a non-null result.
	 */
	public static YFCDocument invokeManageModelRegressionPicksXAPI(YFCDocument inDoc, SCUIContext uiContext) { 
						
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(MANAGE_MODEL_REGRESSION_MASHUP_ID, inDoc.getDocument().getDocumentElement(), uiContext);
		YFCDocument outDoc = YFCDocument.getDocumentFor(outElement.getOwnerDocument());
		return outDoc;

	}
}
