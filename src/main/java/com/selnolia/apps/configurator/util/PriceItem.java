/*
 * Mutable holder for one priced line: the path, SKU, unit of measure and quantity sent for
 * pricing, plus the entitlement flag, prices and extra charges set on it. Every getter returns its
 * field as stored and every setter replaces it, with no checks or copying.
 */
package com.selnolia.apps.configurator.util;

import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;

import java.math.BigDecimal;
import java.util.List;

/**
 * One line of a price check (see ConfigXAPIPricingAdapter).
 */
public class PriceItem implements IPriceItem {
	private String m_path;
	private String m_sku;
	private String m_uom;
	private Double m_quantity;
	/**
	 * Starts true, so a new item counts as entitled until setIsEntitled(false) is called.
	 */
	private boolean m_isEntitled = true;
	private BigDecimal m_price;
	private Double m_unitPrice;
	/**
	 * Boxed like m_unitPrice and m_quantity, so each stays null until set, and unboxing it before
	 * then throws NullPointerException.
	 */
	private Double m_linePrice;
	private List<IAdditionalLinePrice> m_additionalLinePrices;

	public PriceItem() {
	}

	public String getPath() {
		return m_path;
	}

	public void setPath(String path) {
		m_path = path;
	}

	public String getSKU() {
		return m_sku;
	}

	public void setSKU(String sku) {
		m_sku = sku;
	}

	public String getUOM() {
		return m_uom;
	}

	public void setUOM(String uom) {
		m_uom = uom;
	}

	public Double getQuantity() {
		return m_quantity;
	}

	public void setQuantity(Double quantity) {
		m_quantity = quantity;
	}

	public boolean getIsEntitled() {
		return m_isEntitled;
	}

	public void setIsEntitled(boolean isEntitled) {
		m_isEntitled = isEntitled;
	}

	public BigDecimal getPrice() {
		return m_price;
	}

	public void setPrice(BigDecimal price) {
		m_price = price;
	}

	public Double getUnit_Price() {
		return m_unitPrice;
	}

	public void setUnit_Price(Double unitPrice) {
		m_unitPrice = unitPrice;
	}

	public Double getLine_Price() {
		return m_linePrice;
	}

	public void setLine_Price(Double linePrice) {
		m_linePrice = linePrice;
	}

	public List<IAdditionalLinePrice> getAdditionalLinePrices() {
		// Returns the stored list reference itself, which is null until set.
		return m_additionalLinePrices;
	}

	public void setAdditionalLinePrices(List<IAdditionalLinePrice> additionalLinePrices) {
		m_additionalLinePrices = additionalLinePrices;
	}
}
