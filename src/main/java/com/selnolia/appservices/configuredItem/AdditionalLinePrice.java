/*
 * Mutable holder for one extra charge on a priced line: its amount, two flags, a price type name
 * and a recurring type, each read and replaced through a plain getter and setter with no checks.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;

/**
 * An extra charge on a priced line.
 */
public class AdditionalLinePrice implements IAdditionalLinePrice {
	/**
	 * Boxed, so the amount is null until set, while the two flags below start false.
	 */
	private Double m_price;
	private boolean m_priceForInfo;
	private boolean m_priceLocked;
	private String m_priceTypeName;
	/**
	 * Kept under the spelling reccurringType, which its getter and setter share.
	 */
	private String m_reccurringType;

	public AdditionalLinePrice() {
	}

	public Double getPrice() {
		return m_price;
	}

	public void setPrice(Double price) {
		m_price = price;
	}

	public boolean getPriceForInfo() {
		return m_priceForInfo;
	}

	public void setPriceForInfo(boolean priceForInfo) {
		m_priceForInfo = priceForInfo;
	}

	public boolean getPriceLocked() {
		return m_priceLocked;
	}

	public void setPriceLocked(boolean priceLocked) {
		m_priceLocked = priceLocked;
	}

	public String getPriceTypeName() {
		return m_priceTypeName;
	}

	public void setPriceTypeName(String priceTypeName) {
		m_priceTypeName = priceTypeName;
	}

	public String getReccurringType() {
		return m_reccurringType;
	}

	public void setReccurringType(String reccurringType) {
		m_reccurringType = reccurringType;
	}
}
