/*
 * Calls ConfigXAPIServiceHelper directly, with the embedded web app started by the base class and
 * a UI context opened on the test thread. One test turns a parsed BOM into a configuration model
 * document and checks its price, organization, item quantities and pick list with XPath. It then
 * validates the same BOM and reads back its repriced lines and error messages. The other test
 * checks that BOM parsing does not pull in an external entity.
 */
package com.selnolia.apps.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.reference.apps.configurator.TestUIContext;
import com.selnolia.reference.apps.configurator.WebAppTestBase;
import com.yantra.yfc.date.YTimestamp;

/** The helper's public calls that no action makes, through the server stand-in; listing and removing: see DummyPersistenceTest. */
public class ConfigXAPIServiceHelperTest extends WebAppTestBase {
	/**
	 * The BOM holds only processor and memory picks and has no hard drive. The DIMMs carry a Price
	 * attribute of 1 and a Floppy line sits under Memory; validation is expected to reprice the
	 * DIMMs and report both the missing drive and the Floppy.
	 */
	static final String BOM = "<ConfiguratorBOM ModelName='Matrix/PCs/Desktops/MXDS_002D7500' Version='1.0'><LineItem SKU='MXDS-7500' Name='MXDS-7500' Quantity='1'>"
			+ "<LineItem Name='Processor' Quantity='1'><LineItem Name='P4_3_4GHz' Quantity='1'/></LineItem>"
			+ "<LineItem Name='Memory' Quantity='1'><LineItem Name='DIMM_1GB' Quantity='2' Price='1'/><LineItem Name='Floppy' Quantity='1'/></LineItem></LineItem></ConfiguratorBOM>";

	final ConfigXAPIServiceHelper helper = new ConfigXAPIServiceHelper();

	/**
	 * Parses anew on each call, so the extract and validate steps each work on their own tree.
	 */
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
		// A model item the BOM does not pick still appears, with quantity 0.
		assertEquals("0", x.evaluate("//item[@name='DIMM_512MB']/@quantity", doc));
		assertEquals("MXDS-7500.Processor.P4_3_4GHz,MXDS-7500.Memory.DIMM_1GB", x.evaluate("//model/property[@name='_pickItems']/@value", doc));

		ILineItemContainer v = helper.validateBom(ui, bom(), "USD", null, "Matrix", "Matrix", YTimestamp.newTimestamp(), false);
		// Path: the model line, its second child Memory, then that line's first child DIMM_1GB.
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

	@Test
	public void aBomDoesNotReadInAnExternalEntity() throws Exception {
		File f = File.createTempFile("bom", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), "<LineItem SKU='FROM-FILE'/>".getBytes("UTF-8"));
		String xml = "<!DOCTYPE ConfiguratorBOM [<!ENTITY e SYSTEM '" + f.toURI() + "'>]><ConfiguratorBOM ModelName='m'>&e;</ConfiguratorBOM>";
		// Either outcome passes: no line items, or a ConfiguredItemException. The test fails only
		// if the parse returns lines, such as the FROM-FILE item held in the temp file.
		try {
			assertTrue(((IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class)).parse(xml).getLineItems().isEmpty());
		} catch (ConfiguredItemException refused) {
		}
	}
}
