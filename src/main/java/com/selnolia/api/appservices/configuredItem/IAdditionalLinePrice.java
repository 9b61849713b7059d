package com.selnolia.api.appservices.configuredItem;

/**
 * An extra charge on a priced line (for example a recurring fee).
 */
public interface IAdditionalLinePrice {
	public Double getPrice();

	public void setPrice(Double price);

	public boolean getPriceForInfo();

	public void setPriceForInfo(boolean priceForInfo);

	public boolean getPriceLocked();

	public void setPriceLocked(boolean priceLocked);

	public String getPriceTypeName();

	public void setPriceTypeName(String priceTypeName);

	public String getReccurringType();

	public void setReccurringType(String reccurringType);
}
