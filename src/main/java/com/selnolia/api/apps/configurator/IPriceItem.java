package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;

import java.math.BigDecimal;
import java.util.List;

/**
 * One line of a price check: what is asked (path, SKU, unit of measure, quantity) and
 * what comes back (entitlement and prices).
 */
public interface IPriceItem {
	public String getPath();

	public String getSKU();

	public String getUOM();

	public Double getQuantity();

	public boolean getIsEntitled();

	public void setIsEntitled(boolean isEntitled);

	/** The extended (line) price. */
	public BigDecimal getPrice();

	public Double getUnit_Price();

	public Double getLine_Price();

	public List<IAdditionalLinePrice> getAdditionalLinePrices();
}
