// Stand-in for the commerce platform's input validation framework class (com.obbenor.security.dv); not the product's code.
package com.obbenor.security.dv;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A rule of regular expressions and lengths. An input is valid when it matches every whitelist pattern
 * in full, contains no match of any blacklist pattern and has a length within the limits. A null or empty
 * input is valid only when null is allowed.
 */
public class SCRegexValidationRule implements ISCValidationRule {

	private String name;
	private final List<Pattern> whitelist = new ArrayList<Pattern>();
	private final List<Pattern> blacklist = new ArrayList<Pattern>();
	private int minimumLength = 0;
	private int maximumLength = Integer.MAX_VALUE;
	private boolean allowNull = false;

	public SCRegexValidationRule() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addWhitelistPattern(String pattern) {
		whitelist.add(Pattern.compile(pattern));
	}

	public void addBlacklistPattern(String pattern) {
		blacklist.add(Pattern.compile(pattern));
	}

	public void setMinimumLength(int minimumLength) {
		this.minimumLength = minimumLength;
	}

	public void setMaximumLength(int maximumLength) {
		this.maximumLength = maximumLength;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public String getValidInput(String context, String input) throws SCValidationException {
		if (input == null || input.length() == 0) {
			if (allowNull) {
				return input;
			}
			throw failure(context, input, "is empty");
		}
		if (input.length() < minimumLength) {
			throw failure(context, input, "is shorter than " + minimumLength);
		}
		if (input.length() > maximumLength) {
			throw failure(context, input, "is longer than " + maximumLength);
		}
		for (Pattern p : whitelist) {
			if (!p.matcher(input).matches()) {
				throw failure(context, input, "does not match " + p.pattern());
			}
		}
		for (Pattern p : blacklist) {
			if (p.matcher(input).find()) {
				throw failure(context, input, "contains " + p.pattern());
			}
		}
		return input;
	}

	private SCValidationException failure(String context, String input, String reason) {
		return new SCValidationException(context + ": invalid input",
				"Input " + reason + ": context=" + context + ", rule=" + name + ", input=" + input, context);
	}

	public String getSafe(String context, String input) {
		return "";
	}

	public String canonicalize(String context, String input) {
		return input;
	}
}
