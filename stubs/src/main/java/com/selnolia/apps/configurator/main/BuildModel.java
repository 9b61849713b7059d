// Stand-in for the configurator engine's model answer reader (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.appservices.configuredItem.Message;
import com.selnolia.appservices.rulesEngine.ListType;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;

import org.w3c.dom.Element;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a model answer of the configuration service (the ConfigurationModel document EngineMashups
 * writes) back into a model bean with its quantities, plus the state (property pool, messages, log),
 * the picks, and the summary sections.
 */
public class BuildModel {
	private final String m_catalogOrgCode;
	private ConfigState m_state;
	private ArrayList<Pick> m_picks;
	private ArrayList<ConfigLog> m_log;
	private ArrayList<IMessage> m_messages;
	private final Map<String, ArrayList<ILineItem>> m_summary = new LinkedHashMap<String, ArrayList<ILineItem>>();

	public BuildModel(String catalogOrgCode) { m_catalogOrgCode = catalogOrgCode; }

	public IModelBean parseResponse(YFCDocument doc, YTimestamp configurationDate) throws ConfiguratorException {
		Element root = (doc == null || doc.getDocument() == null) ? null : doc.getDocument().getDocumentElement();
		Element me = first(root, "model");
		if (me == null) {
			throw new ConfiguratorException("The answer holds no model");
		}
		ModelBean model = new ModelBean();
		read(model, me);
		model.setModelPath(ModelRepository.attr(me, "path"));
		String org = ModelRepository.attr(me, "catalogOrganizationCode");
		model.setCatalogOrgCode((m_catalogOrgCode != null) ? m_catalogOrgCode : org);
		for (Element c : ModelRepository.children(me, null)) {
			String tag = c.getTagName();
			if ("tab".equals(tag)) {
				ModelBean.TabDef t = new ModelBean.TabDef(c.getAttribute("name"), ModelRepository.attr(c, "guidingText"));
				for (Element cl : ModelRepository.children(c, "class")) {
					t.classNames.add(cl.getAttribute("name"));
				}
				model.getTabDefs().add(t);
			} else if ("input".equals(tag) || "output".equals(tag)) {
				("input".equals(tag) ? model.getInputProperties() : model.getOutputProperties()).put(c.getAttribute("name"), c.getAttribute("path"));
			} else if ("item".equals(tag)) {
				OptionClassBean oc = new OptionClassBean();
				model.addOptionClass(oc, (int)ModelRepository.num(c, "id", -1));
				read(oc, c);
				oc.setIsSingleSelect(!"multiple".equals(c.getAttribute("select")));
				oc.setMinQuantity((int)ModelRepository.num(c, "min", 0));
				oc.setMaxQuantity((int)ModelRepository.num(c, "max", 0));
				oc.setStartDate((long)ModelRepository.num(c, "startDate", 0));
				oc.setEndDate((long)ModelRepository.num(c, "endDate", 0));
				oc.setIconGraphic(ModelRepository.attr(c, "icon"));
				oc.setControlName(ModelRepository.attr(c, "control"));
				for (Element ie : ModelRepository.children(c, "item")) {
					OptionItemBean item = new OptionItemBean();
					model.addObject(oc, item, (int)ModelRepository.num(ie, "id", -1));
					read(item, ie);
					item.setQuantity((int)ModelRepository.num(ie, "quantity", 0));
					item.setDefaultQuantity((int)ModelRepository.num(ie, "defaultQuantity", 0));
					item.setPickOrder((int)ModelRepository.num(ie, "pickOrder", 0));
					item.setUEVSelection(ModelRepository.attr(ie, "value"));
					item.setNestedConfiguration(ModelRepository.attr(ie, "nestedConfiguration"));
					item.setNestedProperties(ModelRepository.attr(ie, "nestedProperties"));
				}
			}
		}

		m_state = new ConfigState(model);
		Element pool = first(root, "propertyPool");
		for (Element p : ModelRepository.children(pool, "property")) {
			m_state.add(p.getAttribute("path"), property(p), 1);
		}
		m_messages = new ArrayList<IMessage>();
		for (Element m : ModelRepository.children(first(root, "messages"), "message")) {
			IMessage msg = new Message(ModelRepository.attr(m, "name"), ModelRepository.attr(m, "type"), ModelRepository.attr(m, "text"));
			m_messages.add(msg);
			m_state.getMessages().add(msg);
			Object oc = model.getObject(msg.getName());
			if (oc instanceof IOptionClassBean) {
				((IOptionClassBean)oc).getMessages().add(msg);
			}
		}
		Element trace = first(root, "traceLog");
		m_log = null;
		if (trace != null) {
			m_log = new ArrayList<ConfigLog>();
			for (Element l : ModelRepository.children(trace, "log")) {
				m_log.add(new ConfigLog(l.getAttribute("message"), (long)ModelRepository.num(l, "time", 0)));
			}
			m_state.setLog(m_log);
		}
		m_picks = new ArrayList<Pick>();
		for (Element p : ModelRepository.children(first(root, "picks"), "pick")) {
			m_picks.add("remove".equals(p.getAttribute("type")) ? Pick.remove(p.getAttribute("path"))
					: Pick.add(p.getAttribute("path"), (int)ModelRepository.num(p, "quantity", 1), ModelRepository.attr(p, "value")));
		}
		m_summary.clear();
		for (Element s : ModelRepository.children(first(root, "summary"), "section")) {
			ArrayList<ILineItem> items = new ArrayList<ILineItem>();
			for (Element l : ModelRepository.children(s, "LineItem")) {
				ILineItem li = (ILineItem)OMWrapper.getObject(ILineItem.class);
				li.setName(l.getAttribute("Name"));
				li.setFullName(ModelRepository.attr(l, "FullName"));
				li.setDescription(ModelRepository.attr(l, "Description"));
				li.setSku(ModelRepository.attr(l, "SKU"));
				li.setUOM(ModelRepository.attr(l, "UOM"));
				li.setValue(ModelRepository.attr(l, "Value"));
				li.setQuantity((int)ModelRepository.num(l, "Quantity", 0));
				li.setPrice(BigDecimal.valueOf(ModelRepository.num(l, "Price", 0)));
				li.setItemId(ModelRepository.attr(l, "ItemID"));
				String key = ModelRepository.attr(l, "ItemKey");
				if (key != null && key.matches("\\d+")) {
					li.setItemKey(Long.valueOf(key));
				}
				li.setIsVisible(true);
				items.add(li);
			}
			m_summary.put(s.getAttribute("name"), items);
		}
		return model;
	}

