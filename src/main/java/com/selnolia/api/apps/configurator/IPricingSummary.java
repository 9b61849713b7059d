/*
 * Price totals. Only the start price and the subtotal have setters here, and the discount has
 * none.
 */
package com.selnolia.api.apps.configurator;

/**
 * Price totals of a configuration.
 */
public interface IPricingSummary {
	public Double getStartPrice();

	public void setStartPrice(Double startPrice);

	public Double getDiscount();

	public Double getSubTotal();

	public void setSubTotal(Double subTotal);
}
