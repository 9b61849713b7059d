/*
 * Resolves which validation rules apply to each HTTP parameter value of a request. Numbered
 * parameter names matching the gzip_string or parentbom patterns are first collapsed onto one
 * shared key, so every instance uses the same rules. URI-specific rules take priority. After them
 * come the validator's rules for the name, then rules of a data type found by turning the name
 * into an XML attribute path. If none of these apply, the basic rules are used.
 */
package com.selnolia.security.xss.adapters;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIURIContextRuleResolverAdapter;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIDataType;
import com.obbenor.ui.web.framework.helpers.SCUIDataTypeHelper;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.platform.utils.SCUIXAPINameValueInputParam;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SICSubModelPunchOutRequestValidationAdapter extends
		SCUIURIContextRuleResolverAdapter {

	@Override
	protected String getInputType() {
		//Get default rules list for HttpParmeterValue
		return "HTTPParameterValue";
	}

	/**
	 * The . matches any character and the name must match as a whole, so
	 * "gzip_string_3._nestedProperties" matches.
	 */
	private static final String GZIP_STRING_PARAM_NAME_REGEX = "gzip_string_+[\\d]+._nestedProperties";
	private static final String GZIP_STRING__CONFIG_PARAM_NAME_REGEX = "gzip_string_+[\\d]+._nestedConfiguration";
	private static final String GZIP_STRING_VALIDATION_PROP_KEY = "gzip_string.nestedProperties";
	
	/**
	 * Here the + applies only to the m, so "parentbom2" and "parentbomm2" match while a bare
	 * "parentbom" does not.
	 */
	private static final String PARENTBOM_PARAM_NAME_REGEX = "parentbom+[\\d]+";
	private static final String PARENTBOM_STRING_VALIDATION_PROP_KEY = "parentbom";
	
	@Override
	public ArrayList<ISCValidationRule> getValidationRules(String inputName,
			SCValidator validator, HttpServletRequest request,
			HttpServletResponse response) {
		if (inputName.matches(GZIP_STRING_PARAM_NAME_REGEX) || inputName.matches(GZIP_STRING__CONFIG_PARAM_NAME_REGEX)){
			inputName = GZIP_STRING_VALIDATION_PROP_KEY;
		}else if(inputName.matches(PARENTBOM_PARAM_NAME_REGEX)){
			inputName = PARENTBOM_STRING_VALIDATION_PROP_KEY;
		}
		if (hasURISpecifcValidationRule(inputName, validator, request, response)) {
			return getURISpecificRules(inputName, validator, request, response);
		}
		//Get rules according to the default logic; without them fall back to the datatype rules
		ArrayList<ISCValidationRule> rules = validator.getRules(inputName,
				getInputType());
		// The validator's rules for the name are not returned here directly. A non-empty list only
		// selects getBasicRules, and an empty one triggers the data type lookup.
		if (rules == null || rules.size() <= 0) {
			String datatypeName = this.getDatatypeName(inputName,request,response);
			if (datatypeName == null)
				return getBasicRules(inputName, validator, request,
						response);
			else
				return getRulesForDatatype(datatypeName, validator);
		} else {
			return getBasicRules(inputName, validator, request,
					response);
		}
	}
	
	protected String getDatatypeName(String entity,
			HttpServletRequest request, HttpServletResponse response) {
		String namespaceId = "ns:";
		String separatorRegex = "\\.";
		String separator = ".";	
		
		SCUIXAPINameValueInputParam parser = new SCUIXAPINameValueInputParam(entity,namespaceId,separator,separatorRegex);
		// Names the parser rejects yield null, which makes the caller fall back to getBasicRules.
		if (!parser.isValidParam())
			return null;
		String ns = parser.getNs();
		String[] elements = parser.getPath(); /*Path of the param given in XAPI Request*/
		// Path parts become elements, and the last one becomes an attribute. For example,
		// namespace N with path Order, Item, Qty gives "xml:N:/Order/Item/@Qty".
		entity = "xml:"+ns+":";
		for (int i = 0; i < elements.length; i++) {
			if ( i == elements.length-1){
				entity += "/@"+elements[i]; /*The last path part is an attribute*/
			}else{
				entity += "/"+elements[i];
			}
		}
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		ISCUIDataType datatype = SCUIDataTypeHelper.getDataType(uiContext, entity);
		if (datatype == null) {
			return null;
		} else {
			return datatype.getName();
		}
	}
	
	/**
	 * Type-specific rules come first, then global rules, and the default rules are added only when
	 * both are empty.
	 */
	private ArrayList<ISCValidationRule> getRulesForDatatype(String datatypeName, SCValidator validator) {
		ArrayList<ISCValidationRule> javaRules = new ArrayList<ISCValidationRule>();
		
		// Check for type-specific rules	
		ArrayList<ISCValidationRule> rules = validator.getRules(datatypeName, "datatype");
		
		// Add them first		
		if (rules != null)
			javaRules.addAll(rules);
		
		// Then add global rules		
		javaRules.addAll(validator.getGlobalRules(getInputType()));
		
		// If still none, add default rules
		if(javaRules.size() == 0){
			javaRules.addAll(validator.getDefaultRules(getInputType()));
		}

		return javaRules;
	}
}
