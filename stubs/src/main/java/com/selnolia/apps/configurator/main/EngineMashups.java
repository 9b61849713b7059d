// Stand-in for the configurator engine's configuration service answers (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.appservices.configuredItem.ConfiguredItem;
import com.yantra.yfc.date.YTimestamp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * The engine side of the configuration service mashups. Each method takes the mashup input element and
 * answers the root element of a new document. Model answers (getConfigurationModel,
 * processConfigurationPicks, extractPicksFromConfigurationBOM) have the form read by BuildModel:
 * <pre>
 * &lt;ConfigurationModel Path TotalPrice LeadTime HasErrors&gt;
 *   &lt;model id name fullName description sku price uom leadTime itemKey quantity path catalogOrganizationCode&gt;
 *     &lt;property name type value [scope="local"]/&gt;...  &lt;input name path/&gt;  &lt;output name path/&gt;
 *     &lt;tab name guidingText&gt;&lt;class name/&gt;...&lt;/tab&gt;
 *     &lt;item id type="1" name fullName description select min max startDate endDate icon control quantity&gt;
 *       &lt;property .../&gt;  &lt;item id type="2" name ... sku price uom leadTime itemKey defaultQuantity quantity value pickOrder nestedConfiguration/&gt;
 *     &lt;/item&gt;
 *   &lt;/model&gt;
 *   &lt;picks&gt;&lt;pick type="add|remove" path quantity value/&gt;&lt;/picks&gt;
 *   &lt;messages&gt;&lt;message name type text/&gt;&lt;/messages&gt;
 *   &lt;traceLog&gt;&lt;log message time/&gt;&lt;/traceLog&gt;
 *   &lt;propertyPool&gt;&lt;property path name type value/&gt;&lt;/propertyPool&gt;
 *   &lt;summary&gt;&lt;section name&gt;&lt;LineItem .../&gt;&lt;/section&gt;&lt;/summary&gt;
 * &lt;/ConfigurationModel&gt;
 * </pre>
 * Include/Exclude children of the input (Class, Name = regular expression) select the sections
 * messages, traceLog, propertyPool, summary and the model's properties; with no Include all are given.
 * Picks in the input (Pick, AddPick, RemovePick with Item, Quantity, Value) apply in document order;
 * Item is a full name ("Model.OptionClass.Item"), "OptionClass.*" or a Quantity of 0 removes, -2 picks the
 * default quantity.
 */
public class EngineMashups {
	public static Element getConfigurationModel(Element input) throws ConfiguratorException {
		ModelBean model = load(input, attr(input, "Path"));
		YTimestamp date = date(input);
		Configurator cfg = new Configurator();
		IState state = cfg.configure(model, new HashMap(), false, date);
		return answer(model, state, cfg, new LinkedHashMap(), input);
	}

	public static Element processConfigurationPicks(Element input) throws ConfiguratorException {
		ModelBean model = load(input, attr(input, "Path"));
		YTimestamp date = date(input);
		List<String> unknown = new ArrayList<String>();
		Map picks = picks(model, input, unknown);
		Configurator cfg = new Configurator();
		IState state = cfg.configure(model, picks, false, date);
		for (String u : unknown) {
			state.log("Pick " + u + " is not part of model " + model.getFullName() + "; ignored");
		}
		String resolve = attr(input, "ResolveItem");
		if (resolve != null && resolve.length() > 0) {
			state.add("_model", new ConfigProperty("resolveItemName", resolve, IProperty.STRING), 1);
		}
		return answer(model, state, cfg, picks, input);
	}

	public static Element generateConfigurationBOM(Element input) throws ConfiguratorException {
		ModelBean model = load(input, attr(input, "Path"));
		YTimestamp date = date(input);
		IState state = new Configurator().configure(model, picks(model, input, null), false, date);
		return bomElement(Configurator.bom(model, state, date));
	}

	public static Element extractPicksFromConfigurationBOM(Element input) throws ConfiguratorException {
		ILineItemContainer bom = parseBom(first(input, "ConfiguratorBOM"));
		ModelBean model = load(input, bom.getModelName());
		YTimestamp date = date(input);
		List<String> unknown = new ArrayList<String>();
		Map picks = Configurator.picksFromBom(model, bom, unknown);
		Configurator cfg = new Configurator();
		IState state = cfg.applyPicks(model, picks, true, null, date, ignoreEntitlements(input));
		((ConfigState)state).setLog(new ArrayList());
		cfg.fireRules(model, state, null, null, null, null, date, false);
		for (String u : unknown) {
			state.log("BOM item " + u + " is not part of model " + model.getFullName() + "; ignored");
		}
		return answer(model, state, cfg, picks, input);
	}

