package com.selnolia.api.apps.configurator;

import com.yantra.yfc.date.YTimestamp;

import java.util.ArrayList;

/**
 * Prices the items of a configuration: queue the lines, then check them all at once.
 */
public interface IPricingAdapter {
	public void addLineItem(String path, String itemId, int quantity, String uom);

	public ArrayList<IPriceItem> checkPrices(YTimestamp configurationDate, boolean ignoreCustomerEntitlements);

	/** The number of queued lines. */
	public int size();
}
