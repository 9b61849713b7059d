/*
 * Saves, overwrites, lists and removes configurations through the IConfigPersistence object that
 * OMWrapper gives, with a UI context bound to the thread. Three saves of one BOM are made under a
 * type unique to the run. They are then listed with a row limit and with date bounds, and a
 * removal is checked against the listing order.
 */
package com.selnolia.reference.apps.configurator;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.selnolia.api.appservices.configuredItem.IConfigPersistence;
import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.objmgr.OMWrapper;

/** DummyPersistence over the service helper; saving, restoring and a missing key: see ConfiguratorControllerTest.addToCartSavesAndTheKeyRestores. */
public class DummyPersistenceTest extends WebAppTestBase {
	/**
	 * QTY is replaced by the DIMM count in bom, so a restored configuration shows which save it
	 * came from.
	 */
	static final String BOM = "<ConfiguratorBOM ModelName='Matrix/PCs/Desktops/MXDS_002D7500' Version='1.0'><LineItem SKU='MXDS-7500' Name='MXDS-7500' Quantity='1'>"
			+ "<LineItem Name='Memory' Quantity='1'><LineItem SKU='MXMEM-1024' Name='DIMM_1GB' Quantity='QTY'/></LineItem></LineItem></ConfiguratorBOM>";

	static ILineItemContainer bom(int dimms) throws Exception {
		return ((IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class)).parse(BOM.replace("QTY", String.valueOf(dimms)));
	}

	static int dimms(ILineItemContainer c) {
		ILineItem memory = c.getLineItems().get(0).getLineItems().get(0);
		return memory.getLineItems().get(0).getQuantity();
	}

	static List<String> ids(List<IConfigurationDetail> list) {
		List<String> ret = new ArrayList<String>();
		for (IConfigurationDetail d : list) {
			ret.add(d.getConfigId());
		}
		return ret;
	}

	@Test
	public void persistOverListWithLimitAndDatesAndRemove() throws Exception {
		TestUIContext.open("YIC_ORG_CODE", "Matrix");
		IConfigPersistence p = (IConfigPersistence) OMWrapper.getObject(IConfigPersistence.class);
		// A fresh type name keeps configurations from other tests or earlier runs out of these
		// listings.
		String type = "list" + System.nanoTime();
		// The two bounds bracket all three saves: two seconds before and one minute after.
		Timestamp before = new Timestamp(System.currentTimeMillis() - 2000), after = new Timestamp(System.currentTimeMillis() + 60000);
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			keys.add(p.persistNew(bom(2), type));
		}
		// saved over under its key (the most recent one, so the order below stays)
		p.persist(keys.get(2), bom(3), type);
		assertEquals(3, dimms(p.restore(keys.get(2))));

		// A limit of 0 returns all rows, newest first; a limit of 2 keeps the two newest.
		assertEquals(Arrays.asList(keys.get(2), keys.get(1), keys.get(0)), ids(p.getConfigurationList(0, type, null, null, null, null)));
		assertEquals(Arrays.asList(keys.get(2), keys.get(1)), ids(p.getConfigurationList(2, type, null, null, null, null)));
		List<IConfigurationDetail> found = p.getConfigurationList(0, type, before, after, before, after);
		assertEquals(3, found.size());
		assertEquals("MXDS-7500 " + type, found.get(0).getSku() + " " + found.get(0).getType());
		// The four dates act as two from/to pairs. A lower bound after the saves, or an upper
		// bound before them, empties the list, and null leaves that bound open.
		assertEquals(0, p.getConfigurationList(0, type, after, null, null, null).size());
		assertEquals(0, p.getConfigurationList(0, type, null, before, null, null).size());
		assertEquals(0, p.getConfigurationList(0, type, null, null, after, null).size());
		assertEquals(0, p.getConfigurationList(0, type, null, null, null, before).size());

		p.remove(keys.get(1));
		assertEquals(Arrays.asList(keys.get(2), keys.get(0)), ids(p.getConfigurationList(0, type, null, null, null, null)));
	}
}