	public static Element validateConfiguration(Element input) throws ConfiguratorException {
		Element bomEl = "ConfiguratorBOM".equals(input.getTagName()) ? input : first(input, "ConfiguratorBOM");
		ILineItemContainer bom = parseBom(bomEl);
		return bomElement(new Configurator().validate(null, bom, null, null, attr(input, "Currency"), attr(input, "CustomerID"),
				attr(input, "EnterpriseCode"), attr(input, "OrganizationCode"), attr(input, "OrganizationCode"), date(input),
				ignoreEntitlements(input)));
	}

	/** The model, with the entitlement of the input's customer (CustomerID, IgnoreCustomerEntitlements) applied. */
	private static ModelBean load(Element input, String path) throws ConfiguratorException {
		ModelBean model = ModelRepository.load(attr(input, "OrganizationCode"), path);
		Configurator.entitle(model, attr(input, "CustomerID"), date(input), ignoreEntitlements(input));
		return model;
	}

	private static boolean ignoreEntitlements(Element input) {
		return "Y".equals(attr(input, "IgnoreCustomerEntitlements"));
	}

	/** Groups (folders) and models of the repository under Group (default "/"), Depth levels deep (-1: all). */
	public static Element getModelGroupsAndModels(Element input) throws ConfiguratorException {
		String group = attr(input, "Group");
		group = (group == null) ? "" : group.replaceAll("^/+|/+$", "");
		String d = attr(input, "Depth");
		int depth = (d == null || !d.trim().matches("-?\\d+")) ? -1 : Integer.parseInt(d.trim());
		Document doc = newDocument();
		Element root = doc.createElement("Models");
		doc.appendChild(root);
		for (String path : ModelRepository.listModels()) {
			if (group.length() > 0 && !path.startsWith(group + "/")) {
				continue;
			}
			String[] parts = path.substring((group.length() > 0) ? group.length() + 1 : 0).split("/");
			if (depth >= 0 && parts.length - 1 > depth) {
				continue;
			}
			ModelBean m;
			try {
				m = ModelRepository.load(attr(input, "CallingOrganizationCode"), path);
			} catch (ConfiguratorException e) {
				continue;
			}
			Element parent = root;
			String gpath = group;
			for (int i = 0; i < parts.length - 1; i++) {
				gpath = (gpath.length() == 0) ? parts[i] : gpath + "/" + parts[i];
				Element g = null;
				for (Element c : ModelRepository.children(parent, "Group")) {
					if (gpath.equals(c.getAttribute("Path"))) {
						g = c;
					}
				}
				if (g == null) {
					g = doc.createElement("Group");
					g.setAttribute("Name", parts[i]);
					g.setAttribute("Path", gpath);
					parent.appendChild(g);
				}
				parent = g;
			}
			Element me = doc.createElement("Model");
			me.setAttribute("Name", m.getName());
			me.setAttribute("Path", path);
			set(me, "Description", m.getDescription());
			parent.appendChild(me);
		}
		return root;
	}

