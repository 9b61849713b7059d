// Stand-in for the configurator engine's BOM builder (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IBuildBomMessage;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.yantra.yfc.date.YTimestamp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the BOM of a configured model: the model is the major line item; under it one line item per
 * option class with picked items, and under that the picked items. An item with a sub-model carries the
 * sub-model's BOM (its nested configuration, else the sub-model's default configuration) under it, with
 * quantities multiplied by the item's quantity. The state's messages become the container's messages.
 */
public class BuildBomMessage implements IBuildBomMessage {
	private final IModelBean m_model;
	private final String m_modelName;
	private final IState m_state;
	private final YTimestamp m_date;
	private ILineItemContainer m_container;

	public BuildBomMessage(IModelBean model, String modelName, IState state, YTimestamp configurationDate) {
		m_model = model;
		m_modelName = modelName;
		m_state = state;
		m_date = configurationDate;
	}

	public void doWalk() throws ConfiguratorException {
		ILineItemContainer c = (ILineItemContainer)OMWrapper.getObject(ILineItemContainer.class);
		String name = (m_model.getModelPath() != null) ? m_model.getModelPath() : m_modelName;
		c.setModelName(name);
		c.setVersionNumber("1.0");
		ILineItem major = line((IItemBean)m_model, 1);
		c.addLineItem(major);
		ArrayList ocs = m_model.getChildren();
		for (int i = 0; i < ocs.size(); i++) {
			IOptionClassBean oc = (IOptionClassBean)ocs.get(i);
			ILineItem ocLine = null;
			ArrayList items = oc.getChildren();
			for (int j = 0; j < items.size(); j++) {
				IItemBean item = (IItemBean)items.get(j);
				if (item.getQuantity() <= 0) {
					continue;
				}
				if (ocLine == null) {
					ocLine = line(oc, 1);
					major.addLineItem(ocLine);
				}
				ILineItem il = line(item, item.getQuantity());
				ocLine.addLineItem(il);
				if (item instanceof OptionItemBean) {
					il.setValue(((OptionItemBean)item).getUEVSelection());
					addSubModel((OptionItemBean)item, il);
				}
			}
		}
		boolean errors = false;
		ArrayList msgs = (m_state == null) ? null : m_state.getMessages();
		for (int i = 0; (msgs != null) && (i < msgs.size()); i++) {
			IMessage m = (IMessage)msgs.get(i);
			c.addMessage(m);
			errors |= "error".equalsIgnoreCase(m.getType());
		}
		c.setHasErrors(errors);
		m_container = c;
	}

	private ILineItem line(IItemBean b, int qty) throws ConfiguratorException {
		ILineItem li = (ILineItem)OMWrapper.getObject(ILineItem.class);
		li.setName(b.getName());
		li.setFullName(b.getFullName());
		li.setDescription((m_state == null) ? b.getDescription() : b.getExpandedDescription(m_state));
		li.setSku(b.getSku());
		li.setUOM(b.getUOM());
		li.setQuantity(qty);
		li.setPrice(BigDecimal.valueOf(b.getPrice()));
		li.setLeadTime(b.getLeadTime());
		li.setItemId(String.valueOf(b.getId()));
		String key = (b instanceof AbstractItemBean) ? ((AbstractItemBean)b).getItemKey() : null;
		if (key != null && key.trim().matches("\\d+")) {
			li.setItemKey(Long.valueOf(key.trim()));
		}
		li.setIsVisible(b.getIsViewable() && !b.getIgnoreInQuote());
		li.setIsRulePicked((b instanceof AbstractItemBean) && ((AbstractItemBean)b).getIsRulePicked());
		li.setCommerceItemKey("");
		return li;
	}

	private void addSubModel(OptionItemBean item, ILineItem il) throws ConfiguratorException {
		ILineItemContainer subBom = subBom(item, m_model.getCatalogOrgCode(), m_date);
		for (int i = 0; (subBom != null) && (i < subBom.getLineItems().size()); i++) {
			ILineItem top = subBom.getLineItems().get(i);
			multiply(top, item.getQuantity());
			il.addLineItem(top);
		}
	}

	/** The BOM of one unit of the item's sub-model: its nested configuration, else the sub-model's default configuration; null without a sub-model. */
	public static ILineItemContainer subBom(OptionItemBean item, String catalogOrgCode, YTimestamp date) throws ConfiguratorException {
		String sub = item.getSubModelName();
		if (sub == null) {
			return null;
		}
		if (item.getNestedConfiguration() != null && item.getNestedConfiguration().trim().length() > 0) {
			try {
				return ((IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class)).parse(item.getNestedConfiguration());
			} catch (ConfiguredItemException e) {
				throw new ConfiguratorException(e);
			}
		}
		Configurator cfg = new Configurator();
		IModelBean sm = cfg.getModel(catalogOrgCode, sub);
		return Configurator.bom(sm, cfg.configure(sm, new HashMap(), false, date), date);
	}

	private static void multiply(ILineItem li, int factor) {
		li.setQuantity(li.getQuantity() * factor);
		for (ILineItem c : li.getLineItems()) {
			multiply(c, factor);
		}
	}

	public ILineItemContainer getLineItems() { return m_container; }
}
