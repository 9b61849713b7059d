/*
 * Mutable node of a bill-of-materials tree: each item holds its own identifying text, price,
 * quantity and flags, and its child items in a list that addLineItem appends to and getLineItems
 * exposes directly. clone() copies the whole subtree, so the copy can be changed without touching
 * the original tree.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.ILineItem;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One line of a bill of materials, with its nested line items. A new line item has
 * quantity 1, price 0 and is visible.
 */
public class LineItem implements ILineItem, Cloneable {
	private String m_name;
	private String m_fullName;
	private String m_description;
	private String m_sku;
	private String m_value;
	private String m_uom;
	private String m_itemId;
	private Long m_itemKey;
	private String m_commerceItemKey;
	/**
	 * setPrice maps null to zero, so getPrice never returns null.
	 */
	private BigDecimal m_price = BigDecimal.ZERO;
	/**
	 * LineItemContainer.compress adds sibling quantities into this field.
	 */
	private int m_quantity = 1;
	private double m_leadTime;
	private boolean m_visible = true;
	private boolean m_rulePicked;
	private boolean m_priceLocked;
	private ArrayList<ILineItem> m_lineItems = new ArrayList<ILineItem>();

	public LineItem() {
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getFullName() {
		return m_fullName;
	}

	public void setFullName(String fullName) {
		m_fullName = fullName;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	public String getSku() {
		return m_sku;
	}

	public void setSku(String sku) {
		m_sku = sku;
	}

	public String getValue() {
		return m_value;
	}

	public void setValue(String value) {
		m_value = value;
	}

	public String getUOM() {
		return m_uom;
	}

	public void setUOM(String uom) {
		m_uom = uom;
	}

	public String getItemId() {
		return m_itemId;
	}

	public void setItemId(String itemId) {
		m_itemId = itemId;
	}

	public Long getItemKey() {
		return m_itemKey;
	}

	public void setItemKey(Long itemKey) {
		m_itemKey = itemKey;
	}

	public String getCommerceItemKey() {
		return m_commerceItemKey;
	}

	public void setCommerceItemKey(String commerceItemKey) {
		m_commerceItemKey = commerceItemKey;
	}

	public BigDecimal getPrice() {
		return m_price;
	}

	public void setPrice(BigDecimal price) {
		m_price = (price == null) ? BigDecimal.ZERO : price;
	}

	public int getQuantity() {
		return m_quantity;
	}

	public void setQuantity(int quantity) {
		m_quantity = quantity;
	}

	public double getLeadTime() {
		return m_leadTime;
	}

	public void setLeadTime(double leadTime) {
		m_leadTime = leadTime;
	}

	public boolean getIsVisible() {
		return m_visible;
	}

	public void setIsVisible(boolean visible) {
		m_visible = visible;
	}

	public boolean getIsRulePicked() {
		return m_rulePicked;
	}

	public void setIsRulePicked(boolean rulePicked) {
		m_rulePicked = rulePicked;
	}

	public boolean getIsPriceLocked() {
		return m_priceLocked;
	}

	public void setIsPriceLocked(boolean priceLocked) {
		m_priceLocked = priceLocked;
	}

	/**
	 * Returns the live list, so callers that add to or remove from it change this item's children.
	 */
	public ArrayList<ILineItem> getLineItems() {
		return m_lineItems;
	}

	public void addLineItem(ILineItem item) {
		m_lineItems.add(item);
	}

	public Object clone() {
		LineItem copy;
		try {
			// Object.clone copies every field by reference; the strings, Long key and BigDecimal
			// price cannot be changed, so only the shared child list needs replacing.
			copy = (LineItem) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot occur while the class implements Cloneable; it is rethrown unchecked so
			// clone() needs no throws clause.
			throw new IllegalStateException(e);
		}
		copy.m_lineItems = new ArrayList<ILineItem>();
		for (ILineItem child : m_lineItems) {
			// Each child is cloned through its own clone(), so for LineItem children the copy
			// recurses: A with child B with child C yields new A', B' and C'.
			copy.m_lineItems.add((ILineItem) child.clone());
		}
		return copy;
	}
}
