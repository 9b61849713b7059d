/*
 * Runs the configurator engine on the sample desktop model to build real BOMs from item-id picks,
 * then checks UpgradeUtilities on them. diffItems compares an old and a new BOM, using the
 * configuration state and model, and yields the changed and credited line items.
 * buildUpgradeConfig wraps such a diff and both BOMs into upgrade XML. processUpgradeItem reads
 * that XML back, returns configuration XML and leaves a baseline BOM in the session. Both tests
 * share the Configurator and the parser; the servlet request and session are dynamic proxies over
 * maps, so the test can read what processUpgradeItem stores.
 */
package com.selnolia.reference.apps.configurator.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.main.Configurator;
import com.selnolia.apps.configurator.model.ConfigProperty;

/** The upgrade diff and the upgrade configuration, on BOMs the engine builds from the sample model. */
public class UpgradeUtilitiesTest {
	private static final String MODEL = "Matrix/PCs/Desktops/MXDS_002D7500";
	/**
	 * The session attribute under which processUpgradeItem leaves the baseline BOM XML. It is
	 * built from the controller's class name, so renaming that class changes the key.
	 */
	private static final String KEY = ConfiguratorController.class.getName() + ".upgradeData";
	private final Configurator cfg = new Configurator();
	/**
	 * Used both to write a container as XML and to parse XML back into a container.
	 */
	private final IConfiguredItem parser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);

	/** Item id -> quantity (item ids of the sample model: 2, 3 processors, 5 512 MB, 6 1 GB DIMM, 14 office). */
	private static Map<String, Object> picks(Object... kv) {
		// Insertion order is kept, so picks reach configure in the order given. An odd number of
		// arguments throws ArrayIndexOutOfBoundsException, and a non-String key throws
		// ClassCastException. Values need not be quantities: "uev14" is given the string "pro"
		// below.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private ILineItemContainer bom(Map<String, Object> picks) throws Exception {
		IModelBean m = cfg.getModel(null, MODEL);
		// Fetches the model, configures it with the picks and turns the resulting state into a
		// BOM; the state itself is not kept.
		return Configurator.bom(m, cfg.configure(m, picks, false, null), null);
	}

	private static int quantity(ILineItemContainer c, String name) {
		// Searches getAllLineItems, and the first item with the name wins. It returns 0 when none
		// matches, so a missing item and a quantity of 0 read alike.
		for (ILineItem li : c.getAllLineItems()) {
			if (name.equals(li.getName())) {
				return li.getQuantity();
			}
		}
		return 0;
	}

	@Test
	public void diffItemsGivesAddedRaisedRevaluedAndCreditedItems() throws Exception {
		// Old BOM: processor item 2, three 512 MB DIMMs, office item 14 and item 15.
		ILineItemContainer old = bom(picks("2", 1, "5", 3, "14", 1, "15", 1));
		IModelBean m = cfg.getModel(null, MODEL);
		// New BOM: processor item 3 instead of 2, one 512 MB and two 1 GB DIMMs, office kept and
		// item 15 dropped. The "uev14" entry with "pro" is what shows as the Office value in the
		// expected list. Unlike in bom(), the state is kept so that properties can be added to it
		// before diffing.
		ConfigState state = (ConfigState) cfg.configure(m, picks("3", 1, "5", 1, "6", 2, "14", 1, "uev14", "pro"), false, null);
		ILineItemContainer now = Configurator.bom(m, state, null);
		((AbstractItemBean) m.getObject(5)).set("UI: RETURN CREDIT PERCENTAGE", "0.5");
		// the antivirus (39) is no longer picked: credited too
		((AbstractItemBean) m.getObject(15)).set("UI: RETURN CREDIT PERCENTAGE", "0.5");
		// one of the three old DIMMs was used up: only two count as returned
		state.add("MXDS-7500.Memory.DIMM_512MB", new ConfigProperty("prorateMonths", "yes", IProperty.STRING), 1);
		// Both properties are added to the state after the new BOM was built, so they reach
		// diffItems only and not the BOM.
		state.add("MXDS-7500.Memory.DIMM_512MB", new ConfigProperty("usedQuantity", Double.valueOf(1), IProperty.NUMERIC), 1);
		List<String> got = new ArrayList<String>();
		// diffItems returns a raw list; each element is cast to ILineItem.
		for (Object o : UpgradeUtilities.diffItems(state, m, old, now)) {
			ILineItem li = (ILineItem) o;
			// Each entry reads name:SKU:quantity:price:value; an empty value leaves the string
			// ending in ':'.
			got.add(li.getName() + ":" + li.getSku() + ":" + li.getQuantity() + ":" + li.getPrice().doubleValue() + ":" + li.getValue());
		}
		// Order matters. Credits carry the SKU CREDIT and a quantity of -1. Office, picked in both
		// BOMs, appears with quantity 0 and the value pro.
		assertEquals(Arrays.asList("DIMM_1GB:MXMEM-1024:2:85.0:", "DIMM_512MB:CREDIT:-1:22.5:", "P4_3_4GHz:MXCPU-34:1:150.0:",
				"Antivirus:CREDIT:-1:19.5:", "Office:MXSW-OFF:0:149.0:pro"), got);
	}

	@Test
	public void upgradeConfigRoundTripKeepsTheOldRootAsBaseline() throws Exception {
		ILineItemContainer old = bom(picks("5", 3));
		ILineItemContainer now = bom(picks("5", 1, "6", 1));
		// A fresh state from createNewState carries none of the properties the first test adds
		// before diffing.
		ArrayList dif = UpgradeUtilities.diffItems((ConfigState) cfg.createNewState(), cfg.getModel(null, MODEL), old, now);
		// Both BOMs pass through toXML and parse first, so buildUpgradeConfig gets parsed
		// containers; it returns XML text.
		String xml = UpgradeUtilities.buildUpgradeConfig(dif, parser.parse(parser.toXML(old, "UTF-8")), parser.parse(parser.toXML(now, "UTF-8")));
		ILineItem root = parser.parse(xml).getMajorLineItem();
		// The major item of the upgrade configuration has the SKU UPGRADE and three children: the
		// added DIMM_1GB first, then one that is not visible.
		assertEquals("UPGRADE", root.getSku());
		assertEquals(3, root.getLineItems().size());
		assertEquals("DIMM_1GB", root.getLineItems().get(0).getName());
		assertFalse(root.getLineItems().get(1).getIsVisible());

		final Map<String, Object> session = new HashMap<String, Object>();
		final Map<String, Object> attrs = new HashMap<String, Object>();
		// setAttribute stores into the session map; every other call is answered as a lookup by
		// its first argument, which serves getAttribute.
		final HttpSession s = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				(p, method, a) -> "setAttribute".equals(method.getName()) ? session.put((String) a[0], a[1]) : session.get(a[0]));
		// getSession returns the session proxy whatever its arguments; every other call is stored
		// into attrs as name and value, which serves setAttribute.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, method, a) -> "getSession".equals(method.getName()) ? s : attrs.put((String) a[0], a[1]));
		// punched in from the cart: the old root is the baseline, the new root is configured
		String config = UpgradeUtilities.processUpgradeItem(req, parser.parse(xml), false, cfg, null, null, false);
		// The returned configuration holds the new quantity of one 512 MB DIMM, while the session
		// baseline keeps the old three.
		assertEquals(1, quantity(parser.parse(config), "DIMM_512MB"));
		assertEquals(3, quantity(parser.parse((String) session.get(KEY)), "DIMM_512MB"));
		// processUpgradeItem also sets the request attribute upgrade to "true".
		assertEquals("true", attrs.get("upgrade"));
		// already upgrading: the configured root becomes the baseline
		UpgradeUtilities.processUpgradeItem(req, parser.parse(xml), true, cfg, null, null, false);
		// With the already-upgrading flag, the stored baseline is replaced by the configured root,
		// which has one DIMM.
		assertEquals(1, quantity(parser.parse((String) session.get(KEY)), "DIMM_512MB"));
		// a plain BOM is no upgrade configuration
		assertNull(UpgradeUtilities.processUpgradeItem(req, old, false, cfg, null, null, false));
	}
}
