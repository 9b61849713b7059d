/*
 * Registers per-parameter value rules with the application's SCValidator under the
 * "HTTPParameterValue" input type. loadAll reads two properties files whose resource names come
 * from init parameters. It reads the base file first, skipping any key the extension file also
 * defines, then reads every key of the extension file. Each key names an HTTP parameter, and its
 * value is either a whitelist regex or, for keys ending in JAVA_IMPL, a rule class name. Each add
 * is preceded by removeRules for that name.
 */
package com.selnolia.security.xss;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class SICParamValueValidationRulesInjector {
	
//	Logger instance.
	private static final YFCLogCategory log = YFCLogCategory.instance(SICParamValueValidationRulesInjector.class);
	/**
	 * Resolved once in a constructor from the application ID. It stays null when the ServletConfig
	 * constructor is given null, and loadAll then returns early.
	 */
	private SCValidator _instance_SCValidator = null;
	/**
	 * Only one of these two is set, by whichever constructor ran. When the config is set, its init
	 * parameters are read instead of the context's.
	 */
	private ServletConfig _instance_ServletConfig = null;
	private ServletContext _instance_ServletContext = null;
	
	/**
	 * Protected so a subclass can point the loader at other init-parameter names.
	 */
	protected String getOutOfBoxContextParamName() {
		return PROP_FILE_NAME_CONTEXT_PARAM;
	}

	protected String getExtensibleContextParamName() {
		return EXTN_PROP_FILE_NAME_CONTEXT_PARAM;
	}


	private static final String PROP_FILE_NAME_CONTEXT_PARAM = "sic-param-value-validation-rule-properties";
	private static final String EXTN_PROP_FILE_NAME_CONTEXT_PARAM = "sic-param-value-validation-rule-properties-extn";
	
	public SICParamValueValidationRulesInjector(ServletContext servletContext) {
		_instance_ServletContext = servletContext;
		_instance_SCValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
	}
	
	public SICParamValueValidationRulesInjector(ServletConfig servletConfig) {
		_instance_ServletConfig = servletConfig;
		if (servletConfig != null) {
			ServletContext servletContext = servletConfig.getServletContext();
			_instance_SCValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
		}
	}
	
	/**
	 * Without a config or context there is nowhere to read parameters from and the validator may
	 * be null. Base rules go first so that extension rules are applied last.
	 */
	public void loadAll() {
		if(_instance_ServletConfig == null && _instance_ServletContext == null) {
			return;
		}
		addParamValueValidationRules();
		addParamValueExtensionValidationRules();
	}

	private void addParamValueExtensionValidationRules() {
		Properties sICParamValueExtnValidationRuleProperties = initParamValueValidationProperties(getExtensibleContextParamName());
		Enumeration<String> propKeys = (Enumeration<String>)sICParamValueExtnValidationRuleProperties.propertyNames();
		while(propKeys.hasMoreElements()) {
			String paramName = propKeys.nextElement();
			String whiteListRegex = sICParamValueExtnValidationRuleProperties.getProperty(paramName);
			addParamValueRule(paramName, whiteListRegex);
		}
	}

	/**
	 * Reads the extension file only to know its keys: a base key also present there is skipped, so
	 * the extension alone defines that parameter. Keys are compared verbatim, so a base "orderNo"
	 * and an extension "orderNo.JAVA_IMPL" are both processed, the extension one second.
	 */
	private void addParamValueValidationRules() {
		Properties sICParamValueExtnValidationRuleProperties = initParamValueValidationProperties(getExtensibleContextParamName());
		Properties sICParamValueValidationRuleProperties = initParamValueValidationProperties(getOutOfBoxContextParamName());
		Enumeration<String> propKeys = (Enumeration<String>)sICParamValueValidationRuleProperties.propertyNames();
		while(propKeys.hasMoreElements()) {
			String paramName = propKeys.nextElement();
			if(sICParamValueExtnValidationRuleProperties.containsKey(paramName)) {
				continue;
			}
			String whiteListRegex = sICParamValueValidationRuleProperties.getProperty(paramName);
			addParamValueRule(paramName, whiteListRegex);
		}
	}
	
	/**
	 * Returns an empty Properties when the init parameter is absent or no resource is found, and
	 * whatever was read before a load error, which is only logged. The name is resolved relative
	 * to the runtime class's package first, then from the class loader's root.
	 */
	private Properties initParamValueValidationProperties(String fileNameContextParam) {
		Properties props = new Properties();
		ServletContext servletContext = null;
		if(_instance_ServletConfig != null) {
			servletContext = _instance_ServletConfig.getServletContext();
		} else {
			servletContext = _instance_ServletContext;
		}
		String propertyFileName = _instance_ServletConfig != null
				? _instance_ServletConfig.getInitParameter(fileNameContextParam)
				: servletContext.getInitParameter(fileNameContextParam);
		log.verbose("propertyFileName="+propertyFileName);
		if(propertyFileName == null) {
			log.verbose("Cannot find propertyFileName configuration for Parameter Value Validation Rules");	
			return props;
		}
		
		InputStream stream = getClass().getResourceAsStream(propertyFileName);
		if (stream != null) {
			try {
				log.verbose("Loading param-value specific validation-rules from property-file : " +propertyFileName);
				props.load(stream);
				stream.close();
			} catch (InvalidPropertiesFormatException e) {
				log.verbose(e);
			} catch (IOException e) {
				log.verbose(e);
			}
		} else {
			stream = getClass().getClassLoader().getResourceAsStream(propertyFileName);
			if (stream != null) {
				try {
					log.verbose("Loading param-value specific validation-rules from property-file : " +propertyFileName);
					props.load(stream);
					stream.close();
				} catch (InvalidPropertiesFormatException e) {
					log.verbose(e);
				} catch (IOException e) {
					log.verbose(e);
				}
			} else {
				log.verbose("No input-type validation rules loaded from property-file : " +propertyFileName);
			}
		}
		return props;
	}

	private void addParamValueRule(String paramName, String value) {
		// For "orderNo.JAVA_IMPL", indexOf gives 8 and substring(0, 7) drops the suffix and the
		// separator before it, leaving "orderNo". The value is then a class name, not a regex.
		if(paramName.endsWith("JAVA_IMPL")) {
			int index = paramName.indexOf("JAVA_IMPL");
			paramName = paramName.substring(0 , index -1);
			_instance_SCValidator.removeRules(paramName, "HTTPParameterValue");
			processJavaRule("HTTPParameterValue", paramName, value, _instance_SCValidator);
		} else {
			// The rule accepts a null value and carries one whitelist pattern, taken verbatim from
			// the file.
			SCRegexValidationRule rule = new SCRegexValidationRule();
			rule.setName(paramName);
			rule.addWhitelistPattern(value);
			rule.setAllowNull(true);
			_instance_SCValidator.removeRules(paramName, "HTTPParameterValue");
			_instance_SCValidator.addRule(rule, "HTTPParameterValue");
			
		}
	}
	
	/**
	 * Instantiates the named class through its no-argument constructor and registers it under the
	 * given name and type. A reflective failure, or a class that does not implement
	 * ISCValidationRule, becomes a RuntimeException that ends loadAll.
	 */
	private void processJavaRule(String inputType, String inputName, String impl, SCValidator validator) {
		try {
			Class validationClass = Class.forName(impl);
			ISCValidationRule validationRule = (ISCValidationRule) validationClass.newInstance();
			validationRule.setName(inputName);
			validator.addRule(validationRule, inputType);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Class not Found Exception while initializing validation class for " + impl, e);
		} catch (InstantiationException e) {
			throw new RuntimeException("Instantiation Exception while initializing validation class for " + impl, e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Illegal Access Exception while initializing validation class for " + impl, e);
		} catch (ClassCastException e) {
			throw new RuntimeException("Class Cast Exception while initializing validation class for " + impl, e);			
		}
	}
}
