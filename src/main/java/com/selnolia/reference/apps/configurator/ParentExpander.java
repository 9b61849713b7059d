/*
 * Expands a property reference into display text. The first argument names the property; optional
 * further arguments give a default string, a number picture, and a flag that skips the model
 * lookup when it reads "false". The name is tried as a state entry on the current item, then on
 * the model object at its path, then as state entries at the path and each parent path. The value
 * found is formatted by type; missing values or failed formatting give the default, and no
 * arguments give "".
 */
package com.selnolia.reference.apps.configurator;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.apps.configurator.main.ConfigState;
import com.yantra.yfc.log.YFCLogCategory;

import java.text.MessageFormat;
import java.util.ArrayList;

public class ParentExpander implements IExpansionHandler
{
	private static final YFCLogCategory log = YFCLogCategory.instance(ParentExpander.class); 
	
	public ParentExpander()
  	{                  
	  	
  	}

	public String handle(IState iState, ArrayList args)
	{
		String ret = "";
		
		if (args.size() > 0) {
			ConfigState 	state 		= (ConfigState)iState;
			String 			propName 	= (String)args.get(0);
			String 			defaultString = "";
			String			pictureString = null;
			boolean			doModelLookup = true;
			IStateEntry		se			= null;
			IProperty 		prop 		= null;
			IItemBean		curItem		= (IItemBean)iState.getCurrentObject();
			String			path		= null;
			
			if (args.size() > 1) {
				defaultString	= (String)args.get(1);
			}
			
			if (args.size() > 2) {
				pictureString	= (String)args.get(2);
			}

			if (args.size() > 3) {
				String test	= (String)args.get(3);
				if (test.equalsIgnoreCase("false")) {
					doModelLookup = false;
				}
			}

			if (propName.startsWith(".")) {
				propName = curItem.getFullName() + propName;				
			} else if (propName.startsWith("*.") && (propName.indexOf(".", 2) > 0)) {
				// With model full name "Bike", "*.Frame.Color" becomes "Bike.Frame.Color". A name
				// like "*.Color", which has no later dot, falls to the next branch and is kept as
				// written.
				propName = state.getModel().getFullName() + propName.substring(1);
			} else if (propName.indexOf('.') > 0) {
			} else {
				// Only a plain name gets this direct lookup at the current item; a hit skips both
				// the model search and the parent search.
				se = state.getStateEntry(curItem.getFullName(), propName);
			}			
			
			if (se == null) {
				if (doModelLookup) {
					// For a plain name, the model object is the current item; otherwise the text
					// before the last dot is the object path and the rest is the property name.
					int idx = propName.lastIndexOf('.');
					path = curItem.getFullName();
					String name = propName;
					if (idx>=0) {
						path = propName.substring(0, idx);
						name = propName.substring(idx+1);
					}
					try {
						IItemBean ib = state.getModel().getObject(path);
						if (ib!=null) {
							prop = ib.getProperties().get(name);
						}
					} catch (ConfiguratorException ce) {
						//do nothing, model object doesnt exist.
					}
				}
				
				if (prop == null) {
					// no property from the model, falling back to state entry search
					int idx 	= -1;
					
					if ((idx = propName.lastIndexOf('.')) < 0) {
						// no name provided, assume current item
						path = curItem.getFullName();
					} else {
						path = propName.substring(0, idx);
						propName = propName.substring(idx+1);
					}
					
					// searching in all levels 
					while ((se == null) && (path.length() > 0)) {
						se = state.getStateEntry(path, propName);
						if ((idx = path.lastIndexOf('.')) >= 0) {
							path = path.substring(0, idx);
						} else {
							path = "";   // no parent left, end search
						}
					}
					
					if (se!=null) {
						prop = se.getProperty();
					}					
				}
			} else {
				prop = se.getProperty();
			} 
			
			if (prop != null) {
				try {
					Object[] v = new Object[1];					
					String fmtString = "{0}";
					v[0] = prop.getValue();
					// Strings and unlisted types use plain {0}. INTEGER defaults to integer style,
					// so 3.7 prints as 4, and NUMERIC defaults to #.#, so 2.46 prints as 2.5; a
					// picture such as 0.00 replaces either style.
					switch (prop.getType()) {
					case IProperty.STRING: {
						fmtString = "{0}";
					} break;
					case IProperty.INTEGER: {					
						if (pictureString==null || pictureString.trim().length() == 0) {
							fmtString = "{0,number,integer}";
						} else {
							fmtString = "{0,number," + pictureString + "}";
						}
					} break;
					case IProperty.NUMERIC: {
						if (pictureString==null || pictureString.trim().length() == 0) {
							fmtString = "{0,number,#.#}";
						} else {
							fmtString = "{0,number," + pictureString + "}";
						}
					} break;
					default: {
					}
					}
					ret = MessageFormat.format(fmtString, v);
				}
				catch (Exception e) {
					log.error("Parse error formatting a message" + e.toString());
					if (iState.getLog() != null) {
						iState.log(e.toString());
					}
					ret = defaultString;
				}
			} else {
				// nothing found
				ret = defaultString;
			}		
		}

		return ret;
	}

}
