// Stand-in for the commerce platform's UI framework class (com.obbenor.ui.web.framework.helpers); not the product's code.
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIDataType;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the datatype of an XAPI attribute. The platform reads its data dictionary; this stand-in knows a
 * few attribute paths of the configurator's item and line XML.
 */
public class SCUIDataTypeHelper {

	/** Attribute path ("/Element/.../@Attribute") -> datatype name. */
	private static final Map<String, String> DATATYPES = new HashMap<String, String>();
	static {
		DATATYPES.put("/Item/@ItemID", "ItemID");
		DATATYPES.put("/Item/@UnitOfMeasure", "UnitOfMeasure");
		DATATYPES.put("/Item/@OrganizationCode", "OrganizationCode");
		DATATYPES.put("/LineItem/@Quantity", "Quantity");
		DATATYPES.put("/LineItem/@ItemID", "ItemID");
	}

	/**
	 * @param entityPath "xml:&lt;namespace&gt;:/Element/.../@Attribute"
	 * @return the datatype, or null when the path is not of that form or not known
	 */
	public static ISCUIDataType getDataType(SCUIContext context, String entityPath) {
		if (entityPath == null || !entityPath.startsWith("xml:")) {
			return null;
		}
		int start = entityPath.indexOf(":/");
		if (start < 0) {
			return null;
		}
		final String name = DATATYPES.get(entityPath.substring(start + 1));
		if (name == null) {
			return null;
		}
		return new ISCUIDataType() {
			public String getName() {
				return name;
			}
		};
	}
}
