// Stand-in for the configurator engine (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.obbenor.oms.OrderManagementServer;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingAdapter;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.ConfigXAPIPricingAdapter;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.bean.PropertyList;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.appservices.configuredItem.Message;
import com.selnolia.appservices.rulesEngine.ListType;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A plain configurator engine (no rules language). Models come from the model repository
 * (ModelRepository); picks set item quantities; firing the rules keeps one item per single-select
 * option class (the latest pick), checks minimum and maximum quantities and effectivity dates, raises
 * the items' warnings and suggestions, and fills the property pool. Prices come from the model file, or from
 * the price list through the request's pricing adapter (retrievePrices, applyEntitlementAndPrice).
 */
public class Configurator implements IConfigurator {
	private String m_firingPhase = "ordering";
	private double m_totalPrice;
	private double m_leadTime;

	public Configurator() {
	}

	public IModelBean getModel(String catalogOrgCode, String modelName) throws ConfiguratorException {
		return ModelRepository.load(catalogOrgCode, modelName);
	}

	/** One handler: PickRequestHandler, which maps the page's request parameters to picks. */
	public Vector getControlHandlers(String catalogOrgCode) {
		Vector ret = new Vector();
		ret.add(new PickRequestHandler());
		return ret;
	}

	public void setFiringPhase(String firingPhase) { m_firingPhase = firingPhase; }

	/**
	 * Checks the entitlement and price of each option item with a SKU (quantity 1) through the request's pricing
	 * adapter (context attribute "IPricingAdapter"); null when there is none (the model file's prices stay).
	 */
	public IPricingCache retrievePrices(IModelBean model, String currency, String customerId, String enterpriseCode,
			String organizationCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements) throws ConfiguratorException {
		IPricingAdapter adapter = (IPricingAdapter)((ConfiguratorContext)ContextHolder.get()).getAttribute("IPricingAdapter");
		if (adapter == null) {
			return null;
		}
		for (Object o : model.getIdObjectMap().values()) {
			if (o instanceof OptionItemBean && ((OptionItemBean)o).getSku() != null) {
				adapter.addLineItem(((OptionItemBean)o).getFullName(), ((OptionItemBean)o).getSku(), 1, ((OptionItemBean)o).getUOM());
			}
		}
		return new PricingCache(adapter.checkPrices(configurationDate, ignoreCustomerEntitlements));
	}

	/**
	 * Gives each priced item the list's unit price (when the list priced its line); an item not entitled is hidden
	 * ("UI: VIEWABLE" no) and marked "_notEntitled", so applyPicks does not let it stay picked.
	 */
	public void applyEntitlementAndPrice(IModelBean model, IPricingCache prices, String currency, String customerId,
			String enterpriseCode, String organizationCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements)
			throws ConfiguratorException {
		for (int i = 0; (prices != null) && (i < ((PricingCache)prices).getItems().size()); i++) {
			IPriceItem p = ((PricingCache)prices).getItems().get(i);
			IItemBean item = model.getObject(p.getPath());
			if (item instanceof OptionItemBean && p.getLine_Price() != null) {
				((OptionItemBean)item).setPrice(p.getUnit_Price().doubleValue());
			}
			if (item instanceof OptionItemBean && !p.getIsEntitled()) {
				item.set("UI: VIEWABLE", "no");
				item.set("_notEntitled", "yes");
			}
		}
	}

