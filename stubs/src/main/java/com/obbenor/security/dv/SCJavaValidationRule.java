// Stand-in for the commerce platform's input validation framework class (com.obbenor.security.dv); not the product's code.
package com.obbenor.security.dv;

/**
 * Base of rules written in Java (named as JAVA_IMPL in the rule files). The caller sets the validation
 * context before getValidInput; it is kept per thread, since one rule object serves all requests.
 * @param <T> type of the validation context
 */
public abstract class SCJavaValidationRule<T> implements ISCValidationRule {

	private String name;
	private final ThreadLocal<T> validationContext = new ThreadLocal<T>();

	public SCJavaValidationRule() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public T getValidationContext() {
		return validationContext.get();
	}

	public void setValidationContext(T context) {
		validationContext.set(context);
	}
}
