// Stand-in for the order-management server behind the mashups (SCUIMashupHelper.invokeMashup); not the product's code.
package com.obbenor.oms;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.selnolia.apps.configurator.main.EngineMashups;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.selnolia.api.apps.util.ConfiguratorUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers the mashups of the configurator: the engine mashups are handed to EngineMashups; items, prices,
 * entitlements, business rules and organizations come from the data files in /oms/ (classpath); saved
 * configurations and model regression test cases are kept in memory. Every answer is the root element of a
 * new document. Failures are thrown as a RuntimeException whose message is
 * <code>&lt;Errors&gt;&lt;Error ErrorDescription="..."/&gt;&lt;/Errors&gt;</code>.
 */
public class OrderManagementServer {

	private static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";

	private static final Map<String, Document> DATA = new HashMap<String, Document>();
	private static final Map<String, SavedConfiguration> CONFIGURATIONS = new LinkedHashMap<String, SavedConfiguration>();
	private static final Map<String, TestCase> TEST_CASES = new LinkedHashMap<String, TestCase>();
	private static final AtomicLong SEQUENCE = new AtomicLong(10000);

	public static Element invoke(String mashupId, Element input, SCUIContext ctx) {
		if (input == null) {
			throw error("Mashup " + mashupId + " was called without input");
		}
		try {
			if ("getConfigurationModel001".equals(mashupId) || "getFlatConfigurationModel001".equals(mashupId)) {
				return answer(EngineMashups.getConfigurationModel(input), mashupId);
			} else if ("processConfigurationPicks001".equals(mashupId)) {
				return answer(EngineMashups.processConfigurationPicks(input), mashupId);
			} else if ("generateConfigurationBOM001".equals(mashupId)) {
				return answer(EngineMashups.generateConfigurationBOM(input), mashupId);
			} else if ("extractPicksFromConfigurationBOM001".equals(mashupId)) {
				return answer(EngineMashups.extractPicksFromConfigurationBOM(input), mashupId);
			} else if ("validateConfiguration001".equals(mashupId)) {
				return answer(EngineMashups.validateConfiguration(input), mashupId);
			} else if ("getModelGroupsAndModels001".equals(mashupId)) {
				return answer(EngineMashups.getModelGroupsAndModels(input), mashupId);
			} else if ("getItemPrice001".equals(mashupId)) {
				return getItemPrice(input);
			} else if ("sicGetItemListForOrdering".equals(mashupId)) {
				return getItemListForOrdering(input);
			} else if ("manageConfiguration001".equals(mashupId)) {
				return manageConfiguration(input);
			} else if ("getConfigurationDetail001".equals(mashupId)) {
				return getConfigurationDetail(input);
			} else if ("getConfigurationList001".equals(mashupId)) {
				return getConfigurationList(input);
			} else if ("removeConfiguration001".equals(mashupId)) {
				return removeConfiguration(input);
			} else if ("getRuleList001".equals(mashupId)) {
				return getRuleList(input);
			} else if ("getCatalogOrganization001".equals(mashupId)) {
				return getCatalogOrganization(input);
			} else if ("getLoggedInUserInfo001".equals(mashupId)) {
				return getLoggedInUserInfo(input);
			} else if ("manageModelRegression001".equals(mashupId)) {
				return manageModelRegression(input);
			}
		} catch (Exception e) {
			if (e instanceof RuntimeException && e.getMessage() != null && e.getMessage().startsWith("<Errors")) {
				throw (RuntimeException) e;
			}
			RuntimeException re = error(mashupId + " failed: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
			re.initCause(e);
			throw re;
		}
		throw error("Unknown mashup " + mashupId);
	}

	/** The engine's answer as the root of its own document, apart from the input. */
	private static Element answer(Element out, String mashupId) {
		if (out == null) {
			throw error(mashupId + " returned no answer");
		}
		if (out.getOwnerDocument().getDocumentElement() == out) {
			return out;
		}
		Document doc = newDocument(null);
		doc.appendChild(doc.importNode(out, true));
		return doc.getDocumentElement();
	}

	// ---------------------------------------------------------------- items, prices and entitlements

	/** Prices each LineItem: UnitPrice from the item data, LinePrice = ExtendedPrice = UnitPrice x Quantity. */
	private static Element getItemPrice(Element in) {
		String currency = in.getAttribute("Currency");
		Element root = newDocument("ItemPrice").getDocumentElement();
		copyAttributes(in, root, "Currency", "OrganizationCode", "EnterpriseCode", "CustomerID", "PricingDate");
		Element lines = append(root, "LineItems");
		for (Element request : descendants(in, "LineItem")) {
			Element line = append(lines, "LineItem");
			copyAttributes(request, line, "LineID", "ItemID", "UnitOfMeasure", "Quantity");
			Element item = findItem(request.getAttribute("ItemID"));
			if (item == null || (!currency.isEmpty() && !currency.equals(item.getAttribute("Currency")))) {
				continue; // no price for this line
			}
			if (request.getAttribute("UnitOfMeasure").isEmpty()) {
				line.setAttribute("UnitOfMeasure", item.getAttribute("UnitOfMeasure"));
			}
			BigDecimal quantity = number(request.getAttribute("Quantity"), BigDecimal.ONE);
			BigDecimal unitPrice = number(item.getAttribute("UnitPrice"), BigDecimal.ZERO);
			BigDecimal linePrice = unitPrice.multiply(quantity);
			line.setAttribute("Currency", item.getAttribute("Currency"));
			line.setAttribute("UnitPrice", format(unitPrice));
			line.setAttribute("LinePrice", format(linePrice));
			line.setAttribute("ExtendedPrice", format(linePrice));
			List<Element> charges = children(item, "AdditionalLinePrice");
			if (!charges.isEmpty()) {
				Element prices = append(line, "AdditionalLinePrices");
				for (Element charge : charges) {
					BigDecimal total = number(charge.getAttribute("ChargePerUnit"), BigDecimal.ZERO).multiply(quantity);
					Element price = append(prices, "AdditionalLinePrice");
					price.setAttribute("PriceTypeName", charge.getAttribute("PriceTypeName"));
					price.setAttribute("IsPriceTypeForInformationOnly", yesNo(charge.getAttribute("IsPriceTypeForInformationOnly")));
					price.setAttribute("IsPriceLocked", yesNo(charge.getAttribute("IsPriceLocked")));
					price.setAttribute("RecurringType", charge.getAttribute("RecurringType"));
					price.setAttribute("Price", format(total));
					price.setAttribute("LineTotal", format(total));
				}
			}
		}
		return root;
	}

	/**
	 * Lists the asked items (ComplexQuery/Or/Exp Name="ItemID") that may be ordered. An item without Entitlement
	 * entries is open to everyone without dates; otherwise the customer's own entry, else an entry without
	 * CustomerID, gives the effective dates; with none the item is left out. IsForOrdering="N" skips entitlements.
	 */
	private static Element getItemListForOrdering(Element in) {
		boolean forOrdering = !"N".equals(in.getAttribute("IsForOrdering"));
		Element info = firstChild(in, "CustomerInformation");
		String customerId = info == null ? "" : info.getAttribute("CustomerID");
		Set<String> itemIds = new LinkedHashSet<String>();
		if (!in.getAttribute("ItemID").isEmpty()) {
			itemIds.add(in.getAttribute("ItemID"));
		}
		for (Element exp : descendants(in, "Exp")) {
			if ("ItemID".equals(exp.getAttribute("Name")) && !exp.getAttribute("Value").isEmpty()) {
				itemIds.add(exp.getAttribute("Value"));
			}
		}
		Element root = newDocument("ItemList").getDocumentElement();
		int count = 0;
		for (String itemId : itemIds) {
			Element item = findItem(itemId);
			if (item == null) {
				continue;
			}
			Element entitlement = null;
			List<Element> entitlements = children(item, "Entitlement");
			if (forOrdering && !entitlements.isEmpty()) {
				for (Element e : entitlements) {
					String forCustomer = e.getAttribute("CustomerID");
					if (!customerId.isEmpty() && customerId.equals(forCustomer)) {
						entitlement = e;
						break;
					}
					if (forCustomer.isEmpty() && entitlement == null) {
						entitlement = e;
					}
				}
				if (entitlement == null) {
					continue; // not orderable by this customer
				}
			}
			Element out = append(root, "Item");
			out.setAttribute("ItemID", itemId);
			out.setAttribute("UnitOfMeasure", item.getAttribute("UnitOfMeasure"));
			Element primary = append(out, "PrimaryInformation");
			primary.setAttribute("Description", item.getAttribute("Description"));
			if (entitlement != null) {
				copyAttributes(entitlement, primary, "EffectiveStartDate", "EffectiveEndDate");
			}
			count++;
		}
		root.setAttribute("TotalItemList", String.valueOf(count));
		return root;
	}

	private static Element findItem(String itemId) {
		for (Element item : children(data("items.xml").getDocumentElement(), "Item")) {
			if (item.getAttribute("ItemID").equals(itemId)) {
				return item;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- saved configurations

	private static Element manageConfiguration(Element in) {
		Element bom = firstChild(in, "ConfiguratorBOM");
		if (bom == null) {
			bom = firstChild(in, null);
		}
		if (bom == null) {
			throw error("manageConfiguration: no configuration BOM given");
		}
		String id = configId(in);
		Date now = new Date();
		SavedConfiguration saved;
		synchronized (CONFIGURATIONS) {
			if (id.isEmpty() || "-1".equals(id)) {
				id = String.valueOf(SEQUENCE.incrementAndGet());
			}
			saved = CONFIGURATIONS.get(id);
			if (saved == null) {
				saved = new SavedConfiguration();
				saved.id = id;
				saved.created = now;
				CONFIGURATIONS.put(id, saved);
			}
			saved.updated = now;
			saved.type = in.getAttribute("type").isEmpty() ? "config" : in.getAttribute("type");
			Element firstLine = first(descendants(bom, "LineItem"));
			saved.sku = firstLine == null ? "" : firstLine.getAttribute("SKU");
			saved.partial = "true".equalsIgnoreCase(bom.getAttribute("errors"));
			saved.bom = newDocument(null);
			saved.bom.appendChild(saved.bom.importNode(bom, true));
		}
		Element root = newDocument("Configuration").getDocumentElement();
		root.setAttribute("configId", id);
		describe(saved, root);
		return root;
	}

	private static Element getConfigurationDetail(Element in) {
		SavedConfiguration saved = findConfiguration(configId(in));
		Element root = newDocument("Configuration").getDocumentElement();
		synchronized (CONFIGURATIONS) {
			describe(saved, root);
			root.appendChild(root.getOwnerDocument().importNode(saved.bom.getDocumentElement(), true));
		}
		return root;
	}

	/** Filters: type, min/max Create/UpdateDate (inclusive), limit; most recently updated first. */
	private static Element getConfigurationList(Element in) {
		String type = in.getAttribute("type");
		Date minCreate = date(in.getAttribute("minCreateDate"));
		Date maxCreate = date(in.getAttribute("maxCreateDate"));
		Date minUpdate = date(in.getAttribute("minUpdateDate"));
		Date maxUpdate = date(in.getAttribute("maxUpdateDate"));
		int limit = in.getAttribute("limit").isEmpty() ? 0 : Integer.parseInt(in.getAttribute("limit").trim());
		List<SavedConfiguration> found = new ArrayList<SavedConfiguration>();
		synchronized (CONFIGURATIONS) {
			for (SavedConfiguration c : CONFIGURATIONS.values()) {
				if ((type.isEmpty() || type.equals(c.type)) && within(c.created, minCreate, maxCreate)
								&& within(c.updated, minUpdate, maxUpdate)) {
					found.add(c);
				}
			}
		}
		Collections.sort(found, new Comparator<SavedConfiguration>() {
			public int compare(SavedConfiguration a, SavedConfiguration b) {
				int c = b.updated.compareTo(a.updated);
				return c != 0 ? c : b.id.compareTo(a.id);
			}
		});
		if (limit > 0 && found.size() > limit) {
			found = found.subList(0, limit);
		}
		Element root = newDocument("ConfigurationList").getDocumentElement();
		root.setAttribute("TotalNumberOfRecords", String.valueOf(found.size()));
		for (SavedConfiguration c : found) {
			describe(c, append(root, "Configuration"));
		}
		return root;
	}

	private static Element removeConfiguration(Element in) {
		String id = configId(in);
		synchronized (CONFIGURATIONS) {
			if (CONFIGURATIONS.remove(id) == null) {
				throw error("Configuration " + id + " does not exist");
			}
		}
		Element root = newDocument("Configuration").getDocumentElement();
		root.setAttribute("configId", id);
		root.setAttribute("ConfigId", id);
		return root;
	}

	/** getConfigurationDetail sends ConfigId, manage and remove send configId. */
	private static String configId(Element in) {
		String id = in.getAttribute("ConfigId");
		return id.isEmpty() ? in.getAttribute("configId").trim() : id.trim();
	}

	private static SavedConfiguration findConfiguration(String id) {
		synchronized (CONFIGURATIONS) {
			SavedConfiguration saved = CONFIGURATIONS.get(id);
			if (saved == null) {
				throw error("Configuration " + id + " does not exist");
			}
			return saved;
		}
	}

	private static void describe(SavedConfiguration c, Element e) {
		e.setAttribute("ConfigId", c.id);
		e.setAttribute("SKU", c.sku);
		e.setAttribute("Type", c.type);
		e.setAttribute("CreateDate", format(c.created));
		e.setAttribute("UpdateDate", format(c.updated));
		e.setAttribute("Partial", c.partial ? "Y" : "N");
	}

	private static boolean within(Date d, Date min, Date max) {
		return (min == null || !d.before(min)) && (max == null || !d.after(max));
	}

	// ---------------------------------------------------------------- rules and organizations

	/** The asked rules (Exp Name="RuleSetFieldName", or all) of the organization, else of DEFAULT. */
	private static Element getRuleList(Element in) {
		String org = in.getAttribute("OrganizationCode").isEmpty() ? "DEFAULT" : in.getAttribute("OrganizationCode");
		Set<String> names = new LinkedHashSet<String>();
		if (!in.getAttribute("RuleSetFieldName").isEmpty()) {
			names.add(in.getAttribute("RuleSetFieldName"));
		}
		for (Element exp : descendants(in, "Exp")) {
			if ("RuleSetFieldName".equals(exp.getAttribute("Name"))) {
				names.add(exp.getAttribute("Value"));
			}
		}
		Map<String, Element> rules = new LinkedHashMap<String, Element>();
		for (String from : new String[] { "DEFAULT", org }) {
			for (Element rule : children(data("rules.xml").getDocumentElement(), "Rules")) {
				String name = rule.getAttribute("RuleSetFieldName");
				if (from.equals(rule.getAttribute("OrganizationCode")) && (names.isEmpty() || names.contains(name))) {
					rules.put(name, rule);
				}
			}
		}
		Element root = newDocument("RulesList").getDocumentElement();
		for (Element rule : rules.values()) {
			Element out = append(root, "Rules");
			out.setAttribute("OrganizationCode", rule.getAttribute("OrganizationCode"));
			out.setAttribute("RuleSetFieldName", rule.getAttribute("RuleSetFieldName"));
			out.setAttribute("RuleSetValue", rule.getAttribute("RuleSetValue"));
		}
		return root;
	}

	private static Element getCatalogOrganization(Element in) {
		String code = in.getAttribute("OrganizationCode");
		for (Element org : children(data("organizations.xml").getDocumentElement(), "Organization")) {
			if (org.getAttribute("OrganizationCode").equals(code)) {
				Element root = newDocument("Organization").getDocumentElement();
				copyAttributes(org, root, "OrganizationCode", "OrganizationName", "ParentOrganizationCode");
				String catalog = org.getAttribute("CatalogOrganizationCode");
				root.setAttribute("CatalogOrganizationCode", catalog.isEmpty() ? code : catalog);
				return root;
			}
		}
		throw error("Organization " + code + " does not exist");
	}

	private static Element getLoggedInUserInfo(Element in) {
		String login = in.getAttribute("Loginid");
		for (Element user : children(data("organizations.xml").getDocumentElement(), "User")) {
			if (user.getAttribute("Loginid").equals(login)) {
				Element root = newDocument("User").getDocumentElement();
				copyAttributes(user, root, "Loginid", "UserName", "OrganizationKey");
				return root;
			}
		}
		throw error("User " + login + " does not exist");
	}

	// ---------------------------------------------------------------- model regression

	private static Element manageModelRegression(Element in) throws Exception {
		String operation = in.getAttribute("Operation");
		Element root = newDocument("ManageModelRegression").getDocumentElement();
		root.setAttribute("Operation", operation);
		Element details = root.getOwnerDocument().createElement("ResponseDetails");
		if ("Trap".equals(operation)) {
			Element picks = firstChild(in, "ManagePicks");
			if (picks == null) {
				throw error("Trap: no ManagePicks given");
			}
			TestCase tc = new TestCase();
			tc.key = "TK" + SEQUENCE.incrementAndGet();
			tc.testId = in.getAttribute("TestId");
			tc.groupId = in.getAttribute("GroupId");
			tc.description = in.getAttribute("Description");
			tc.request = copy(picks);
			takeBaseline(tc);
			synchronized (TEST_CASES) {
				TEST_CASES.put(tc.key, tc);
			}
			baselineProperties(tc, details);
			describe(tc, root);
		} else if ("Find".equals(operation)) {
			Element list = append(details, "TestCaseList");
			int count = 0;
			synchronized (TEST_CASES) {
				for (TestCase tc : TEST_CASES.values()) {
					if (matches(in.getAttribute("TestKey"), tc.key) && matches(in.getAttribute("TestId"), tc.testId)
									&& matches(in.getAttribute("GroupId"), tc.groupId)) {
						Element e = append(list, "TestCase");
						describe(tc, e);
						if (tc.report != null) {
							e.appendChild(e.getOwnerDocument().importNode(tc.report.getDocumentElement(), false));
						}
						count++;
					}
				}
			}
			list.setAttribute("TotalNumberOfRecords", String.valueOf(count));
		} else {
			TestCase tc = findTestCase(in);
			describe(tc, root);
			if ("Execute".equals(operation)) {
				execute(tc);
				details.appendChild(details.getOwnerDocument().importNode(tc.report.getDocumentElement(), true));
			} else if ("Rebase".equals(operation)) {
				takeBaseline(tc);
				baselineProperties(tc, details);
			} else if ("Delete".equals(operation)) {
				synchronized (TEST_CASES) {
					TEST_CASES.remove(tc.key);
				}
			} else if ("Debug".equals(operation)) {
				debug(tc, append(details, "DebugTrace"));
			} else if ("GetXMLRequest".equals(operation)) {
				importInto(append(details, "Request"), tc.request);
			} else if ("GetXMLResponse".equals(operation)) {
				importInto(append(details, "Response"), modelOf(tc.response));
			} else if ("GetXMLBaseline".equals(operation)) {
				importInto(append(details, "Baseline"), modelOf(tc.baseline));
			} else if ("GetXMLReport".equals(operation)) {
				if (tc.report == null) {
					throw error("Test case " + tc.key + " has not been executed since its baseline was taken");
				}
				importInto(details, tc.report.getDocumentElement());
			} else {
				throw error("Unknown model regression operation " + operation);
			}
		}
		details.setAttribute("ResponseMessage", operation + "Successful");
		root.appendChild(details);
		return root;
	}

	private static TestCase findTestCase(Element in) {
		String key = in.getAttribute("TestKey");
		String testId = in.getAttribute("TestId");
		String groupId = in.getAttribute("GroupId");
		synchronized (TEST_CASES) {
			if (!key.isEmpty()) {
				TestCase tc = TEST_CASES.get(key);
				if (tc == null) {
					throw error("No test case with TestKey " + key);
				}
				return tc;
			}
			if (!testId.isEmpty()) {
				for (TestCase tc : TEST_CASES.values()) {
					if (testId.equals(tc.testId) && matches(groupId, tc.groupId)) {
						return tc;
					}
				}
				throw error("No test case with TestId " + testId + (groupId.isEmpty() ? "" : " in group " + groupId));
			}
		}
		throw error("A TestKey or TestId is required");
	}

	private static boolean matches(String filter, String value) {
		return filter.isEmpty() || filter.equals(value);
	}

	/** Runs the stored picks through the engine; elapsed[0] gets the time taken in ms. */
	private static Document run(Element request, long[] elapsed) throws Exception {
		long start = System.currentTimeMillis();
		Element out = EngineMashups.processConfigurationPicks(copy(request).getDocumentElement());
		elapsed[0] = System.currentTimeMillis() - start;
		return copy(out);
	}

	private static void takeBaseline(TestCase tc) throws Exception {
		long[] times = new long[1];
		Document baseline = run(tc.request.getDocumentElement(), times);
		synchronized (tc) {
			tc.baseline = baseline;
			tc.response = baseline;
			tc.basePerformance = times[0];
			tc.baselineTaken = new Date();
			tc.report = null;
			tc.lastTested = null;
		}
	}

	private static void baselineProperties(TestCase tc, Element details) {
		Element p = append(details, "Property");
		p.setAttribute("Name", "BaselineTaken");
		p.setAttribute("Value", format(tc.baselineTaken));
		p = append(details, "Property");
		p.setAttribute("Name", "BasePerformance");
		p.setAttribute("Value", String.valueOf(tc.basePerformance));
	}

	/** Re-runs the picks and compares the answer with the baseline, attribute by attribute and element by element. */
	private static void execute(TestCase tc) throws Exception {
		long[] times = new long[1];
		Document response = run(tc.request.getDocumentElement(), times);
		Document report = newDocument("Report");
		Element r = report.getDocumentElement();
		compare(tc.baseline.getDocumentElement(), response.getDocumentElement(), "/" + response.getDocumentElement().getTagName(), r);
		List<Element> problems = children(r, "Problem");
		String severity = "None";
		for (Element p : problems) {
			severity = "Low";
			if (!p.getAttribute("Type").startsWith("Attribute")
							|| p.getAttribute("Path").contains("/" + name(ResponseXMLConstants.MESSAGES))) {
				severity = "High";
				break;
			}
		}
		Date now = new Date();
		r.setAttribute("TotalProblem", String.valueOf(problems.size()));
		r.setAttribute("Severity", severity);
		r.setAttribute("LastTested", format(now));
		r.setAttribute("TestPerformance", String.valueOf(times[0]));
		r.setAttribute("BasePerformance", String.valueOf(tc.basePerformance));
		synchronized (tc) {
			tc.response = response;
			tc.report = report;
			tc.lastTested = now;
			tc.testPerformance = times[0];
		}
	}

	private static void compare(Element base, Element now, String path, Element report) {
		String time = name(ResponseXMLConstants.TIME);
		NamedNodeMap attributes = base.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			if (a.getName().equals(time)) {
				continue;
			}
			if (!now.hasAttribute(a.getName())) {
				problem(report, "AttributeMissing", path, a.getName(), a.getValue(), "");
			} else if (!a.getValue().equals(now.getAttribute(a.getName()))) {
				problem(report, "AttributeChanged", path, a.getName(), a.getValue(), now.getAttribute(a.getName()));
			}
		}
		attributes = now.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			if (!a.getName().equals(time) && !base.hasAttribute(a.getName())) {
				problem(report, "AttributeAdded", path, a.getName(), "", a.getValue());
			}
		}
		Set<String> tags = new LinkedHashSet<String>();
		for (Element c : children(base, null)) {
			tags.add(c.getTagName());
		}
		for (Element c : children(now, null)) {
			tags.add(c.getTagName());
		}
		tags.remove(name(ResponseXMLConstants.TRACELOG));
		for (String tag : tags) {
			List<Element> before = children(base, tag);
			List<Element> after = children(now, tag);
			for (int i = 0; i < Math.max(before.size(), after.size()); i++) {
				String at = path + "/" + tag + "[" + (i + 1) + "]";
				if (i >= after.size()) {
					problem(report, "ElementMissing", at, "", "", "");
				} else if (i >= before.size()) {
					problem(report, "ElementAdded", at, "", "", "");
				} else {
					compare(before.get(i), after.get(i), at, report);
				}
			}
		}
	}

	private static void problem(Element report, String type, String path, String attribute, String expected, String actual) {
		Element p = append(report, "Problem");
		p.setAttribute("Type", type);
		p.setAttribute("Path", path);
		if (!attribute.isEmpty()) {
			p.setAttribute("Attribute", attribute);
			p.setAttribute("Expected", expected);
			p.setAttribute("Actual", actual);
		}
	}

	/** Re-runs the picks asking for the trace log and the property pool, and hands both back. */
	private static void debug(TestCase tc, Element trace) throws Exception {
		Document request = copy(tc.request.getDocumentElement());
		Element picks = request.getDocumentElement();
		Element before = firstChild(picks, null);
		for (ResponseXMLConstants c : new ResponseXMLConstants[] { ResponseXMLConstants.TRACELOG, ResponseXMLConstants.PROPERTYPOOL }) {
			Element include = request.createElement("Include");
			include.setAttribute("Class", name(c));
			picks.insertBefore(include, before);
		}
		Document out = run(picks, new long[1]);
		for (ResponseXMLConstants c : new ResponseXMLConstants[] { ResponseXMLConstants.TRACELOG, ResponseXMLConstants.PROPERTYPOOL }) {
			Element found = out.getDocumentElement().getTagName().equals(name(c)) ? out.getDocumentElement()
							: first(descendants(out.getDocumentElement(), name(c)));
			if (found != null) {
				importInto(trace, found);
			}
		}
	}

	/** The model element of an engine answer: the root or its first descendant named as the MODEL constant. */
	private static Element modelOf(Document answer) {
		String model = name(ResponseXMLConstants.MODEL);
		Element root = answer.getDocumentElement();
		Element found = root.getTagName().equals(model) ? root : first(descendants(root, model));
		return found == null ? root : found;
	}

	private static void describe(TestCase tc, Element e) {
		synchronized (tc) {
			e.setAttribute("TestKey", tc.key);
			e.setAttribute("TestId", tc.testId);
			e.setAttribute("GroupId", tc.groupId);
			e.setAttribute("Description", tc.description);
			e.setAttribute("BaselineTaken", format(tc.baselineTaken));
			e.setAttribute("BasePerformance", String.valueOf(tc.basePerformance));
			if (tc.lastTested != null) {
				e.setAttribute("LastTested", format(tc.lastTested));
				e.setAttribute("TestPerformance", String.valueOf(tc.testPerformance));
			}
		}
	}

	private static String name(ResponseXMLConstants c) {
		return c.getValue(ConfiguratorUtils.getResponseOption());
	}

	// ---------------------------------------------------------------- XML and value helpers

	private static RuntimeException error(String description) {
		String text = description.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return new RuntimeException("<Errors><Error ErrorDescription=\"" + text + "\"/></Errors>");
	}

	private static Document data(String file) {
		synchronized (DATA) {
			Document doc = DATA.get(file);
			if (doc == null) {
				InputStream in = OrderManagementServer.class.getResourceAsStream("/oms/" + file);
				if (in == null) {
					throw error("Server data file /oms/" + file + " is missing");
				}
				try {
					try {
						doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					throw error("Server data file /oms/" + file + " cannot be read: " + e.getMessage());
				}
				DATA.put(file, doc);
			}
			return doc;
		}
	}

	private static Document newDocument(String rootName) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			if (rootName != null) {
				doc.appendChild(doc.createElement(rootName));
			}
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new document holding a deep copy of the element. */
	private static Document copy(Element e) {
		Document doc = newDocument(null);
		doc.appendChild(doc.importNode(e, true));
		return doc;
	}

	private static void importInto(Element parent, Document doc) {
		importInto(parent, doc.getDocumentElement());
	}

	private static void importInto(Element parent, Element e) {
		parent.appendChild(parent.getOwnerDocument().importNode(e, true));
	}

	private static Element append(Element parent, String name) {
		Element e = parent.getOwnerDocument().createElement(name);
		parent.appendChild(e);
		return e;
	}

	/** Child elements with the given tag name (any when name is null). */
	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element firstChild(Element parent, String name) {
		return first(children(parent, name));
	}

	private static List<Element> descendants(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	private static Element first(List<Element> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	private static void copyAttributes(Element from, Element to, String... names) {
		for (String name : names) {
			if (from.hasAttribute(name)) {
				to.setAttribute(name, from.getAttribute(name));
			}
		}
	}

	private static String yesNo(String flag) {
		return "Y".equalsIgnoreCase(flag) ? "Y" : "N";
	}

	private static BigDecimal number(String text, BigDecimal otherwise) {
		return text == null || text.trim().isEmpty() ? otherwise : new BigDecimal(text.trim());
	}

	private static String format(BigDecimal value) {
		return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
	}

	private static String format(Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE_TIME).format(date);
	}

	/** ISO-8601 (with or without time) or java.sql.Timestamp.toString(); null when void. */
	private static Date date(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String t = text.trim().replace('T', ' ');
		int fraction = t.indexOf('.');
		if (fraction > 0) {
			t = t.substring(0, fraction);
		}
		try {
			return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t);
		} catch (ParseException e) {
			throw error("Invalid date " + text);
		}
	}

	private static class SavedConfiguration {
		String id;
		String type;
		String sku;
		boolean partial;
		Date created;
		Date updated;
		Document bom;
	}

	private static class TestCase {
		String key;
		String testId;
		String groupId;
		String description;
		Document request;
		Document baseline;
		Document response;
		Document report;
		Date baselineTaken;
		Date lastTested;
		long basePerformance;
		long testPerformance;
	}
}
