package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;

/**
 * A model object: the model (type 0), an option class (type 1) or an option item (type 2).
 */
public interface IItemBean extends IPresItemBean {
	public static final int MODEL = 0;
	public static final int OPTION_CLASS = 1;
	public static final int OPTION_ITEM = 2;

	public int getType();

	public void setQuantity(int quantity);

	public String getStringProperty(String name);

	public Double getNumericProperty(String name);

	public IPropertyList getProperties();

	/** Sets (adds or replaces) a property; a value that reads as a number becomes numeric. */
	public void set(String name, String value);

	/** Description with its ${function(args)} parts expanded through the registered function handlers. */
	public String getExpandedDescription(IState state) throws ConfiguratorException;

	public String getSku();

	public double getPrice();

	public String getUOM();

	public double getLeadTime();

	public double getRatio();

	public double getRawRatio();

	public boolean getIgnoreInQuote();

	public boolean getIsViewable();

	public String getNestedConfiguration();

	public void setNestedConfiguration(String xml);

	public String getNestedProperties();

	public void setNestedProperties(String xml);
}
