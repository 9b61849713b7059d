// Stand-in for the commerce platform's web input validation class (com.obbenor.security.dv.web); not the product's code.
package com.obbenor.security.dv.web;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Validates web inputs of one application against its SCValidator rules.
 */
public class SCUIWebValidationHelper {

	private static final Map<String, SCUIWebValidationHelper> INSTANCES = new HashMap<String, SCUIWebValidationHelper>();

	private final String appId;

	private SCUIWebValidationHelper(String appId) {
		this.appId = appId;
	}

	public static synchronized SCUIWebValidationHelper getInstanceFor(String appId) {
		SCUIWebValidationHelper helper = INSTANCES.get(appId);
		if (helper == null) {
			helper = new SCUIWebValidationHelper(appId);
			INSTANCES.put(appId, helper);
		}
		return helper;
	}

	/**
	 * Applies the rules for (inputName, inputType) followed by the global rules of the type; when there are
	 * neither, the default rules of the type. No rules at all means the input is valid.
	 * @return the input as the rules give it back
	 * @throws SCValidationException when a rule refuses the input
	 */
	public String getValid(String context, String input, String inputName, String inputType,
			HttpServletRequest request, HttpServletResponse response) throws SCValidationException {
		SCValidator validator = SCValidator.getInstanceFor(appId);
		return applyRules(rulesFor(validator, inputName, inputType), context, input, appId, request, response);
	}

	/** The rules for the name plus the global rules; the default rules when both are missing. */
	static ArrayList<ISCValidationRule> rulesFor(SCValidator validator, String inputName, String inputType) {
		ArrayList<ISCValidationRule> rules = validator.getRules(inputName, inputType);
		rules.addAll(validator.getGlobalRules(inputType));
		if (rules.isEmpty()) {
			rules.addAll(validator.getDefaultRules(inputType));
		}
		return rules;
	}

	/** Runs each rule on the input in turn; a Java rule first gets a validation context of the request. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static String applyRules(List<ISCValidationRule> rules, String context, String input, String appId,
			HttpServletRequest request, HttpServletResponse response) throws SCValidationException {
		for (ISCValidationRule rule : rules) {
			if (rule instanceof SCJavaValidationRule) {
				((SCJavaValidationRule) rule).setValidationContext(new SCUIWebValidationContext(appId, request, response));
			}
			input = rule.getValidInput(context, input);
		}
		return input;
	}
}