	/** Sets what every object has, from the attributes and property children of its element. */
	private static void read(AbstractItemBean b, Element e) {
		b.setName(e.getAttribute("name"));
		b.setDescription(ModelRepository.attr(e, "description"));
		b.setSku(ModelRepository.attr(e, "sku"));
		b.setPrice(ModelRepository.num(e, "price", 0));
		if (ModelRepository.attr(e, "uom") != null) {
			b.setUOM(ModelRepository.attr(e, "uom"));
		}
		b.setLeadTime(ModelRepository.num(e, "leadTime", 0));
		b.setItemKey(ModelRepository.attr(e, "itemKey"));
		for (Element p : ModelRepository.children(e, "property")) {
			b.set(property(p));
			if ((b instanceof ModelBean) && "local".equals(p.getAttribute("scope"))) {
				((ModelBean)b).markLocal(p.getAttribute("name"));
			}
		}
	}

	/** A property from name, type code and value text. */
	private static IProperty property(Element p) {
		String name = p.getAttribute("name");
		String v = ModelRepository.attr(p, "value");
		int type = (int)ModelRepository.num(p, "type", IProperty.STRING);
		Object value = v;
		try {
			if (v != null && type == IProperty.NUMERIC) {
				value = Double.valueOf(v);
			} else if (v != null && type == IProperty.INTEGER) {
				value = Integer.valueOf(v);
			} else if (v != null && type == IProperty.DATE) {
				value = Long.valueOf(v);
			} else if (type == IProperty.LIST) {
				value = new ListType(name, v);
			}
		} catch (NumberFormatException e) {
			type = IProperty.STRING;
		}
		return new ConfigProperty(name, value, type);
	}

	private static Element first(Element root, String tag) {
		for (Element c : ModelRepository.children(root, tag)) {
			return c;
		}
		return null;
	}

	public IState getState() { return m_state; }
	public ArrayList<Pick> getPicks() { return m_picks; }
	public ArrayList<ConfigLog> getLog() { return m_log; }
	public ArrayList<IMessage> getMessages() { return m_messages; }
	public ArrayList<String> getSummarySectionNames() { return new ArrayList<String>(m_summary.keySet()); }
	public ArrayList<ILineItem> getSummarySection(String name) { return m_summary.get(name); }
}
