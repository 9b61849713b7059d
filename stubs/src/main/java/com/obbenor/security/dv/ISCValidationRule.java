// Stand-in for the commerce platform's input validation framework class (com.obbenor.security.dv); not the product's code.
package com.obbenor.security.dv;

/**
 * A validation rule, filed in SCValidator under its name and an input type.
 */
public interface ISCValidationRule {

	String getName();

	void setName(String name);

	/**
	 * @param context where the input comes from (for messages)
	 * @return the valid input
	 * @throws SCValidationException when the input does not pass the rule
	 */
	String getValidInput(String context, String input) throws SCValidationException;

	/** A safe form of an input that failed validation. */
	String getSafe(String context, String input);

	/** The canonical form of the input. */
	String canonicalize(String context, String input);
}
