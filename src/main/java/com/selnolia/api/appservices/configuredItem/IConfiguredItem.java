package com.selnolia.api.appservices.configuredItem;

import com.yantra.yfc.dom.YFCElement;

/**
 * Reads and writes a configuration's bill of materials (BOM) as XML.
 */
public interface IConfiguredItem {
	public ILineItemContainer parse(String xml) throws ConfiguredItemException;

	public ILineItemContainer parse(YFCElement bom) throws ConfiguredItemException;

	public String toXML(ILineItemContainer container, String encoding) throws ConfiguredItemException;
}
