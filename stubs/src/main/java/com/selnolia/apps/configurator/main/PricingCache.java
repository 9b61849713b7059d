// Stand-in for the configurator engine's price cache (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingCache;

import java.util.ArrayList;

/** The answer of a price check (IPricingAdapter.checkPrices): the model's items with their entitlement and prices. */
public class PricingCache implements IPricingCache {
	private final ArrayList<IPriceItem> m_items;

	public PricingCache(ArrayList<IPriceItem> items) { m_items = items; }
	public ArrayList<IPriceItem> getItems() { return m_items; }
}
