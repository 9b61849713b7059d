/*
 * Keeps three price totals as nullable Double objects; nothing is computed here, so whoever builds
 * it must supply totals already worked out.
 */
package com.selnolia.apps.configurator;

import com.selnolia.api.apps.configurator.IPricingSummary;

/**
 * Price totals of a configuration: start price, discount and subtotal.
 */
public class PricingSummary implements IPricingSummary {
	private Double m_startPrice;
	private Double m_discount;
	private Double m_subTotal;

	public PricingSummary(Double startPrice, Double discount, Double subTotal) {
		m_startPrice = startPrice;
		m_discount = discount;
		m_subTotal = subTotal;
	}

	public Double getStartPrice() {
		return m_startPrice;
	}

	public void setStartPrice(Double startPrice) {
		m_startPrice = startPrice;
	}

	/**
	 * Only the discount has no setter, so it keeps its constructor value.
	 */
	public Double getDiscount() {
		return m_discount;
	}

	public Double getSubTotal() {
		return m_subTotal;
	}

	public void setSubTotal(Double subTotal) {
		m_subTotal = subTotal;
	}
}
