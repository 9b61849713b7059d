package com.selnolia.reference.apps.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.selnolia.api.appservices.configuredItem.IConfigPersistence;
import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.objmgr.OMWrapper;

public class DummyPersistenceTest extends WebAppTestBase {
	static final String BOM = "<ConfiguratorBOM ModelName='Matrix/PCs/Desktops/MXDS_002D7500' Version='1.0'><LineItem SKU='MXDS-7500' Name='MXDS-7500' Quantity='1'>"
			+ "<LineItem Name='Memory' Quantity='1'><LineItem SKU='MXMEM-1024' Name='DIMM_1GB' Quantity='QTY'/></LineItem></LineItem></ConfiguratorBOM>";

	static ILineItemContainer bom(int dimms) throws Exception {
		return ((IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class)).parse(BOM.replace("QTY", String.valueOf(dimms)));
	}

	static int dimms(ILineItemContainer c) {
		ILineItem memory = c.getLineItems().get(0).getLineItems().get(0);
		return memory.getLineItems().get(0).getQuantity();
	}

	static List<String> keys(IConfigPersistence p) {
		List<String> ret = new ArrayList<String>();
		for (IConfigurationDetail d : p.getConfigurationList(0, "quote", null, null, null, null)) {
			ret.add(d.getConfigId() + " " + d.getSku() + " " + d.getType());
		}
		return ret;
	}

	@Test
	public void persistRestoreListRemove() throws Exception {
		TestUIContext.open("YIC_ORG_CODE", "Matrix");
		IConfigPersistence p = (IConfigPersistence) OMWrapper.getObject(IConfigPersistence.class);
		String key = p.persistNew(bom(2), "quote");
		ILineItemContainer restored = p.restore(key);
		assertEquals("Matrix/PCs/Desktops/MXDS_002D7500", restored.getModelName());
		assertEquals(2, dimms(restored));
		assertTrue(keys(p).contains(key + " MXDS-7500 quote"));

		p.persist(key, bom(3), "quote");
		assertEquals(3, dimms(p.restore(key)));

		p.remove(key);
		assertTrue(!keys(p).toString().contains(key + " "));
		try {
			p.restore(key);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Configuration " + key + " does not exist"));
		}
	}
}