	/**
	 * Marks the option items (with a SKU) that the customer may not order on the date as applyEntitlementAndPrice does:
	 * the order-management server's list of items for ordering (sicGetItemListForOrdering) and the pricing adapter's
	 * reading of its effective dates decide. Nothing is marked when ignoreCustomerEntitlements is set.
	 */
	public static void entitle(IModelBean model, String customerId, YTimestamp date, boolean ignoreCustomerEntitlements) {
		if (ignoreCustomerEntitlements) {
			return;
		}
		YFCElement in = YFCDocument.createDocument("Item").getDocumentElement();
		in.createChild("CustomerInformation").setAttribute("CustomerID", customerId);
		YFCElement or = in.createChild("ComplexQuery").createChild("Or");
		for (Object o : model.getIdObjectMap().values()) {
			if (o instanceof OptionItemBean && ((OptionItemBean)o).getSku() != null) {
				YFCElement exp = or.createChild("Exp");
				exp.setAttribute("Name", "ItemID");
				exp.setAttribute("Value", ((OptionItemBean)o).getSku());
			}
		}
		final YFCElement list = YFCDocument.getDocumentFor(OrderManagementServer.invoke(ConfigXAPIPricingAdapter.GET_ITEM_LIST_MASHUP_ID,
				in.getOwnerDocument().getDocument().getDocumentElement(), null).getOwnerDocument()).getDocumentElement();
		final YTimestamp day = (date == null) ? YTimestamp.newTimestamp() : date;
		final HashMap<String, Boolean> entitled = new HashMap<String, Boolean>();
		new ConfigXAPIPricingAdapter(null) {
			{
				_configurationDate = day;
				extractOutputForEntitlementBasedOnDates(list, entitled);
			}
		};
		for (Object o : model.getIdObjectMap().values()) {
			OptionItemBean item = (o instanceof OptionItemBean) ? (OptionItemBean)o : null;
			if (item != null && item.getSku() != null && !Boolean.TRUE.equals(entitled.get(item.getSku() + ":" + item.getUOM()))) {
				item.set("UI: VIEWABLE", "no");
				item.set("_notEntitled", "yes");
			}
		}
	}

	/**
	 * Sets the item quantities from the picks, in the map's order: key item id or full name -> quantity
	 * (-2: the item's default quantity, at least 1), "uev&lt;id&gt;" -> value, "&lt;id&gt;none" -> the option class
	 * has none picked. Option classes no pick addresses get their items' default quantities, unless the
	 * picks come from a BOM (usingXmlPicks). Model property "_pickItems" lists the picked items.
	 */
	public IState applyPicks(IModelBean model, Map picks, boolean usingXmlPicks, Integer callerId, YTimestamp configurationDate,
			boolean ignoreCustomerEntitlements) throws ConfiguratorException {
		ConfigState state = new ConfigState(model);
		for (Object o : model.getIdObjectMap().values()) {
			if (o instanceof OptionItemBean) {
				OptionItemBean item = (OptionItemBean)o;
				item.setQuantity(0);
				item.setPickOrder(0);
				item.setUEVSelection(null);
			}
		}
		Set<Integer> touched = new HashSet<Integer>();
		int order = 0;
		for (Iterator it = (picks == null) ? null : picks.entrySet().iterator(); (it != null) && it.hasNext();) {
			Map.Entry e = (Map.Entry)it.next();
			String key = String.valueOf(e.getKey());
			Object v = e.getValue();
			if (key.matches("uev\\d+")) {
				IItemBean b = model.getObject(Integer.parseInt(key.substring(3)));
				if (b instanceof OptionItemBean) {
					((OptionItemBean)b).setUEVSelection((v == null) ? null : v.toString());
				}
				continue;
			}
			if (key.matches("\\d+none")) {
				touched.add(Integer.valueOf(key.substring(0, key.length() - 4)));
				continue;
			}
			IItemBean b = key.matches("\\d+") ? model.getObject(Integer.parseInt(key)) : model.getObject(key);
			if (b instanceof OptionItemBean) {
				OptionItemBean item = (OptionItemBean)b;
				int q = (v instanceof Number) ? ((Number)v).intValue() : (int)Double.parseDouble(String.valueOf(v).trim());
				if (q == -2) {
					q = Math.max(1, item.getDefaultQuantity());
				}
				item.setQuantity(Math.max(0, q));
				item.setPickOrder(++order);
				touched.add(Integer.valueOf(item.getParent().getId()));
				state.log("Pick " + item.getFullName() + " quantity " + item.getQuantity());
			} else if (b instanceof IOptionClassBean) {
				touched.add(Integer.valueOf(b.getId()));
			} else if (b == null) {
				state.log("Pick " + key + " is not part of model " + model.getFullName() + "; ignored");
			}
		}
		List<String> picked = new ArrayList<String>();
		ArrayList ocs = model.getChildren();
		for (int i = 0; i < ocs.size(); i++) {
			OptionClassBean oc = (OptionClassBean)ocs.get(i);
			boolean defaults = !usingXmlPicks && !touched.contains(Integer.valueOf(oc.getId()));
			for (Object c : oc.getChildren()) {
				OptionItemBean item = (OptionItemBean)c;
				if (defaults && item.getDefaultQuantity() > 0) {
					item.setQuantity(item.getDefaultQuantity());
					state.log("Default pick " + item.getFullName() + " quantity " + item.getQuantity());
				}
				if (item.getQuantity() > 0 && item.exists("_notEntitled")) {
					item.setQuantity(0);
					state.log("Pick " + item.getFullName() + " is not entitled; removed");
				}
				if (item.getQuantity() > 0) {
					picked.add(item.getFullName());
				}
			}
		}
		ConfigProperty pickItems = new ConfigProperty("_pickItems", new ListType("_pickItems", join(picked)), IProperty.LIST);
		pickItems.setTransient();
		model.set(pickItems);
		pool(state, (AbstractItemBean)model);
		if (callerId != null) {
			state.add("_model", new ConfigProperty("callerId", callerId, IProperty.INTEGER), 1);
		}
		return state;
	}

