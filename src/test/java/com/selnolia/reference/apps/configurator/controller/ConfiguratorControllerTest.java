/*
 * Drives the configurator actions through the embedded web app and checks the pages and JSON they
 * return. Most tests send the same picks, PICKS, as request parameters and compare totals, checked
 * inputs, messages and table rows. picks appends extra pairs to them, line and ROOT build BOM XML
 * for posted configurations, and find and hidden pull values out of a page. Requests share one
 * HTTP session per class unless a test calls newSession, which several tests do before work that
 * session state could change.
 */
package com.selnolia.reference.apps.configurator.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.selnolia.reference.apps.configurator.WebAppTestBase;

/** The full-page configurator jobs of ConfiguratorController, over HTTP on the running web app. */
public class ConfiguratorControllerTest extends WebAppTestBase {
	private static final String C = "/sic/configurator/";
	private static final String MODEL = "Matrix/PCs/Desktops/MXDS_002D7500";
	/** 3.4 GHz processor (item 3), two 512 MB DIMMs (5), the 17 inch monitor (11): 2135 + 150 + 2 x 45 + 219. */
	private static final String[] PICKS = { "Model", MODEL, "currency", "USD", "oc1", "3", "oc4", "", "5", "2", "oc10", "", "11", "1" };
	/**
	 * Left open: callers append option class lines and close both the model line and the BOM.
	 */
	private static final String ROOT = "<ConfiguratorBOM ModelName=\"" + MODEL + "\" Version=\"1.0\"><LineItem SKU=\"MXDS-7500\" Name=\"MXDS-7500\" Quantity=\"1\">";

	private static String[] picks(String... more) {
		List<String> all = new ArrayList<String>(Arrays.asList(PICKS));
		all.addAll(Arrays.asList(more));
		return all.toArray(new String[0]);
	}

	private static String line(String oc, String item, int qty) {
		return "<LineItem Name=\"" + oc + "\" Quantity=\"1\"><LineItem Name=\"" + item + "\" Quantity=\"" + qty + "\"/></LineItem>";
	}

	/**
	 * Holds the name and SKU cells plus the start of the next cell, so a check can go on with the
	 * description and later cells.
	 */
	private static String row(String name, String sku) {
		return "<tr><td>" + name + "</td><td>" + sku + "</td><td>";
	}

	/**
	 * DOTALL lets a pattern span lines. A failed match fails the test with the whole body in the
	 * message; otherwise group 1 is returned.
	 */
	private static String find(String body, String regex) {
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(body);
		assertTrue(regex + " in " + body, m.find());
		return m.group(1);
	}