	/** The input's picks, in document order, as applyPicks takes them (item id -> quantity, "uev&lt;id&gt;", "&lt;id&gt;none"). */
	static Map picks(IModelBean model, Element input, List<String> unknown) throws ConfiguratorException {
		Map picks = new LinkedHashMap();
		NodeList all = input.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element)all.item(i);
			String tag = e.getTagName();
			if (!"Pick".equals(tag) && !"AddPick".equals(tag) && !"RemovePick".equals(tag)) {
				continue;
			}
			String path = attr(e, "Item");
			String q = attr(e, "Quantity");
			int qty = (q == null || !q.trim().matches("-?\\d+")) ? -2 : Integer.parseInt(q.trim());
			boolean wildcard = (path != null) && path.endsWith(".*");
			IItemBean b = model.getObject(wildcard ? path.substring(0, path.length() - 2) : path);
			if (b == null) {
				if (unknown != null && path != null) {
					unknown.add(path);
				}
				continue;
			}
			boolean remove = "RemovePick".equals(tag) || wildcard || qty == 0;
			if (!remove && !(b instanceof OptionItemBean)) {
				continue;
			}
			if (remove) {
				IOptionClassBean oc = (b instanceof IOptionClassBean) ? (IOptionClassBean)b : (IOptionClassBean)model.getParentObject(b.getId());
				ArrayList children = (b instanceof IOptionClassBean) ? oc.getChildren() : null;
				for (int j = 0; (children != null) && (j < children.size()); j++) {
					picks.remove(String.valueOf(((IItemBean)children.get(j)).getId()));
				}
				picks.remove(String.valueOf(b.getId()));
				if (oc != null) {
					picks.put(oc.getId() + "none", Integer.valueOf(-1));
				}
			} else {
				String key = String.valueOf(b.getId());
				picks.remove(key);
				picks.put(key, Integer.valueOf(qty));
				String v = attr(e, "Value");
				if (v != null && v.length() > 0) {
					picks.put("uev" + key, v);
				}
			}
		}
		return picks;
	}

	private static Element answer(ModelBean model, IState state, Configurator cfg, Map picks, Element input)
			throws ConfiguratorException {
		Filter f = new Filter(input);
		Document doc = newDocument();
		Element root = doc.createElement("ConfigurationModel");
		doc.appendChild(root);
		root.setAttribute("Path", model.getModelPath());
		root.setAttribute("TotalPrice", String.valueOf(cfg.getTotalPrice()));
		root.setAttribute("LeadTime", String.valueOf(cfg.getLeadTime()));
		boolean errors = false;
		for (Object o : state.getMessages()) {
			errors |= "error".equalsIgnoreCase(((IMessage)o).getType());
		}
		root.setAttribute("HasErrors", String.valueOf(errors));

		Element me = object(root, "model", model, f);
		set(me, "path", model.getModelPath());
		set(me, "catalogOrganizationCode", model.getCatalogOrgCode());
		for (Object o : model.getInputProperties().entrySet()) {
			Map.Entry e = (Map.Entry)o;
			Element in = el(me, "input");
			in.setAttribute("name", String.valueOf(e.getKey()));
			in.setAttribute("path", String.valueOf(e.getValue()));
		}
		for (Object o : model.getOutputProperties().entrySet()) {
			Map.Entry e = (Map.Entry)o;
			Element out = el(me, "output");
			out.setAttribute("name", String.valueOf(e.getKey()));
			out.setAttribute("path", String.valueOf(e.getValue()));
		}
		for (ModelBean.TabDef t : model.getTabDefs()) {
			Element te = el(me, "tab");
			te.setAttribute("name", t.name);
			set(te, "guidingText", t.guidingText);
			for (String c : t.classNames) {
				el(te, "class").setAttribute("name", c);
			}
		}
		Element pe = el(root, "picks");
		for (Object o : model.getChildren()) {
			OptionClassBean oc = (OptionClassBean)o;
			Element oe = object(me, "item", oc, f);
			oe.setAttribute("select", oc.getIsSingleSelect() ? "single" : "multiple");
			oe.setAttribute("min", String.valueOf(oc.getMinQuantity()));
			oe.setAttribute("max", String.valueOf(oc.getMaxQuantity()));
			oe.setAttribute("startDate", String.valueOf(oc.getStartDate()));
			oe.setAttribute("endDate", String.valueOf(oc.getEndDate()));
			set(oe, "icon", oc.getIconGraphic());
			set(oe, "control", oc.getControlName());
			boolean addressed = picks.containsKey(oc.getId() + "none") || picks.containsKey(String.valueOf(oc.getId()));
			boolean any = false;
			for (Object c : oc.getChildren()) {
				OptionItemBean item = (OptionItemBean)c;
				Element ie = object(oe, "item", item, f);
				ie.setAttribute("defaultQuantity", String.valueOf(item.getDefaultQuantity()));
				ie.setAttribute("pickOrder", String.valueOf(item.getPickOrder()));
				set(ie, "value", item.getUEVSelection());
				set(ie, "nestedConfiguration", item.getNestedConfiguration());
				set(ie, "nestedProperties", item.getNestedProperties());
				addressed |= picks.containsKey(String.valueOf(item.getId()));
				if (item.getQuantity() > 0) {
					any = true;
					pick(pe, "add", item.getFullName(), item.getQuantity(), item.getUEVSelection());
				}
			}
			if (addressed && !any) {
				pick(pe, "remove", oc.getFullName() + ".*", 0, null);
			}
		}
		if (f.section("messages")) {
			Element ms = el(root, "messages");
			for (Object o : state.getMessages()) {
				IMessage m = (IMessage)o;
				Element x = el(ms, "message");
				set(x, "name", m.getName());
				set(x, "type", m.getType());
				set(x, "text", m.getMessage());
			}
		}
		if (f.section("traceLog") && state.getLog() != null) {
			Element tl = el(root, "traceLog");
			for (Object o : state.getLog()) {
				Element x = el(tl, "log");
				x.setAttribute("message", ((ConfigLog)o).getMessage());
				x.setAttribute("time", String.valueOf(((ConfigLog)o).getTime()));
			}
		}
		if (f.section("propertyPool")) {
			Element pp = el(root, "propertyPool");
			for (Object o : state.getProperties()) {
				IPresStateEntry e = (IPresStateEntry)o;
				Element x = property(pp, e.getProperty());
				x.setAttribute("path", e.getPath());
			}
		}
		if (f.section("summary")) {
			Element su = el(root, "summary");
			BuildTabControls tabs = new BuildTabControls(model);
			tabs.doWalk();
			for (Tab t : tabs.getTabs()) {
				Element se = el(su, "section");
				se.setAttribute("name", t.getName());
				for (Object o : t.getControls()) {
					for (Object c : ((IOptionClassBean)o).getChildren()) {
						OptionItemBean item = (OptionItemBean)c;
						if (item.getQuantity() > 0 && item.getIsViewable()) {
							Element li = el(se, "LineItem");
							li.setAttribute("Name", item.getFullName());
							li.setAttribute("FullName", item.getFullName());
							set(li, "Description", item.getExpandedDescription(state));
							set(li, "SKU", item.getSku());
							set(li, "UOM", item.getUOM());
							set(li, "Value", item.getUEVSelection());
							li.setAttribute("Quantity", String.valueOf(item.getQuantity()));
							li.setAttribute("Price", String.valueOf(item.getPrice()));
							li.setAttribute("ItemID", String.valueOf(item.getId()));
							set(li, "ItemKey", item.getItemKey());
						}
					}
				}
			}
		}
		return root;
	}

	private static void pick(Element parent, String type, String path, int qty, String value) {
		Element p = el(parent, "pick");
		p.setAttribute("type", type);
		p.setAttribute("path", path);
		p.setAttribute("quantity", String.valueOf(qty));
		set(p, "value", value);
	}

	private static Element object(Element parent, String tag, AbstractItemBean b, Filter f) {
		Element e = el(parent, tag);
		e.setAttribute("id", String.valueOf(b.getId()));
		e.setAttribute("type", String.valueOf(b.getType()));
		e.setAttribute("name", b.getName());
		e.setAttribute("fullName", b.getFullName());
		set(e, "description", b.getDescription());
		set(e, "sku", b.getSku());
		e.setAttribute("price", String.valueOf(b.getPrice()));
		set(e, "uom", b.getUOM());
		e.setAttribute("leadTime", String.valueOf(b.getLeadTime()));
		set(e, "itemKey", b.getItemKey());
		e.setAttribute("quantity", String.valueOf(b.getQuantity()));
		ModelBean model = (b instanceof ModelBean) ? (ModelBean)b : null;
		for (IProperty p : b.getProperties().getAll()) {
			if (f.property(p.getName())) {
				Element pe = property(e, p);
				if (model != null && "local".equals(model.getPropertyScope(p.getName()))) {
					pe.setAttribute("scope", "local");
				}
			}
		}
		return e;
	}

	private static Element property(Element parent, IProperty p) {
		Element e = el(parent, "property");
		e.setAttribute("name", p.getName());
		e.setAttribute("type", String.valueOf(p.getType()));
		set(e, "value", (p.getValue() == null) ? null : p.getValue().toString());
		return e;
	}

	/** Include/Exclude children of the input. */
	private static class Filter {
		private final List<Element> m_inc;
		private final List<Element> m_exc;

		Filter(Element input) {
			m_inc = ModelRepository.children(input, "Include");
			m_exc = ModelRepository.children(input, "Exclude");
		}

		private static boolean matches(List<Element> specs, String cls, String name, boolean nameless) {
			for (Element s : specs) {
				if (cls.equals(s.getAttribute("Class"))) {
					String n = attr(s, "Name");
					if ((n == null || n.length() == 0) ? true : (!nameless && name != null && name.matches(n))) {
						return true;
					}
				}
			}
			return false;
		}

		boolean section(String cls) {
			return (m_inc.isEmpty() || matches(m_inc, cls, null, true)) && !matches(m_exc, cls, null, true);
		}

		boolean property(String name) {
			return (m_inc.isEmpty() || matches(m_inc, "property", name, false)) && !matches(m_exc, "property", name, false);
		}
	}

	private static ILineItemContainer parseBom(Element bom) throws ConfiguratorException {
		try {
			return new ConfiguredItem().parse(bom);
		} catch (ConfiguredItemException e) {
			throw new ConfiguratorException(e);
		}
	}

	private static Element bomElement(ILineItemContainer bom) throws ConfiguratorException {
		try {
			String xml = new ConfiguredItem().toXML(bom, "UTF-8");
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (ConfiguredItemException e) {
			throw new ConfiguratorException(e);
		} catch (Exception e) {
			throw new ConfiguratorException(e);
		}
	}

	private static Element first(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return (l.getLength() > 0) ? (Element)l.item(0) : null;
	}

	private static YTimestamp date(Element input) {
		String d = attr(input, "ConfigurationDate");
		return (d == null || d.trim().length() == 0) ? null : YTimestamp.newTimestamp(d.trim());
	}

	private static Document newDocument() throws ConfiguratorException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new ConfiguratorException(e);
		}
	}

	private static Element el(Element parent, String tag) {
		Element e = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(e);
		return e;
	}

	private static void set(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	private static String attr(Element e, String name) {
		return (e != null && e.hasAttribute(name)) ? e.getAttribute(name) : null;
	}
}