	private static String join(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			sb.append((sb.length() > 0) ? "," : "").append(v);
		}
		return sb.toString();
	}

	public void fireRules(IModelBean model, IState state, String currency, String customerId, String enterpriseCode,
			String organizationCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements) throws ConfiguratorException {
		long now = (configurationDate == null) ? System.currentTimeMillis() : configurationDate.getTime();
		state.log("Firing rules of " + model.getFullName() + " in phase " + m_firingPhase);
		if (state instanceof ConfigState) {
			((ConfigState)state).setModel(model);
		}
		state.getMessages().clear();
		ArrayList ocs = model.getChildren();
		for (int i = 0; i < ocs.size(); i++) {
			OptionClassBean oc = (OptionClassBean)ocs.get(i);
			oc.getMessages().clear();
			ArrayList items = oc.getChildren();
			boolean effective = (oc.getStartDate() <= 0 || oc.getStartDate() <= now) && (oc.getEndDate() <= 0 || oc.getEndDate() >= now);
			if (!effective && oc.getPickedQuantity() > 0) {
				for (Object c : items) {
					((OptionItemBean)c).setQuantity(0);
				}
				message(state, oc, "warning", oc.getExpandedDescription(state) + " is not available on the configuration date; its picks were removed.");
			}
			if (oc.getIsSingleSelect()) {
				OptionItemBean keep = null;
				for (Object c : items) {
					OptionItemBean item = (OptionItemBean)c;
					if (item.getQuantity() > 0 && (keep == null || item.getPickOrder() >= keep.getPickOrder())) {
						keep = item;
					}
				}
				for (Object c : items) {
					OptionItemBean item = (OptionItemBean)c;
					if (item != keep && item.getQuantity() > 0) {
						item.setQuantity(0);
						state.log("Single select " + oc.getFullName() + ": " + item.getFullName() + " unpicked for " + keep.getFullName());
					}
				}
			}
			recommend(oc);
		}
		computePrice(model);
		pool(state, (AbstractItemBean)model);
		state.add(model.getFullName(), new ConfigProperty("totalPrice", Double.valueOf(m_totalPrice), IProperty.NUMERIC), 1);
		state.add(model.getFullName(), new ConfigProperty("leadTime", Double.valueOf(m_leadTime), IProperty.NUMERIC), 1);
		for (int i = 0; i < ocs.size(); i++) {
			OptionClassBean oc = (OptionClassBean)ocs.get(i);
			pool(state, oc);
			for (Object c : oc.getChildren()) {
				pool(state, (AbstractItemBean)c);
			}
		}
		for (int i = 0; i < ocs.size(); i++) {
			OptionClassBean oc = (OptionClassBean)ocs.get(i);
			ArrayList items = oc.getChildren();
			String desc = oc.getExpandedDescription(state);
			int qty = oc.getPickedQuantity();
			if (oc.getMaxQuantity() > 0 && qty > oc.getMaxQuantity()) {
				message(state, oc, "error", desc + ": at most " + oc.getMaxQuantity() + " may be picked, " + qty + " are.");
			}
			if (qty < oc.getMinQuantity()) {
				message(state, oc, "error", desc + ": at least " + oc.getMinQuantity() + " must be picked, " + qty + " are.");
			}
			for (Object c : items) {
				OptionItemBean item = (OptionItemBean)c;
				if (item.getQuantity() > 0 && item.getStringProperty("CONFIG: WARNING") != null) {
					message(state, oc, "warning", Expander.expand(item.getStringProperty("CONFIG: WARNING"), state, item));
				}
				if (item.getQuantity() > 0 && item.getStringProperty("CONFIG: SUGGESTION") != null) {
					message(state, oc, "suggestion", Expander.expand(item.getStringProperty("CONFIG: SUGGESTION"), state, item));
				}
			}
			if (qty == 0 && oc.getStringProperty("CONFIG: SUGGESTION") != null) {
				message(state, oc, "suggestion", Expander.expand(oc.getStringProperty("CONFIG: SUGGESTION"), state, oc));
			}
		}
	}

	/**
	 * Conflict recommendations, read by the resolve jobs: each item of a multiple-select option class whose
	 * pick (at its quantity, at least 1) puts the class over its maximum gets "_recommendationDomain" (full
	 * names of the class's items), "_recommendation[i]" (the largest sets of the item and the other picked
	 * items, by full name, whose quantities stay within the class's minimum and maximum) and
	 * "_recommendationCount"; the other items lose them.
	 */
	private static void recommend(OptionClassBean oc) {
		List<String> domain = new ArrayList<String>();
		List<OptionItemBean> picked = new ArrayList<OptionItemBean>();
		for (Object c : oc.getChildren()) {
			domain.add(((OptionItemBean)c).getFullName());
			if (((OptionItemBean)c).getQuantity() > 0) {
				picked.add((OptionItemBean)c);
			}
		}
		for (Object c : oc.getChildren()) {
			OptionItemBean item = (OptionItemBean)c;
			PropertyList props = (PropertyList)item.getProperties();
			for (int i = props.getInt("_recommendationCount") - 1; i >= 0; i--) {
				props.remove("_recommendation[" + i + "]");
			}
			props.remove("_recommendationCount");
			props.remove("_recommendationDomain");
			int own = Math.max(1, item.getQuantity());
			List<OptionItemBean> others = new ArrayList<OptionItemBean>(picked);
			others.remove(item);
			if (oc.getIsSingleSelect() || oc.getMaxQuantity() <= 0 || oc.getPickedQuantity() - item.getQuantity() + own <= oc.getMaxQuantity()) {
				continue;
			}
			List<Integer> fits = new ArrayList<Integer>();
			for (int mask = 0; mask < (1 << others.size()); mask++) {
				int qty = own;
				for (int j = 0; j < others.size(); j++) {
					qty += ((mask & (1 << j)) != 0) ? others.get(j).getQuantity() : 0;
				}
				if (qty >= oc.getMinQuantity() && qty <= oc.getMaxQuantity()) {
					fits.add(Integer.valueOf(mask));
				}
			}
			int n = 0;
			for (Integer mask : fits) {
				boolean largest = true;
				for (Integer other : fits) {
					largest &= (other.intValue() == mask.intValue()) || ((other.intValue() & mask.intValue()) != mask.intValue());
				}
				if (largest) {
					List<String> rec = new ArrayList<String>();
					rec.add(item.getFullName());
					for (int j = 0; j < others.size(); j++) {
						if ((mask.intValue() & (1 << j)) != 0) {
							rec.add(others.get(j).getFullName());
						}
					}
					props.put(new ConfigProperty("_recommendation[" + n++ + "]", new ListType("_recommendation", join(rec)), IProperty.LIST));
				}
			}
			if (n > 0) {
				props.put(new ConfigProperty("_recommendationDomain", new ListType("_recommendationDomain", join(domain)), IProperty.LIST));
				props.put(new ConfigProperty("_recommendationCount", Integer.valueOf(n), IProperty.INTEGER));
			}
		}
	}

	private static void message(IState state, IItemBean oc, String type, String text) {
		IMessage m = new Message(oc.getFullName(), type, text);
		((IOptionClassBean)oc).getMessages().add(m);
		state.getMessages().add(m);
		state.log(type + " on " + oc.getFullName() + ": " + text);
	}

	/** Puts the object's properties, its quantity and (for option items) its price and value in the property pool. */
	private static void pool(IState state, AbstractItemBean b) {
		String path = b.getFullName();
		for (IProperty p : b.getProperties().getAll()) {
			state.add(path, p, 1);
		}
		int qty = (b instanceof OptionClassBean) ? ((OptionClassBean)b).getPickedQuantity() : b.getQuantity();
		state.add(path, new ConfigProperty("quantity", Integer.valueOf(qty), IProperty.INTEGER), 1);
		if (b instanceof OptionItemBean) {
			state.add(path, new ConfigProperty("price", Double.valueOf(b.getPrice()), IProperty.NUMERIC), 1);
			String v = ((OptionItemBean)b).getUEVSelection();
			if (v != null) {
				state.add(path, new ConfigProperty("value", v, IProperty.STRING), 1);
			}
		}
	}

	public void computePrice(IModelBean model) throws ConfiguratorException {
		computePrice(model, null, null);
	}

	/** Sums price x quantity of the model and its picked items; items price-locked in the saved BOM keep its price. */
	public void computePrice(IModelBean model, String configurationId, ILineItemContainer savedBom) throws ConfiguratorException {
		Map<String, Double> locked = new HashMap<String, Double>();
		if (savedBom != null) {
			for (ILineItem li : savedBom.getAllLineItems()) {
				if (li.getIsPriceLocked() && li.getFullName() != null && li.getPrice() != null) {
					locked.put(li.getFullName(), Double.valueOf(li.getPrice().doubleValue()));
				}
			}
		}
		IItemBean m = (IItemBean)model;
		double total = price(m, locked);
		double lead = m.getLeadTime();
		for (Object o : model.getIdObjectMap().values()) {
			if (o instanceof OptionItemBean && ((OptionItemBean)o).getQuantity() > 0) {
				OptionItemBean item = (OptionItemBean)o;
				total += price(item, locked) * item.getQuantity();
				ILineItemContainer sub = BuildBomMessage.subBom(item, model.getCatalogOrgCode(), null);
				for (int i = 0; (sub != null) && (i < sub.getAllLineItems().size()); i++) {
					ILineItem li = sub.getAllLineItems().get(i);
					total += (li.getIsVisible() && li.getPrice() != null) ? li.getPrice().doubleValue() * li.getQuantity() * item.getQuantity() : 0;
				}
				lead = Math.max(lead, item.getLeadTime());
			}
		}
		m_totalPrice = total;
		m_leadTime = lead;
	}

	private static double price(IItemBean b, Map<String, Double> locked) {
		Double p = locked.get(b.getFullName());
		return (p != null) ? p.doubleValue() : b.getPrice();
	}

	public double getTotalPrice() { return m_totalPrice; }
	public double getLeadTime() { return m_leadTime; }

	/** Models are loaded fresh for each getModel and not kept by the engine, so there is nothing to free. */
	public void releaseModel(IModelBean model) {
	}

	/** The pool entries whose property name is a key of the map and whose path matches its value ("*" or empty: any). */
	public ArrayList getFilteredProperties(IState state, Map names) {
		ArrayList ret = new ArrayList();
		if (state == null || names == null) {
			return ret;
		}
		ArrayList props = state.getProperties();
		for (int i = 0; i < props.size(); i++) {
			IPresStateEntry e = (IPresStateEntry)props.get(i);
			String name = e.getProperty().getName();
			if (names.containsKey(name)) {
				Object p = names.get(name);
				String path = (p == null) ? "*" : p.toString().trim();
				if (path.length() == 0 || "*".equals(path) || path.equals(e.getPath())) {
					ret.add(e);
				}
			}
		}
		return ret;
	}

	public IState createNewState() { return new ConfigState(); }

	/** Applies picks, fires the rules and prices the model. */
	public IState configure(IModelBean model, Map picks, boolean usingXmlPicks, YTimestamp date) throws ConfiguratorException {
		IState state = applyPicks(model, picks, usingXmlPicks, null, date, false);
		((ConfigState)state).setLog(new ArrayList());
		fireRules(model, state, null, null, null, null, date, false);
		return state;
	}

	/** The BOM of a configured model. */
	public static ILineItemContainer bom(IModelBean model, IState state, YTimestamp date) throws ConfiguratorException {
		BuildBomMessage b = new BuildBomMessage(model, model.getModelPath(), state, date);
		b.doWalk();
		return b.getLineItems();
	}

	public ILineItemContainer validate(String xml, ArrayList log, ArrayList props, String catalogOrgCode,
			YTimestamp configurationDate, boolean ignoreCustomerEntitlements) throws ConfiguratorException {
		try {
			ILineItemContainer c = ((IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class)).parse(xml);
			return validate(null, c, log, props, catalogOrgCode, configurationDate, ignoreCustomerEntitlements);
		} catch (ConfiguredItemException e) {
			throw new ConfiguratorException(e);
		}
	}

	/** Validates the BOM (see below) after applying the customer's entitlement to its model (entitle). */
	public ILineItemContainer validate(IState state, ILineItemContainer container, ArrayList log, ArrayList props, String currency,
			String customerId, String enterpriseCode, String organizationCode, String catalogOrgCode, YTimestamp configurationDate,
			boolean ignoreCustomerEntitlements) throws ConfiguratorException {
		IModelBean model = getModel(catalogOrgCode, container.getModelName());
		entitle(model, customerId, configurationDate, ignoreCustomerEntitlements);
		return validate(model, state, container, log, props, configurationDate, ignoreCustomerEntitlements);
	}

	public ILineItemContainer validate(IState state, ILineItemContainer container, ArrayList log, ArrayList props,
			String catalogOrgCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements) throws ConfiguratorException {
		return validate(getModel(catalogOrgCode, container.getModelName()), state, container, log, props, configurationDate,
				ignoreCustomerEntitlements);
	}

	/**
	 * Re-runs a BOM through its model: the BOM's items become picks, the rules fire, and the answer is the
	 * rebuilt BOM with the messages (plus an error for each BOM item the model does not hold).
	 */
	private ILineItemContainer validate(IModelBean model, IState state, ILineItemContainer container, ArrayList log, ArrayList props,
			YTimestamp configurationDate, boolean ignoreCustomerEntitlements) throws ConfiguratorException {
		ArrayList<String> unknown = new ArrayList<String>();
		Map picks = picksFromBom(model, container, unknown);
		ConfigState st = (ConfigState)applyPicks(model, picks, true, null, configurationDate, ignoreCustomerEntitlements);
		st.setLog((log != null) ? log : new ArrayList());
		if (state != null) {
			st.add(state, "");
		}
		fireRules(model, st, null, null, null, null, configurationDate, ignoreCustomerEntitlements);
		for (String path : unknown) {
			st.getMessages().add(new Message(path, "error", path + " is not part of model " + container.getModelName()));
		}
		ILineItemContainer ret = bom(model, st, configurationDate);
		if (props != null) {
			props.addAll(st.getProperties());
		}
		if (state instanceof ConfigState) {
			((ConfigState)state).add(st, "");
		}
		return ret;
	}

	/**
	 * The picks of a BOM (item id -> quantity, "uev&lt;id&gt;" -> value), walking its line items by full name.
	 * The lines under an item with a sub-model become that item's nested configuration. Picked lines the
	 * model does not hold are added to unknown.
	 */
	public static Map picksFromBom(IModelBean model, ILineItemContainer bom, List<String> unknown) throws ConfiguratorException {
		Map picks = new LinkedHashMap();
		for (ILineItem li : bom.getLineItems()) {
			walk(model, li, null, picks, unknown);
		}
		return picks;
	}

	private static void walk(IModelBean model, ILineItem li, String parent, Map picks, List<String> unknown) throws ConfiguratorException {
		String path = (parent == null) ? li.getName() : parent + "." + li.getName();
		IItemBean b = model.getObject(path);
		if (b == null) {
			if (li.getQuantity() > 0 && !li.getIsRulePicked() && unknown != null) {
				unknown.add(path);
			}
			return;
		}
		if (b instanceof OptionItemBean) {
			OptionItemBean item = (OptionItemBean)b;
			picks.put(String.valueOf(item.getId()), Integer.valueOf(li.getQuantity()));
			if (li.getValue() != null && li.getValue().length() > 0) {
				picks.put("uev" + item.getId(), li.getValue());
			}
			if (item.getSubModelName() != null && li.getLineItems().size() > 0) {
				ILineItemContainer sub = (ILineItemContainer)OMWrapper.getObject(ILineItemContainer.class);
				sub.setModelName(item.getSubModelName());
				for (ILineItem c : li.getLineItems()) {
					ILineItem copy = (ILineItem)c.clone();
					divide(copy, Math.max(1, li.getQuantity()));
					sub.addLineItem(copy);
				}
				try {
					item.setNestedConfiguration(((IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class)).toXML(sub, "UTF-8"));
				} catch (ConfiguredItemException e) {
					throw new ConfiguratorException(e);
				}
			}
			return;
		}
		for (ILineItem c : li.getLineItems()) {
			walk(model, c, path, picks, unknown);
		}
	}

	private static void divide(ILineItem li, int divisor) {
		li.setQuantity(li.getQuantity() / divisor);
		for (ILineItem c : li.getLineItems()) {
			divide(c, divisor);
		}
	}

	/** The BOM of the model's default configuration. */
	public ILineItemContainer buildContainer(String modelName, String currency, String customerId, String enterpriseCode,
			String organizationCode, String catalogOrgCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements)
			throws ConfiguratorException {
		IModelBean model = getModel(catalogOrgCode, modelName);
		entitle(model, customerId, configurationDate, ignoreCustomerEntitlements);
		IState state = applyPicks(model, new HashMap(), false, null, configurationDate, ignoreCustomerEntitlements);
		fireRules(model, state, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlements);
		return bom(model, state, configurationDate);
	}

	/** Gives the items of "to" the prices of the same items (by full name, else SKU) in "from", and clears their rule-picked flags. */
	public void fillPricesClearFlags(ILineItemContainer from, ILineItemContainer to) {
		Map<String, BigDecimal> prices = new HashMap<String, BigDecimal>();
		for (ILineItem li : from.getAllLineItems()) {
			if (li.getPrice() != null) {
				if (li.getFullName() != null) {
					prices.put("F" + li.getFullName(), li.getPrice());
				}
				if (li.getSku() != null) {
					prices.put("S" + li.getSku(), li.getPrice());
				}
			}
		}
		for (ILineItem li : to.getAllLineItems()) {
			BigDecimal p = prices.get("F" + li.getFullName());
			if (p == null) {
				p = prices.get("S" + li.getSku());
			}
			if (p != null) {
				li.setPrice(p);
			}
			li.setIsRulePicked(false);
		}
	}
}
