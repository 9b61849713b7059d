// Stand-in for the configurator engine's model object bean (com.selnolia.apps.configurator.bean); not the product's code.
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.main.Expander;
import com.selnolia.apps.configurator.model.ConfigProperty;

/**
 * What the model, its option classes and option items share: id, name, full name
 * ("Model.OptionClass.Item"), description, quantity, properties, SKU, price, UOM and lead time.
 */
public abstract class AbstractItemBean implements IItemBean {
	protected int m_id = -1;
	protected String m_name;
	protected String m_description;
	protected AbstractItemBean m_parent;
	protected int m_quantity;
	protected final PropertyList m_props = new PropertyList();
	protected String m_sku;
	protected double m_price;
	protected String m_uom = "EACH";
	protected double m_leadTime;
	protected String m_itemKey;
	protected String m_nestedConfiguration;
	protected String m_nestedProperties;
	/** Order of the last pick that set a quantity (single-select keeps the latest). */
	protected int m_pickOrder;
	protected boolean m_rulePicked;

	public int getId() { return m_id; }
	public void setId(int id) { m_id = id; }
	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }
	public String getFullName() { return (m_parent == null) ? m_name : m_parent.getFullName() + "." + m_name; }
	public String getDescription() { return (m_description == null) ? m_name : m_description; }
	public void setDescription(String description) { m_description = description; }

	public String getExpandedDescription(IState state) throws ConfiguratorException {
		return Expander.expand(getDescription(), state, this);
	}

	public AbstractItemBean getParent() { return m_parent; }
	public void setParent(AbstractItemBean parent) { m_parent = parent; }
	public int getQuantity() { return m_quantity; }
	public void setQuantity(int quantity) { m_quantity = quantity; }
	public int getPickOrder() { return m_pickOrder; }
	public void setPickOrder(int order) { m_pickOrder = order; }
	public boolean getIsRulePicked() { return m_rulePicked; }
	public IPropertyList getProperties() { return m_props; }
	public boolean exists(String name) { return m_props.exist(name); }

	/** Sets a property; a value that reads as a number is stored as numeric (type 1), else as string (type 0). */
	public void set(String name, String value) {
		Double d = toDouble(value);
		m_props.put((d != null) ? new ConfigProperty(name, d, IProperty.NUMERIC) : new ConfigProperty(name, value, IProperty.STRING));
	}

	public void set(IProperty property) {
		m_props.put(property);
	}

	public String getStringProperty(String name) {
		IProperty p = m_props.get(name);
		if (p == null || p.getValue() == null) {
			return null;
		}
		Object v = p.getValue();
		if ((v instanceof Double) && (((Double)v).doubleValue() == Math.rint((Double)v))) {
			return String.valueOf(((Double)v).longValue());
		}
		return v.toString();
	}

	public Double getNumericProperty(String name) {
		IProperty p = m_props.get(name);
		if (p == null || p.getValue() == null) {
			return null;
		}
		return (p.getValue() instanceof Number) ? Double.valueOf(((Number)p.getValue()).doubleValue()) : toDouble(p.getValue().toString());
	}

	public String getSku() { return m_sku; }
	public void setSku(String sku) { m_sku = sku; }
	public double getPrice() { return m_price; }
	public void setPrice(double price) { m_price = price; }
	public String getUOM() { return m_uom; }
	public void setUOM(String uom) { m_uom = uom; }
	public double getLeadTime() { return m_leadTime; }
	public void setLeadTime(double leadTime) { m_leadTime = leadTime; }
	public String getItemKey() { return m_itemKey; }
	public void setItemKey(String itemKey) { m_itemKey = itemKey; }

	public double getRatio() {
		Double r = getNumericProperty("CONFIG: RATIO");
		return (r == null || r.doubleValue() == 0) ? 1.0 : r.doubleValue();
	}

	public double getRawRatio() { return getRatio(); }
	public boolean getIgnoreInQuote() { return isYes(getStringProperty("UI: IGNORE IN QUOTE")); }

	public boolean getIsViewable() {
		String v = getStringProperty("UI: VIEWABLE");
		return !("no".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v));
	}

	public String getNestedConfiguration() { return m_nestedConfiguration; }
	public void setNestedConfiguration(String xml) { m_nestedConfiguration = xml; }
	public String getNestedProperties() { return m_nestedProperties; }
	public void setNestedProperties(String xml) { m_nestedProperties = xml; }
	public String toString() { return getFullName(); }

	public static boolean isYes(String s) {
		return "yes".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s);
	}

	public static Double toDouble(String s) {
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
