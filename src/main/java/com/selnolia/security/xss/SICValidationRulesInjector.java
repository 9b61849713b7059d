/*
 * Configures the application's SCValidator from two properties files of input-type rules, base
 * then extension, then hands off to SICParamValueValidationRulesInjector for per-parameter rules.
 * Each file is parsed on its own: keys of the form <type>.SCVALIDATOR.<name>.<property> are
 * grouped per type and name. JAVA_IMPL entries become rule objects registered at once, while
 * regex, length and null settings collect into one SCRegexValidationRule per pair, registered at
 * the end of the pass. The first time a pass meets a pair it removes the validator's rules for it,
 * so an extension file replaces the base rules for any pair it mentions.
 */
package com.selnolia.security.xss;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * Loads config data from properties stored in file and configures the centralized SCValidation framework.
 */

public class SICValidationRulesInjector {

//	Logger instance.
	private static final YFCLogCategory log = YFCLogCategory.instance(SICValidationRulesInjector.class);
	/**
	 * Stays null only when the ServletConfig constructor is given null, a case in which loadAll
	 * exits before using it.
	 */
	private SCValidator _instance_SCValidator = null;
	/**
	 * The ServletConfig constructor sets both fields, so init parameters come from the config
	 * whenever one is present.
	 */
	private ServletConfig _instance_ServletConfig = null;
	private ServletContext _instance_ServletContext = null;
	
	/**
	 * Protected so a subclass can read other init-parameter names.
	 */
	protected String getOutOfBoxContextParamName() {
		return PROP_FILE_NAME_CONTEXT_PARAM;
	}

	protected String getExtensibleContextParamName() {
		return EXTN_PROP_FILE_NAME_CONTEXT_PARAM;
	}


	private static final String PROP_FILE_NAME_CONTEXT_PARAM = "sic-input-type-validation-rule-properties";
	private static final String EXTN_PROP_FILE_NAME_CONTEXT_PARAM = "sic-input-type-validation-rule-properties-extn";
	
	public SICValidationRulesInjector(ServletContext servletContext) {
		_instance_ServletContext = servletContext;
		_instance_SCValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
	}
	
	public SICValidationRulesInjector(ServletConfig servletConfig) {
		_instance_ServletConfig = servletConfig;
		if (servletConfig != null) {
			ServletContext servletContext = servletConfig.getServletContext();
			_instance_ServletContext = servletContext;
			_instance_SCValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
		}
	}
	
	/**
	 * Order matters. Base rules come first, then extension rules that clear and replace base rules
	 * for the same type and name, then parameter-value rules. The parameter-value injector is
	 * built from the config when one exists, so it reads the same init-parameter source.
	 */
	public void loadAll() {
		if(_instance_ServletConfig == null && _instance_ServletContext == null) {
			return;
		}
	addValidationRules();
	addExtensionValidationRules();
	if (_instance_ServletConfig != null) {
			SICParamValueValidationRulesInjector ruleInjector = new SICParamValueValidationRulesInjector(_instance_ServletConfig);
			ruleInjector.loadAll();
		} else if (_instance_ServletContext != null) {
			SICParamValueValidationRulesInjector ruleInjector = new SICParamValueValidationRulesInjector(_instance_ServletContext);
			ruleInjector.loadAll();
		}
	}
	
	protected void addExtensionValidationRules() {
		Properties extnValidationRuleProperties = initInputTypeValidationProperties(getExtensibleContextParamName());
		parseProperties(extnValidationRuleProperties, _instance_SCValidator);
	}
	
	protected void addValidationRules() {
		Properties validationRuleProperties = initInputTypeValidationProperties(getOutOfBoxContextParamName());
		parseProperties(validationRuleProperties, _instance_SCValidator);
	}
	
