package com.selnolia.api.apps.configurator;

/**
 * A picked item that has a product (SKU) to be priced by the order system.
 */
public interface IAssociatedProductStruct {
	/** The key of the item, used as the price line id. */
	public int getId();

	public String getProductId();

	public int getQuantity();

	public String getProductUOM();

	/** The unit price from the model, replaced by the priced one when the price comes back. */
	public double getModelPrice();

	public void setModelPrice(Double modelPrice);
}
