/*
 * Describes one nested bill-of-materials line: its names, SKU, item id and key, price, quantity,
 * lead time and flags, with its child lines kept in a mutable list.
 */
package com.selnolia.api.appservices.configuredItem;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One line of a bill of materials; line items nest.
 */
public interface ILineItem {
	public String getName();

	public void setName(String name);

	public String getFullName();

	public void setFullName(String fullName);

	public String getDescription();

	public void setDescription(String description);

	public String getSku();

	public void setSku(String sku);

	public String getValue();

	public void setValue(String value);

	public String getUOM();

	public void setUOM(String uom);

	public String getItemId();

	public void setItemId(String itemId);

	/**
	 * The key is a boxed Long, unlike quantity, so it can be null.
	 */
	public Long getItemKey();

	public void setItemKey(Long itemKey);

	public String getCommerceItemKey();

	public void setCommerceItemKey(String commerceItemKey);

	/**
	 * The price is a BigDecimal, while the item beans keep their prices as double.
	 */
	public BigDecimal getPrice();

	public void setPrice(BigDecimal price);

	public int getQuantity();

	public void setQuantity(int quantity);

	public double getLeadTime();

	public void setLeadTime(double leadTime);

	public boolean getIsVisible();

	public void setIsVisible(boolean visible);

	/**
	 * IConfigurator.fillPricesClearFlags clears this flag on the target items when it copies
	 * prices.
	 */
	public boolean getIsRulePicked();

	public void setIsRulePicked(boolean rulePicked);

	public boolean getIsPriceLocked();

	public void setIsPriceLocked(boolean priceLocked);

	/** The child line items (the live list). */
	public ArrayList<ILineItem> getLineItems();

	/**
	 * Adds a child line; getLineItems returns the live child list, which reflects the added child.
	 */
	public void addLineItem(ILineItem item);

	/** A deep copy (children are copied too). */
	public Object clone();
}
