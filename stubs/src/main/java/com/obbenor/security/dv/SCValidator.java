// Stand-in for the commerce platform's input validation framework class (com.obbenor.security.dv); not the product's code.
package com.obbenor.security.dv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The validation rules of one application, filed by (rule name, input type). The rule name is an input
 * name, or "_global_" (rules for every input of the type) or "_default_" (rules for inputs that have none).
 */
public class SCValidator {

	public static final String GLOBAL_RULES = "_global_";
	public static final String DEFAULT_RULES = "_default_";

	private static final Map<String, SCValidator> INSTANCES = new HashMap<String, SCValidator>();

	private final Map<String, List<ISCValidationRule>> rules = new HashMap<String, List<ISCValidationRule>>();

	/** The validator of the application (one per app id, created on first use). */
	public static synchronized SCValidator getInstanceFor(String appId) {
		SCValidator validator = INSTANCES.get(appId);
		if (validator == null) {
			validator = new SCValidator();
			INSTANCES.put(appId, validator);
		}
		return validator;
	}

	private static String key(String name, String inputType) {
		return inputType + "\n" + name;
	}

	/** Files the rule under (rule.getName(), inputType), after the rules already there. */
	public synchronized void addRule(ISCValidationRule rule, String inputType) {
		String k = key(rule.getName(), inputType);
		List<ISCValidationRule> list = rules.get(k);
		if (list == null) {
			list = new ArrayList<ISCValidationRule>();
			rules.put(k, list);
		}
		list.add(rule);
	}

	public synchronized void removeRules(String name, String inputType) {
		rules.remove(key(name, inputType));
	}

	public void removeGlobalRules(String inputType) {
		removeRules(GLOBAL_RULES, inputType);
	}

	public void removeDefaultRules(String inputType) {
		removeRules(DEFAULT_RULES, inputType);
	}

	/** A copy of the rules filed under (name, inputType); empty when there are none or name is null. */
	public synchronized ArrayList<ISCValidationRule> getRules(String name, String inputType) {
		List<ISCValidationRule> list = name == null ? null : rules.get(key(name, inputType));
		return list == null ? new ArrayList<ISCValidationRule>() : new ArrayList<ISCValidationRule>(list);
	}

	public ArrayList<ISCValidationRule> getGlobalRules(String inputType) {
		return getRules(GLOBAL_RULES, inputType);
	}

	public ArrayList<ISCValidationRule> getDefaultRules(String inputType) {
		return getRules(DEFAULT_RULES, inputType);
	}
}
