// Stand-in for the commerce platform's UI framework interface (com.obbenor.ui.web.framework.extensions); not the product's code.
package com.obbenor.ui.web.framework.extensions;

/** A datatype of the platform's data dictionary. */
public interface ISCUIDataType {

	String getName();
}