	/** The value of a hidden form field of a page, unescaped. */
	private static String hidden(String body, String name) {
		// &amp; is decoded last, so an escaped &amp;lt; becomes the text &lt; and not a second <
		// sign.
		return find(body, "name=\"" + name + "\" value=\"([^\"]*)\"").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	@Test
	public void configureShowsPicksPricesAndMessagesOrTheCompileError() throws Exception {
		Response r = get(C + "configurator.action", PICKS);
		assertEquals(200, r.status);
		assertTrue(r.body.contains("<span id=\"totalPrice\">2594.0</span>"));
		assertTrue(r.body.contains("name=\"oc1\" value=\"3\" checked=\"checked\""));
		assertTrue(r.body.contains("name=\"oc1\" value=\"2\"/>"));
		assertTrue(r.body.contains("name=\"5\" value=\"2\""));
		assertTrue(r.body.contains("warning: MXDS-7500.Processor: The 3.4 GHz processor ships in 5 days."));
		assertFalse(r.body.contains("Add a monitor"));
		// An unknown model name shows the load failure text; no model at all shows the compile
		// error element.
		assertTrue(get(C + "configurator.action", "Model", "Matrix/PCs/NoSuchModel").body.contains("could not be loaded (CompileStatus false)"));
		assertTrue(get(C + "configurator.action").body.contains("id=\"compileError\""));
	}

	@Test
	public void punchInSetsTheCallersNestedConfiguration() throws Exception {
		String sub = "<ConfiguratorBOM ModelName=\"Matrix/PCs/Monitors/MXMN_002D17\"><LineItem Name=\"MXMN-17\" Quantity=\"1\">"
				+ "<LineItem Name=\"Stand_Adjustable\" Quantity=\"1\" Price=\"39\"/><LineItem Name=\"DVI\" Quantity=\"1\" Price=\"12\"/></LineItem></ConfiguratorBOM>";
		Response r = post(C + "configurator.action", "configXML", ROOT + line("Monitor", "Monitor_17", 1) + "</LineItem></ConfiguratorBOM>",
				"callerId", "11", "configuration", sub);
		// only the BOM's picks (no defaults): 2135 + 219 + the nested stand 39 and cable 12
		assertTrue(r.body, r.body.contains("<span id=\"totalPrice\">2405.0</span>"));
		// The posted BOM has no processor and no defaults are added, so the processor rule reports
		// an error.
		assertTrue(r.body.contains("error: MXDS-7500.Processor: Processor: at least 1 must be picked, 0 are."));
	}

	@Test
	public void configSummaryListsThePicksByTab() throws Exception {
		String json = get(C + "getConfigSummary.action", PICKS).body.trim();
		assertTrue(json, json.indexOf("Core") < json.indexOf("\"P4_3_4GHz\""));
		assertTrue(json.contains("{\"itemId\": \"P4_3_4GHz\",\"itemDescription\": \"Pentium 4, 3.4 GHz\",\"itemValue\": \"\",\"itemPrice\": \"$150.00\""));
		assertTrue(json.contains("\"itemId\": \"DIMM_512MB\",\"itemDescription\": \"512 MB DIMM\",\"itemValue\": \"\",\"itemPrice\": \"2 x $45.00\""));
		assertTrue(json.indexOf("'Storage'") < json.indexOf("'Display'") && json.indexOf("\"Monitor_17\"") > json.indexOf("'Display'"));
		// an entered value is escaped for the JSON string and for the page that shows it
		json = get(C + "getConfigSummary.action", picks("uev3", "12\" a\\b")).body;
		assertTrue(json, json.contains("\"itemValue\": \"12&quot; a\\\\b\""));
	}

	@Test
	public void entitlementOffersTheThreeYearWarrantyToAcmeOnlyUnlessIgnored() throws Exception {
		// the 3-year warranty (item 18, 199) is entitled for customer ACME only; the rest: 2135 + a 512 MB DIMM 45
		String picked = "name=\"oc16\" value=\"18\" checked=\"checked\"";
		// Each request starts a new session, so no customer from the previous one carries over.
		newSession();
		Response r = get(C + "configurator.action", "Model", MODEL, "currency", "USD", "oc16", "18", "customerId", "ACME");
		// 2379 is 2135 + 45 + the warranty's 199. For OTHER the warranty is dropped, and 2180 is
		// 2135 + 45.
		assertTrue(r.body.contains(picked) && r.body.contains("<span id=\"totalPrice\">2379.0</span>"));
		newSession();
		r = get(C + "configurator.action", "Model", MODEL, "currency", "USD", "oc16", "18", "customerId", "OTHER");
		assertFalse(r.body.contains("3-year warranty"));
		assertTrue(r.body.contains("<span id=\"totalPrice\">2180.0</span>"));
		newSession();
		r = get(C + "configurator.action", "Model", MODEL, "currency", "USD", "oc16", "18", "customerId", "OTHER", "ignoreCustomerEntitlements", "true");
		assertTrue(r.body.contains(picked) && r.body.contains("<span id=\"totalPrice\">2379.0</span>"));
	}

	@Test
	public void pricingSummaryAddsTheVisibleLines() throws Exception {
		String json = get(C + "getPricingSummary.action", PICKS).body.trim();
		// With no discounts, the starting price and the subtotal are both the 2594 total of PICKS.
		assertEquals("{\"summaryTitle\": \"Matrix 7500 Desktop\",\"startingPrice\": \"$2,594.00\",\"startingPriceLabel\": \"Starting price\","
				+ "\"discounts\": \"$0.00\",\"discountsLabel\": \"Discounts\",\"summarySubtotal\": \"$2,594.00\",\"summarySubtotalLabel\": \"Subtotal\"}", json);
	}

	@Test
	public void displaySummaryShowsTheBomWithTheSubModel() throws Exception {
		String body = get(C + "displaySummary.action", PICKS).body;
		assertTrue(body.contains(row("DIMM_512MB", "MXMEM-512") + "512 MB DIMM</td><td></td><td>2</td><td>45.0</td><td>true</td></tr>"));
		// The monitor's row comes before Stand_Basic, a line of the monitor sub-model.
		assertTrue(body.indexOf(row("Monitor_17", "MXMN-17")) < body.indexOf(row("Stand_Basic", "MXST-B")));
		assertFalse(body.contains(row("DIMM_1GB", "MXMEM-1024")));
		assertTrue(body.contains("<td>MXDS-7500</td><td>totalPrice</td><td>1</td><td>2594.0</td>"));
	}

	@Test
	public void addToCartSavesAndTheKeyRestores() throws Exception {
		String key = find(get(C + "addToCart.action", picks("SaveConfiguration", "true")).body, "<span id=\"configurationKey\">(\\w+)</span>");
		// Without SaveConfiguration the page reports that nothing was saved.
		assertTrue(get(C + "addToCart.action", PICKS).body.contains("id=\"notSaved\""));
		// A new session, so the configuration comes back from the key and not from session state.
		newSession();
		Response r = get(C + "configurator.action", "configurationKey", key, "currency", "USD");
		assertTrue(r.body.contains("<span id=\"totalPrice\">2594.0</span>"));
		assertTrue(r.body.contains("name=\"5\" value=\"2\""));
		r = get(C + "configurator.action", "configurationKey", "no-such-key");
		assertEquals(500, r.status);
		assertTrue(r.body.contains("does not exist"));
		// a configuration that cannot be built is not shown as added
		assertTrue(get(C + "addToCart.action", picks("SaveConfiguration", "true", "ConfigurationID", "no-such-key")).body.contains("id=\"compileError\""));
	}

	@Test
	public void subConfigTakesTheParentsInputAndReturnsItsOutput() throws Exception {
		Response r = get(C + "handleSubConfig.action", picks("SubModel", "Matrix/PCs/Monitors/MXMN_002D17", "configurationKey", "k1"));
		assertTrue(r.body.contains("<tr><td>MXDS-7500</td><td>Color</td><td>0</td><td>Black</td></tr>"));
		assertTrue(r.body.contains("<span id=\"configurationKey\">k1</span>"));
		// height-adjustable stand 39 (item 3) and a DVI cable 12 (item 6) beside the default VGA cable
		r = get(C + "subModelReturn.action", "Model", "Matrix/PCs/Monitors/MXMN_002D17", "oc1", "3", "6", "1");
		// 51.0 is 39 + 12, so the default VGA cable adds nothing to the total.
		assertTrue(r.body.contains("<tr><td>MXMN-17</td><td>totalPrice</td><td>1</td><td>51.0</td></tr>"));
		r = get(C + "subModelReturn.action", "Model", "Matrix/PCs/Monitors/MXMN_002D17", "ConfigurationID", "no-such-key");
		assertTrue(r.body, r.body.contains("id=\"compileError\""));
	}

	@Test
	public void ruleTraceShowsWhatTheDebugRunSaved() throws Exception {
		newSession();
		assertTrue(get(C + "showRuleTrace.action", PICKS).body.contains("id=\"noTrace\""));
		get(C + "configurator.action", picks("DEBUG", "true"));
		String body = get(C + "showRuleTrace.action", "Model", MODEL, "oc4", "", "5", "4").body;
		assertTrue(body.contains("<li>Firing rules of MXDS-7500 in phase ordering</li>"));
		assertTrue(body.contains("<li>warning on MXDS-7500.Processor: The 3.4 GHz processor ships in 5 days.</li>"));
		assertTrue(body.contains("<td>MXDS-7500</td><td>totalPrice</td><td>1</td><td>2594.0</td>"));
	}

	@Test
	public void resolveConflictRecommendsAndConflictResolutionApplies() throws Exception {
		// four 512 MB DIMMs fill the memory (max 4): a 1 GB DIMM conflicts
		String[] full = { "Model", MODEL, "oc4", "", "5", "4" };
		String page = get(C + "configurator.action", full).body;
		// The page offers a resolve link for the 1 GB DIMM (item 6) and none for the already
		// picked 512 MB DIMM (item 5).
		assertTrue(page.contains("resolveitem=6&amp;"));
		assertFalse(page.contains("resolveitem=5&amp;"));
		String body = get(C + "resolveConflict.action", "Model", MODEL, "oc4", "", "5", "4", "usage", "8", "resolveitem", "6").body;
		assertTrue(body.contains("<span id=\"domain\">[MXDS-7500.Memory.DIMM_512MB, MXDS-7500.Memory.DIMM_1GB]</span>"));
		assertEquals("[MXDS-7500.Memory.DIMM_1GB]", find(body, "value=\"0\" checked=\"checked\"/> (.*?)</li>"));
		// Posts back the configXML hidden in the resolve page, choosing the first suggested
		// resolution.
		body = post(C + "conflictResolution.action", "Model", MODEL, "resolveitem", "6", "constraintSelection", "0", "configXML", hidden(body, "configXML")).body;
		// After resolution one 1 GB DIMM is picked and no 512 MB DIMM remains.
		assertTrue(body.contains("<li>MXDS-7500.Memory.DIMM_1GB: 1</li>"));
		assertFalse(body.contains("DIMM_512MB:"));
	}

	@Test
	public void performUpgradeDiffsTheCartBomWithTheNewPicks() throws Exception {
		newSession();
		String bom = ROOT + line("Processor", "P4_3GHz", 1) + line("Memory", "DIMM_512MB", 1) + line("HardDrive", "HD_80GB", 1)
				+ "</LineItem></ConfiguratorBOM>";
		// The cart page takes the old BOM as an upgrade. Its hidden configXML, posted to the
		// configurator, makes the configurator offer performUpgrade.
		String cart = post(C + "testShoppingCart.action", "upgrade", "true", "ConfigXML", bom).body;
		assertTrue(post(C + "configurator.action", "configXML", hidden(cart, "configXML")).body.contains("id=\"performUpgrade\""));
		String body = get(C + "performUpgrade.action", "Model", MODEL, "oc1", "3", "oc4", "", "5", "3", "oc7", "8", "oc16", "").body;
		String dif = find(body, "<table id=\"difitems\"(.*?)</table>");
		// The difference lists the new processor and the 512 MB DIMM with quantity 2: three picked
		// less the one in the cart. The cart's hard drive line is not in it.
		assertTrue(dif.contains(row("P4_3_4GHz", "MXCPU-34") + "Pentium 4, 3.4 GHz</td><td></td><td>1</td><td>150.0</td>"));
		assertTrue(dif.contains(row("DIMM_512MB", "MXMEM-512") + "512 MB DIMM</td><td></td><td>2</td><td>45.0</td>"));
		assertFalse(dif.contains("HD_80GB"));
		// The old items table keeps the cart's single 512 MB DIMM.
		assertTrue(find(body, "<table id=\"olditems\"(.*?)</table>").contains("512 MB DIMM</td><td></td><td>1</td>"));
		// The upgrade XML is shown HTML-escaped and holds a line with SKU UPGRADE.
		assertTrue(find(body, "<pre id=\"upgradexml\">(.*?)</pre>").contains("SKU=&quot;UPGRADE&quot;"));
	}
}
