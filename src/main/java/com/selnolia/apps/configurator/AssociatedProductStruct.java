package com.selnolia.apps.configurator;

import com.selnolia.api.apps.configurator.IAssociatedProductStruct;

/**
 * A picked item with a product (SKU) to price: SKU, quantity, unit of measure, model price
 * and the item key (the id).
 */
public class AssociatedProductStruct implements IAssociatedProductStruct {
	private String m_productId;
	private int m_quantity;
	private String m_uom;
	private double m_modelPrice;
	private int m_id;

	public AssociatedProductStruct(String sku, Integer quantity, String uom, Double price, Integer itemKey) {
		m_productId = sku;
		m_quantity = (quantity == null) ? 0 : quantity.intValue();
		m_uom = uom;
		m_modelPrice = (price == null) ? 0 : price.doubleValue();
		m_id = (itemKey == null) ? 0 : itemKey.intValue();
	}

	public int getId() {
		return m_id;
	}

	public String getProductId() {
		return m_productId;
	}

	public int getQuantity() {
		return m_quantity;
	}

	public String getProductUOM() {
		return m_uom;
	}

	public double getModelPrice() {
		return m_modelPrice;
	}

	public void setModelPrice(Double modelPrice) {
		m_modelPrice = (modelPrice == null) ? 0 : modelPrice.doubleValue();
	}
}
