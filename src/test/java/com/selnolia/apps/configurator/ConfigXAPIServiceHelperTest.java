package com.selnolia.apps.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.reference.apps.configurator.TestUIContext;
import com.selnolia.reference.apps.configurator.WebAppTestBase;
import com.yantra.yfc.date.YTimestamp;

/** The helper's public calls that no action makes, through the server stand-in. */
public class ConfigXAPIServiceHelperTest extends WebAppTestBase {
	static final String BOM = "<ConfiguratorBOM ModelName='Matrix/PCs/Desktops/MXDS_002D7500' Version='1.0'><LineItem SKU='MXDS-7500' Name='MXDS-7500' Quantity='1'>"
			+ "<LineItem Name='Processor' Quantity='1'><LineItem Name='P4_3_4GHz' Quantity='1'/></LineItem>"
			+ "<LineItem Name='Memory' Quantity='1'><LineItem Name='DIMM_1GB' Quantity='2' Price='1'/><LineItem Name='Floppy' Quantity='1'/></LineItem></LineItem></ConfiguratorBOM>";

	final ConfigXAPIServiceHelper helper = new ConfigXAPIServiceHelper();

	static ILineItemContainer bom() throws Exception {
		return ((IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class)).parse(BOM);
	}

	@Test
	public void extractPicksAndValidateBom() throws Exception {
		SCUIContext ui = TestUIContext.open("YIC_CURRENCY", "USD", "YIC_ORG_CODE", "Matrix", "YIC_ENT_CODE", "Matrix");
		Document doc = helper.extractPicksFromConfigurationBom(ui, bom(), "en", "US", YTimestamp.newTimestamp(), false).toYFCDocument().getDocument();
		XPath x = XPathFactory.newInstance().newXPath();
		assertEquals("2455.0", x.evaluate("/ConfigurationModel/@TotalPrice", doc)); // 2135 + 150 + 2 x 85
		assertEquals("Matrix", x.evaluate("//model/@catalogOrganizationCode", doc));
		assertEquals("2", x.evaluate("//item[@name='DIMM_1GB']/@quantity", doc));
		assertEquals("0", x.evaluate("//item[@name='DIMM_512MB']/@quantity", doc));
		assertEquals("MXDS-7500.Processor.P4_3_4GHz,MXDS-7500.Memory.DIMM_1GB", x.evaluate("//model/property[@name='_pickItems']/@value", doc));

		ILineItemContainer v = helper.validateBom(ui, bom(), "USD", null, "Matrix", "Matrix", YTimestamp.newTimestamp(), false);
		ILineItem dimm = v.getLineItems().get(0).getLineItems().get(1).getLineItems().get(0);
		assertEquals("DIMM_1GB 2 85.0", dimm.getName() + " " + dimm.getQuantity() + " " + dimm.getPrice());
		assertTrue(v.getHasErrors());
		List<String> errors = new ArrayList<String>();
		for (IMessage m : v.getMessages()) {
			if ("error".equals(m.getType())) {
				errors.add(m.getName());
			}
		}
		assertEquals("[MXDS-7500.HardDrive, MXDS-7500.Memory.Floppy]", errors.toString());
	}

	static List<String> ids(List<IConfigurationDetail> list) {
		List<String> ret = new ArrayList<String>();
		for (IConfigurationDetail d : list) {
			ret.add(d.getConfigId());
		}
		return ret;
	}

	@Test
	public void listWithLimitAndDatesAndRemove() throws Exception {
		SCUIContext ui = TestUIContext.open();
		String type = "list" + System.nanoTime();
		Timestamp before = new Timestamp(System.currentTimeMillis() - 2000), after = new Timestamp(System.currentTimeMillis() + 60000);
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			keys.add(helper.persistConfiguration(ui, null, bom(), type));
		}
		assertEquals(Arrays.asList(keys.get(2), keys.get(1), keys.get(0)), ids(helper.getConfigurationList(ui, 0, type, null, null, null, null)));
		assertEquals(Arrays.asList(keys.get(2), keys.get(1)), ids(helper.getConfigurationList(ui, 2, type, null, null, null, null)));
		List<IConfigurationDetail> found = helper.getConfigurationList(ui, 0, type, before, after, before, after);
		assertEquals(3, found.size());
		assertEquals("MXDS-7500 " + type, found.get(0).getSku() + " " + found.get(0).getType());
		assertEquals(0, helper.getConfigurationList(ui, 0, type, after, null, null, null).size());
		assertEquals(0, helper.getConfigurationList(ui, 0, type, null, before, null, null).size());
		assertEquals(0, helper.getConfigurationList(ui, 0, type, null, null, after, null).size());
		assertEquals(0, helper.getConfigurationList(ui, 0, type, null, null, null, before).size());

		helper.removeConfiguration(ui, keys.get(1));
		assertEquals(Arrays.asList(keys.get(2), keys.get(0)), ids(helper.getConfigurationList(ui, 0, type, null, null, null, null)));
		try {
			helper.removeConfiguration(ui, keys.get(1));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Configuration " + keys.get(1) + " does not exist"));
		}
	}
}
