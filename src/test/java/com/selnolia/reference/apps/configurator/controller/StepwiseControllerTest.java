/*
 * Drives each stepwise action of StepwiseController over HTTP on the sample desktop model, each
 * test keeping its configuration under its own configCacheId. The act and pick helpers build the
 * request parameters, qty scrapes an item's quantity from the rendered panel, and the JSON answers
 * are read with the nested Json parser into maps, lists and strings. Most tests first call
 * stepwiseDisplayChildren to create the cached configuration and then pick, resolve or query it.
 * Prices and quantities follow from earlier picks on the same cache id. A starting subtotal of
 * 2,180.00 rises by 79 for the 160 GB drive and by 199 for the ACME warranty.
 */
package com.selnolia.reference.apps.configurator.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.selnolia.reference.apps.configurator.WebAppTestBase;

/** The step-by-step jobs of StepwiseController on the sample model, each configuration under its own configCacheId. */
public class StepwiseControllerTest extends WebAppTestBase {
	private static final String MODEL = "Matrix/PCs/Desktops/MXDS_002D7500";
	/**
	 * Prefix joined to short class and item names, e.g. "Memory" becomes MXDS-7500.Memory.
	 */
	private static final String OC = "MXDS-7500.";

	/** GET of a stepwise action for the sample model and configCacheId cc (null: none), plus name/value pairs. */
	private static Response act(String action, String cc, String... more) throws Exception {
		// Parameters are a flat name/value list: model first, then configCacheId only when cc is
		// not null, then the caller's pairs in order.
		List<String> p = new ArrayList<String>(Arrays.asList("model", MODEL));
		if (cc != null) {
			p.addAll(Arrays.asList("configCacheId", cc));
		}
		p.addAll(Arrays.asList(more));
		return get("/sic/configurator/" + action + ".action", p.toArray(new String[0]));
	}

	private static Response pick(String cc, String oc, String item, String... more) throws Exception {
		// For oc "Memory" and item "DIMM_1GB" this sends ocName MXDS-7500.Memory and itemPath
		// MXDS-7500.Memory.DIMM_1GB, followed by any extra pairs.
		List<String> p = new ArrayList<String>(Arrays.asList("ocName", OC + oc, "itemPath", OC + oc + "." + item));
		p.addAll(Arrays.asList(more));
		return act("stepwiseProcessPick", cc, p.toArray(new String[0]));
	}