	/**
	 * Returns an empty Properties when the init parameter is missing or no resource is found. When
	 * a load fails it returns any partly read entries, since read errors are only logged. Lookup
	 * tries the name relative to the runtime class's package first, then from the class loader's
	 * root.
	 */
	private Properties initInputTypeValidationProperties(String fileNameContextParam) {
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
			log.verbose("Configuration not found for Parameter Value Validation Rules propertyFileName");
			return props;
		}
		InputStream stream = getClass().getResourceAsStream(propertyFileName);
		if (stream != null) {
			
			try {
				log.verbose("Loading input-type specific validation-rules from property-file : " +propertyFileName);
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
					log.verbose("Loading input-type specific validation-rules from property-file : " +propertyFileName);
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
	
	private void parseProperties(Properties properties, SCValidator validator) {
		// Matches list and Java keys and allows a "-N" suffix so several patterns can target one
		// pair. For example, "TextInput.SCVALIDATOR.orderNo.W_LIST_REG_EXP-2" gives type
		// "TextInput", name "orderNo" and property "W_LIST_REG_EXP". Both patterns are
		// case-insensitive, hence the equalsIgnoreCase checks below.
		String validatorPatternStr = "^(.+?)(?:\\.SCVALIDATOR\\.)(.+?)(?:\\.((W_LIST_REG_EXP|B_LIST_REG_EXP|JAVA_IMPL)))(?:-\\d*)?$";
		// Single-valued settings take no suffix, so a key ending "MAX_LENGTH-1" matches neither
		// pattern and is skipped.
		String otherPropertiesStr = "^(.+?)(?:\\.SCVALIDATOR\\.)(.+?)(?:\\.((MAX_LENGTH|MIN_LENGTH|ALLOW_NULL)))$";
		
		// Keyed by input type and then input name, so all settings for one pair end up on a single
		// rule object.
		HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap = new HashMap<String, HashMap<String, SCRegexValidationRule>>();
		// Pairs already cleared in this pass. It is local, so each file clears afresh whatever
		// earlier passes registered for the pairs it names.
		HashSet<String> clearedRules = new HashSet<String>();
		Pattern validatorPattern = Pattern.compile(validatorPatternStr, Pattern.CASE_INSENSITIVE);
		Pattern otherPattern = Pattern.compile(otherPropertiesStr, Pattern.CASE_INSENSITIVE);
		
		// Properties iterates in hash order, not file order, so nothing here may depend on line
		// order. Numbered suffixes keep duplicate pattern keys distinct but do not order them.
		Iterator<?> it = properties.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = properties.getProperty(key);
			
			// Blank values are ignored entirely: they neither set a rule nor clear an existing
			// one.
			if (isVoid(value)) {
				continue;
			}

			String inputType = null;
			String inputName = null;
			String propertyType = null;
			Matcher matcher = validatorPattern.matcher(key);
			if (matcher.matches()) {
				inputType = matcher.group(1);
				inputName = fixInputName(matcher.group(2));
				propertyType = matcher.group(3);
			} else {
				matcher = otherPattern.matcher(key);
				if (matcher.matches()) {
					inputType = matcher.group(1);
					inputName = fixInputName(matcher.group(2));
					propertyType = matcher.group(3);
				}
			}
						
			// Keys matching neither pattern leave these null and are skipped.
			if(isVoid(inputType) || isVoid(inputName) || isVoid(propertyType)) {
				continue;
			}
			
			// The newline separator keeps type and name apart even when either contains dots.
			// Clearing comes before the pair's first setting is applied, so a JAVA_IMPL rule met
			// later in the same pass is not removed.
			if(clearedRules.add(inputType + "\n" + inputName)) {
				validator.removeRules(inputName, inputType);
				// These special names also drop the validator's default or global rules for the
				// type.
				if("_default_".equalsIgnoreCase(inputName)) {
					validator.removeDefaultRules(inputType);
				}
				if("_global_".equalsIgnoreCase(inputName)) {
					validator.removeGlobalRules(inputType);
				}
			}
			// Java rules are registered immediately. The other properties only modify the pending
			// regex rule for the pair.
			if ("JAVA_IMPL".equalsIgnoreCase(propertyType)) {
				processJavaRule(inputType, inputName, value, validator);
			} else if("W_LIST_REG_EXP".equalsIgnoreCase(propertyType)) {
				processWhiteListPattern(inputType, inputName, value, regExRulesMap);
			} else if("B_LIST_REG_EXP".equalsIgnoreCase(propertyType)) {				
				processBlackListPattern(inputType, inputName, value, regExRulesMap);
			} else if("MAX_LENGTH".equalsIgnoreCase(propertyType)) {				
				processMaxLength(inputType, inputName, value, regExRulesMap);
			} else if("MIN_LENGTH".equalsIgnoreCase(propertyType)) {				
				processMinLength(inputType, inputName, value, regExRulesMap);
			} else if("ALLOW_NULL".equalsIgnoreCase(propertyType)) {				
				processAllowNull(inputType, inputName, value, regExRulesMap);
			}
		}
		
		//add rules to validator
		for(String inputType : regExRulesMap.keySet()) {
			HashMap<String, SCRegexValidationRule>rules = regExRulesMap.get(inputType);
			for(String inputName:  rules.keySet()) {
				SCRegexValidationRule rule = rules.get(inputName);
				rule.setName(inputName);
				validator.addRule(rule, inputType);
			}
		}
		
	}
	
	private void processAllowNull(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		boolean allowNull = false;
		// Only Y, TRUE or YES, in any case, allow null. Any other non-blank value disallows it.
		if("Y".equalsIgnoreCase(val) || "TRUE".equalsIgnoreCase(val) || "YES".equalsIgnoreCase(val)) {
			allowNull = true;
		} else {
			allowNull = false;
		}
		SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
		rule.setAllowNull(allowNull);
	}
	
	private void processMinLength(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
		// A non-numeric value throws NumberFormatException, which is not caught and stops loadAll.
		rule.setMinimumLength(Integer.parseInt(val));
	}
	
	private void processMaxLength(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
		// Same as the minimum: a non-numeric value aborts loading.
		rule.setMaximumLength(Integer.parseInt(val));
	}
	
	/**
	 * Patterns accumulate, so several numbered B_LIST_REG_EXP keys give one rule several blacklist
	 * patterns.
	 */
	private void processBlackListPattern(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
		rule.addBlacklistPattern(val);
	}
	
	private void processWhiteListPattern(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
		rule.addWhitelistPattern(val);
	}

	/**
	 * Creates the per-type map and the rule on first use, and returns the same rule object for
	 * later settings of that pair within the pass.
	 */
	private SCRegexValidationRule fetchRegexValidationRule(String inputType, String inputName,  HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		HashMap<String, SCRegexValidationRule> rulesMap = null;
		if(regExRulesMap.containsKey(inputType)) {
			rulesMap = regExRulesMap.get(inputType);
		} else {
			rulesMap = new HashMap<String, SCRegexValidationRule>();
			regExRulesMap.put(inputType, rulesMap);
		}
		if(rulesMap.containsKey(inputName)) {
			return rulesMap.get(inputName);
		} else {
			SCRegexValidationRule rule = new SCRegexValidationRule();
			rule.setName(inputName);
			rulesMap.put(inputName, rule);
			return rule;
		}
	}
	
	/**
	 * Loads the rule class the same way as the parameter-value injector. A no-argument constructor
	 * is required, and every failure is rethrown as a RuntimeException, ending the rest of the
	 * load.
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
	
	/**
	 * Treats null, empty and whitespace-only strings alike.
	 */
	private boolean isVoid(String s) {
		return s == null || "" == s || "".equals(s.trim());
	}
	
	/**
	 * Lower-cases only the special names, so "_DEFAULT_" and "_default_" share one cleared-pair
	 * entry and one regex rule. Other names keep their case, so names differing only in case stay
	 * separate.
	 */
	private String fixInputName(String name) {
		if (name == null) {
			return null;
		}
		if ("_default_".equalsIgnoreCase(name)) {
			return "_default_";
		}
		if ("_global_".equalsIgnoreCase(name)) {
			return "_global_";
		}
		
		return name;
	}
}
