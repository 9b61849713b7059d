/*
 * Checks that XmlPicks parsing leaves the caller's line items unchanged when a sub-model's lines
 * sit under the configurable monitor, so the caller's BOM still shows the quantities it was given.
 */
package com.selnolia.reference.apps.configurator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.objmgr.OMWrapper;

/** XmlPicks on a BOM whose configurable monitor holds its sub-model's lines. */
public class XmlPicksTest {

	@Test
	public void subModelLinesOfTheCallersBomStayAsTheyWere() throws Exception {
		IConfiguredItem parser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		ILineItemContainer items = parser.parse("<ConfiguratorBOM ModelName='Matrix/PCs/Desktops/MXDS_002D7500'><LineItem Name='MXDS-7500' Quantity='1'>"
				+ "<LineItem Name='Monitor' Quantity='1'><LineItem Name='Monitor_17' Quantity='2'><LineItem Name='MXMN-17' Quantity='2'>"
				+ "<LineItem Name='Stand_Adjustable' Quantity='2'/></LineItem></LineItem></LineItem></LineItem></ConfiguratorBOM>");
		new XmlPicks().parse(null, items, null, false);
		// Path: the model line, Monitor, Monitor_17, then MXMN-17. Both it and its
		// Stand_Adjustable line must keep the quantity 2 given in the XML.
		ILineItem monitor = items.getMajorLineItem().getLineItems().get(0).getLineItems().get(0).getLineItems().get(0);
		assertEquals(2, monitor.getQuantity());
		assertEquals(2, monitor.getLineItems().get(0).getQuantity());
	}
}