	/** The quantity oiPanel.jsp shows for an item id, or null when the item is not shown. */
	private static String qty(Response r, int itemId) {
		// The lazy .*? takes the first qty span after the item's id; without DOTALL the dot stops
		// at line ends, so the span must sit on the same line as the id.
		Matcher m = Pattern.compile("id=\"item" + itemId + "\">.*?class=\"qty\">(\\d+)<").matcher(r.body);
		return m.find() ? m.group(1) : null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> json(Response r) {
		// Failing responses stop the test here with their body as the message, before any parse
		// error could hide it.
		assertEquals(r.body, 200, r.status);
		return (Map<String, Object>) Json.parse(r.body);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> at(Object list, int i) {
		return (Map<String, Object>) ((List<Object>) list).get(i);
	}

	private static int size(Object list) {
		return ((List<?>) list).size();
	}

	@Test
	public void execute() throws Exception {
		newSession();
		Response r = get("/sic/configurator/stepwise.action", "model", MODEL, "currency", "EUR");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("id=\"start\" href=\"stepwiseDisplayChildren.action?model=Matrix%2FPCs%2FDesktops%2FMXDS_002D7500&amp;configCacheId="));
		// the session now prices in the currency the start page was given
		assertEquals("\u20ac2,180.00", json(act("stepwiseGetPricingSummary", "exec")).get("summarySubtotal"));
		// A fresh session keeps the euro currency from carrying into other tests.
		newSession();
	}

	@Test
	public void getTabs() throws Exception {
		Map<String, Object> j = json(act("stepwiseGetTabs", "tabs"));
		assertEquals(4, size(j.get("tabs")));
		assertEquals("Storage", at(j.get("tabs"), 1).get("tabName"));
		assertEquals("Pick the hard drive.", at(j.get("tabs"), 1).get("tabGuidingText"));
	}

	@Test
	public void getOptionClasses() throws Exception {
		Map<String, Object> j = json(act("stepwiseGetOptionClasses", "ocs", "tabname", "Extras"));
		assertEquals("Extras", j.get("tabName"));
		assertEquals(2, size(j.get("optionClasses")));
		Map<String, Object> warranty = at(j.get("optionClasses"), 1);
		assertEquals("16", warranty.get("controlId"));
		assertEquals(OC + "Warranty", warranty.get("className"));
		// Before the configuration is displayed, the description still holds its unresolved
		// placeholder, cut short; after stepwiseDisplayChildren on the same cache id it reads in
		// full.
		assertEquals("Warranty for the ${paren...", warranty.get("classDesc"));
		act("stepwiseDisplayChildren", "ocs");
		warranty = at(json(act("stepwiseGetOptionClasses", "ocs", "tabname", "Extras")).get("optionClasses"), 1);
		assertEquals("Warranty for the tower", warranty.get("classDesc"));
		// the line breaks of a description, bare or not, become spaces in the JSON string
		assertEquals("a b c", new StepwiseController().convertWhitespace("a\r\nb\nc"));
	}

	@Test
	public void displayChildren() throws Exception {
		Response r = act("stepwiseDisplayChildren", "children", "ocName", OC + "HardDrive");
		assertTrue(r.body, r.body.contains("<h2 id=\"control\">Hard drive (pick one)</h2>"));
		// Item 8 is the default drive at 1 and item 9 is offered at 0; item 2 belongs to the
		// processor class and is not on this panel.
		assertEquals("1", qty(r, 8));
		assertEquals("0", qty(r, 9));
		assertNull(qty(r, 2));
		assertTrue(r.body, r.body.contains("<li class=\"suggestion\">suggestion: The 160 GB drive holds twice as much for 79.00.</li>"));
	}

	@Test
	public void processPick() throws Exception {
		act("stepwiseDisplayChildren", "pick");
		// The processor is a single choice, so picking the 3.4 GHz item sets item 3 to 1 and
		// clears item 2.
		Response r = pick("pick", "Processor", "P4_3_4GHz");
		assertEquals("0", qty(r, 2));
		assertEquals("1", qty(r, 3));
		// itemQty sets the quantity to 2, and itemValue is echoed back into the form.
		r = pick("pick", "Memory", "DIMM_1GB", "itemQty", "2", "itemValue", "fast");
		assertEquals("1", qty(r, 5));
		assertEquals("2", qty(r, 6));
		assertTrue(r.body, r.body.contains("name=\"itemValue\" value=\"fast\""));
		// removePick clears only the named item: the 512 MB module drops to 0 and the two 1 GB
		// modules stay.
		r = pick("pick", "Memory", "DIMM_512MB", "removePick", "true");
		assertEquals("0", qty(r, 5));
		assertEquals("2", qty(r, 6));
		// With multiSelect the semicolon-separated paths pick both monitors at once.
		r = act("stepwiseProcessPick", "pick", "ocName", OC + "Monitor", "multiSelect", "true",
				"itemPath", OC + "Monitor.Monitor_17;" + OC + "Monitor.Monitor_19");
		assertEquals("1", qty(r, 11));
		assertEquals("1", qty(r, 12));
		// A second multiSelect naming only the 19-inch monitor replaces the set, so the 17-inch
		// one drops to 0.
		r = act("stepwiseProcessPick", "pick", "ocName", OC + "Monitor", "multiSelect", "true", "itemPath", OC + "Monitor.Monitor_19");
		assertEquals("0", qty(r, 11));
		assertEquals("1", qty(r, 12));
		r = act("stepwiseDisplayChildren", "pick", "ocName", OC + "Processor");
		// Picks persist in the cache entry, so the processor panel still shows the earlier 3.4 GHz
		// pick.
		assertEquals("1", qty(r, 3));
	}

	@Test
	public void clearPicks() throws Exception {
		act("stepwiseDisplayChildren", "clear");
		pick("clear", "Processor", "P4_3_4GHz");
		// Clearing the class's picks returns it to its default: item 2 back to 1, item 3 to 0.
		Response r = act("stepwiseClearPicks", "clear", "ocName", OC + "Processor");
		assertEquals("1", qty(r, 2));
		assertEquals("0", qty(r, 3));
	}

	@Test
	public void getMessages() throws Exception {
		act("stepwiseDisplayChildren", "msgs");
		// Five 1 GB modules plus the one module already held make 6, above the limit of 4, which
		// yields the error message below.
		pick("msgs", "Memory", "DIMM_1GB", "itemQty", "5");
		Map<String, Object> j = json(act("stepwiseGetMessages", "msgs"));
		Map<String, Object> m = at(j.get("messages"), 0);
		assertEquals("error", m.get("messageType"));
		assertEquals("Memory (6 modules): at most 4 may be picked, 6 are.", m.get("messageText"));
		assertEquals("Core", m.get("tabName"));
		assertEquals(OC + "Memory", m.get("optionClassName"));
		assertEquals("Memory (6 modules)", m.get("optionClassDescr"));
	}

	@Test
	public void showMessagesWindow() throws Exception {
		act("stepwiseDisplayChildren", "win");
		pick("win", "Processor", "P4_3_4GHz");
		Response r = act("stepwiseShowMessagesWindow", "win");
		assertTrue(r.body, r.body.contains("<tr><td>warning</td><td>The 3.4 GHz processor ships in 5 days.</td><td>Core</td>"));
		assertTrue(r.body, r.body.contains("<tr><td>suggestion</td><td>Add a monitor to complete your system.</td><td>Display</td>"));
	}

	@Test
	public void getSummarySections() throws Exception {
		act("stepwiseDisplayChildren", "sect");
		pick("sect", "Memory", "DIMM_1GB", "itemQty", "2");
		Map<String, Object> j = json(act("stepwiseGetSummarySections", "sect", "ocName", OC + "Memory"));
		Map<String, Object> core = at(j.get("summarySections"), 0);
		assertEquals("My Core", core.get("sectionNameDisplay"));
		Map<String, Object> processor = at(core.get("sectionDetails"), 0);
		Map<String, Object> memory = at(core.get("sectionDetails"), 2);
		assertEquals(OC + "Memory.DIMM_1GB", memory.get("itemId"));
		// The price reads quantity, " x ", a currency symbol of any non-digit characters, then
		// 85.00.
		assertTrue(memory.toString(), ((String) memory.get("itemPrice")).matches("2 x \\D*85\\.00"));
		assertEquals("1", memory.get("currentItem"));
		assertEquals("0", processor.get("currentItem"));
	}

	@Test
	public void getSummary() throws Exception {
		act("stepwiseDisplayChildren", "sum");
		pick("sum", "HardDrive", "HD_160GB");
		Response r = act("stepwiseGetSummary", "sum");
		// 2259.0 is the 2,180.00 start plus the 79.00 the suggestion quotes for the 160 GB drive.
		assertTrue(r.body, r.body.contains("<span id=\"totalPrice\">2259.0</span>"));
		assertTrue(r.body, r.body.contains("<td>HD_160GB</td><td>MXHD-160</td>"));
		// The BOM XML appears HTML-escaped in the page, so the test matches &quot; and &lt;
		// literally.
		assertTrue(r.body, r.body.contains("&lt;ConfiguratorBOM ModelName=&quot;" + MODEL + "&quot;"));
		assertTrue(r.body, r.body.contains("FullName=&quot;MXDS-7500.HardDrive.HD_160GB&quot;"));
		assertFalse(r.body, r.body.contains("HD_80GB"));
	}

	@Test
	public void displayRuleTrace() throws Exception {
		// DEBUG is sent on both the display and the pick so the engine records a rule trace for
		// the later request.
		act("stepwiseDisplayChildren", "trace", "DEBUG", "true");
		pick("trace", "Software", "Office", "DEBUG", "true");
		Response r = act("stepwiseDisplayRuleTrace", "trace");
		assertTrue(r.body, r.body.contains("<h1>Rule trace of Matrix 7500 Desktop</h1>"));
		assertTrue(r.body, r.body.contains("<tr><td>MXDS-7500</td><td>totalPrice</td><td>1</td><td>2329.0</td></tr>"));
		assertTrue(r.body, r.body.contains("<li>Firing rules of MXDS-7500 in phase ordering</li>"));
	}

	@Test
	public void resolveConflict() throws Exception {
		act("stepwiseDisplayChildren", "res");
		// Resolving the 3.4 GHz item (item 3) raises the total from 2,180.00 to 2330.0 and offers
		// an Undo link with undoId 2.
		Response r = act("stepwiseResolveConflict", "res", "ocName", OC + "Processor", "itemPath", OC + "Processor.P4_3_4GHz", "resolveitem", "3");
		assertTrue(r.body, r.body.contains("<span id=\"totalPrice\">2330.0</span>"));
		assertTrue(r.body, r.body.contains("undoId=2\">Undo</a>"));
		assertEquals("1", qty(act("stepwiseDisplayChildren", "res", "ocName", OC + "Processor"), 3));
	}

	@Test
	public void undoResolve() throws Exception {
		act("stepwiseDisplayChildren", "undo");
		act("stepwiseResolveConflict", "undo", "ocName", OC + "Processor", "itemPath", OC + "Processor.P4_3_4GHz", "resolveitem", "3");
		// Undo with the undoId from the resolve returns the processor to item 2.
		Response r = act("stepwiseUndoResolve", "undo", "ocName", OC + "Processor", "itemPath", OC + "Processor.P4_3_4GHz",
				"resolveitem", "3", "undoId", "2");
		assertEquals("1", qty(r, 2));
		assertEquals("0", qty(r, 3));
	}

	/**
	 * Memory (at most 4) holds 4 x 512 MB; resolving the 1 GB item picks it, which is one too many. Of the
	 * engine's recommendations (_recommendationDomain, _recommendation[i]) the first one is applied.
	 */
	@Test
	public void performResolve() throws Exception {
		act("stepwiseDisplayChildren", "perf");
		// Four 512 MB modules fill the memory limit of 4, so adding the 1 GB item in the next step
		// forces a conflict.
		pick("perf", "Memory", "DIMM_512MB", "itemQty", "4");
		Response rc = act("stepwiseResolveConflict", "perf", "ocName", OC + "Memory", "itemPath", OC + "Memory.DIMM_1GB", "resolveitem", "6");
		assertTrue(rc.body, rc.body.contains("<span id=\"totalPrice\">2400.0</span>"));
		// constraintSelection 0 applies the first recommendation, which leaves one 1 GB module and
		// no 512 MB modules.
		Response r = act("stepwisePerformResolve", "perf", "ocName", OC + "Memory", "resolveitem", "6", "constraintSelection", "0");
		assertEquals("0", qty(r, 5));
		assertEquals("1", qty(r, 6));
	}

	/**
	 * Picks live in the cache entry of their configCacheId and model, and are priced from there; without a configCacheId
	 * nothing is kept. The 3-year warranty (item 18) is entitled to customer ACME only: no other session is offered or keeps it.
	 */
	@Test
	public void picksKeptPerConfigCacheId() throws Exception {
		act("stepwiseDisplayChildren", "keepA");
		act("stepwiseDisplayChildren", "keepB");
		// This session has no customer ACME, so the 3-year warranty is not offered and its item is
		// missing from the panel.
		Response a = pick("keepA", "Warranty", "Warranty_3Y");
		pick("keepB", "HardDrive", "HD_160GB");
		pick("keepA", "HardDrive", "HD_80GB");
		assertNull(qty(a, 18));
		assertEquals("1", qty(act("stepwiseDisplayChildren", "keepB", "ocName", OC + "HardDrive"), 9));
		// keepA's subtotal stays at the 2,180.00 start: the warranty pick was not kept, and the 80
		// GB drive is the default.
		assertTrue(((String) json(act("stepwiseGetPricingSummary", "keepA")).get("summarySubtotal")).endsWith("2,180.00"));
		Map<String, Object> j = json(act("stepwiseGetPricingSummary", "keepB"));
		assertEquals("Matrix 7500 Desktop", j.get("summaryTitle"));
		assertTrue(j.toString(), ((String) j.get("startingPrice")).endsWith("2,259.00") && ((String) j.get("summarySubtotal")).endsWith("2,259.00"));
		// With no configCacheId there is no cache entry, so the page shows noModel instead of
		// applying the pick.
		Response none = pick(null, "HardDrive", "HD_160GB");
		assertTrue(none.body, none.body.contains("<p id=\"noModel\">"));
		newSession();
		// customerId is given on the display that creates this cache entry, so the warranty is
		// offered to this configuration.
		act("stepwiseDisplayChildren", "keepAcme", "customerId", "ACME");
		assertEquals("1", qty(pick("keepAcme", "Warranty", "Warranty_3Y"), 18));
		// 2,379.00 is the 2,180.00 start plus 199.00 for the warranty.
		assertTrue(((String) json(act("stepwiseGetPricingSummary", "keepAcme")).get("summarySubtotal")).endsWith("2,379.00"));
		newSession();
	}

	/** Next and previous skip to the neighbouring tab at a tab's ends; the first and last classes lack one side; a class not in the tab has neither. */
	@Test
	public void getNextPrevious() throws Exception {
		// HardDrive is the only class checked on the Storage tab; previous points to the last
		// class of Core and next to the first class of Display.
		Map<String, Object> j = json(act("stepwiseGetNextPrevious", "np", "tabname", "Storage", "ocName", OC + "HardDrive"));
		assertEquals(Arrays.asList("Core", OC + "Memory"), Arrays.asList(((Map<?, ?>) j.get("previous")).get("tabName"), ((Map<?, ?>) j.get("previous")).get("optionClassName")));
		Map<?, ?> next = (Map<?, ?>) j.get("next");
		assertEquals(Arrays.asList("Display", OC + "Monitor", "Select Monitors >>"), Arrays.asList(next.get("tabName"), next.get("optionClassName"), next.get("buttonLabel")));
		j = json(act("stepwiseGetNextPrevious", "np", "tabname", "Core", "ocName", OC + "Processor"));
		assertNull(j.get("previous"));
		assertEquals(OC + "Memory", ((Map<?, ?>) j.get("next")).get("optionClassName"));
		j = json(act("stepwiseGetNextPrevious", "np", "tabname", "Extras", "ocName", OC + "Warranty"));
		assertNull(j.get("next"));
		assertEquals(Arrays.asList(OC + "Software", "<< Select Software"), Arrays.asList(((Map<?, ?>) j.get("previous")).get("optionClassName"), ((Map<?, ?>) j.get("previous")).get("buttonLabel")));
		// A class that is not on the named tab gets an empty object with neither key.
		assertTrue(json(act("stepwiseGetNextPrevious", "np", "tabname", "Core", "ocName", OC + "Monitor")).isEmpty());
	}

	/** Message flags go to the option class the message names and to its tab, and clear when the pick is mended. */
	@Test
	public void messagesPerOptionClass() throws Exception {
		act("stepwiseDisplayChildren", "flags");
		pick("flags", "Processor", "P4_3_4GHz");
		// Four 1 GB modules plus the 512 MB module give five, one more than allowed, so Memory has
		// an error.
		pick("flags", "Memory", "DIMM_1GB", "itemQty", "4");
		List<?> ocs = (List<?>) json(act("stepwiseGetOptionClasses", "flags", "tabname", "Core")).get("optionClasses");
		assertEquals(Arrays.asList("false", "true", "false"), Arrays.asList(at(ocs, 0).get("hasErrors"), at(ocs, 0).get("hasWarnings"), at(ocs, 0).get("hasSuggestions")));
		assertEquals(Arrays.asList("true", "false"), Arrays.asList(at(ocs, 1).get("hasErrors"), at(ocs, 1).get("hasWarnings")));
		List<?> tabs = (List<?>) json(act("stepwiseGetTabs", "flags")).get("tabs");
		// Each tab flag is set when any message names a class on that tab: Core carries the memory
		// error and the processor warning, and the second tab carries a suggestion.
		assertEquals(Arrays.asList("true", "true", "false"), Arrays.asList(at(tabs, 0).get("hasErrors"), at(tabs, 0).get("hasWarnings"), at(tabs, 0).get("hasSuggestions")));
		assertEquals(Arrays.asList("false", "false", "true"), Arrays.asList(at(tabs, 1).get("hasErrors"), at(tabs, 1).get("hasWarnings"), at(tabs, 1).get("hasSuggestions")));
		// Removing the 512 MB module leaves four, so the memory error clears while three other
		// messages remain.
		pick("flags", "Memory", "DIMM_512MB", "removePick", "true");
		ocs = (List<?>) json(act("stepwiseGetOptionClasses", "flags", "tabname", "Core")).get("optionClasses");
		assertEquals("false", at(ocs, 1).get("hasErrors"));
		assertEquals(3, size(json(act("stepwiseGetMessages", "flags")).get("messages")));
	}

	/** Without a cached configuration the JSON jobs answer empty lists; getSummarySections needs ocName. */
	@Test
	public void missingConfigCacheIdOrOcName() throws Exception {
		// With no configCacheId the JSON jobs still answer 200, but with empty lists.
		assertEquals(0, size(json(act("stepwiseGetMessages", null)).get("messages")));
		assertEquals(0, size(json(act("stepwiseGetSummarySections", null, "ocName", OC + "Memory")).get("summarySections")));
		Response r = act("stepwiseDisplayChildren", null, "ocName", OC + "Memory");
		assertTrue(r.body, r.body.contains("<p id=\"noModel\">"));
		act("stepwiseDisplayChildren", "noOc");
		// Displayed again with no ocName, the page lists the controls but opens none of them.
		r = act("stepwiseDisplayChildren", "noOc");
		assertTrue(r.body, r.body.contains("<ul id=\"controls\">") && !r.body.contains("id=\"control\""));
		r = act("stepwiseGetSummarySections", "noOc");
		// getSummarySections without ocName fails with 500 and an error paragraph that shows no
		// stack trace lines.
		assertEquals(500, r.status);
		assertTrue(r.body, r.body.contains("<p id=\"error\">") && !r.body.contains("\tat "));
	}

	/** A strict JSON reader: objects become maps, arrays lists, all else strings or literals. */
	static final class Json {
		/**
		 * s is the whole input; p is the cursor, always the index of the next unread character.
		 */
		private final String s;
		private int p;

		private Json(String s) {
			this.s = s;
		}

		/**
		 * Reads one value and skips trailing whitespace, then rejects any leftover text; e.g. "{}
		 * x" fails at position 3.
		 */
		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.ws();
			if (j.p != text.length()) {
				throw new IllegalArgumentException("Not JSON after " + j.p + ": " + text);
			}
			return v;
		}

		private void ws() {
			while (p < s.length() && " \t\r\n".indexOf(s.charAt(p)) >= 0) {
				p++;
			}
		}

		/**
		 * Reading past the end throws instead of returning a sentinel, so every caller sees
		 * truncated input as an error.
		 */
		private char next() {
			if (p >= s.length()) {
				throw new IllegalArgumentException("Not JSON, ends early: " + s);
			}
			return s.charAt(p++);
		}

		/**
		 * Skips whitespace before the expected character; the error reports p - 1 because next has
		 * already advanced.
		 */
		private void expect(char c) {
			ws();
			if (next() != c) {
				throw new IllegalArgumentException("Not JSON, '" + c + "' expected at " + (p - 1) + ": " + s);
			}
		}

		private Object value() {
			ws();
			// At end of input c is 0, which matches no branch and makes the literal match below
			// fail.
			char c = p < s.length() ? s.charAt(p) : 0;
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				p++;
				ws();
				if (p < s.length() && s.charAt(p) == '}') {
					p++;
					return m;
				}
				do {
					ws();
					String k = string();
					expect(':');
					m.put(k, value());
					ws();
				} while (p < s.length() && s.charAt(p) == ',' && ++p > 0);
				expect('}');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				p++;
				ws();
				if (p < s.length() && s.charAt(p) == ']') {
					p++;
					return l;
				}
				do {
					l.add(value());
					ws();
				} while (p < s.length() && s.charAt(p) == ',' && ++p > 0);
				expect(']');
				return l;
			}
			if (c == '"') {
				return string();
			}
			// Numbers, true, false and null are returned as their matched text, e.g. -1.5e3
			// becomes the String "-1.5e3"; lookingAt on the region anchors the match at p.
			Matcher m = Pattern.compile("true|false|null|-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?").matcher(s).region(p, s.length());
			if (!m.lookingAt()) {
				throw new IllegalArgumentException("Not JSON at " + p + ": " + s);
			}
			p = m.end();
			return m.group();
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			for (char c = next(); c != '"'; c = next()) {
				// JSON forbids unescaped characters below 0x20 inside strings, so a raw newline or
				// tab is an error.
				if (c < 0x20) {
					throw new IllegalArgumentException("Not JSON, raw control character at " + (p - 1) + ": " + s);
				}
				if (c == '\\') {
					char e = next();
					// The position of the escape letter selects the replacement from the parallel
					// string below, e.g. n at index 5 gives a newline; u (index 8) has no entry
					// there and is decoded separately.
					int i = "\"\\/bfnrtu".indexOf(e);
					if (i < 0) {
						throw new IllegalArgumentException("Not JSON, bad escape at " + (p - 1) + ": " + s);
					}
					if (e == 'u') {
						c = (char) Integer.parseInt(s.substring(p, p + 4), 16);
						p += 4;
					} else {
						c = "\"\\/\b\f\n\r\t".charAt(i);
					}
				}
				sb.append(c);
			}
			return sb.toString();
		}
	}
}
