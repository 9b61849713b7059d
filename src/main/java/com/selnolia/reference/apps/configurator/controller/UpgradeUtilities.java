/*
 * Builds and unpacks upgrade BOMs that pair an existing configuration with a new one. diffItems
 * flattens both line-item trees into maps keyed by dotted name paths, reducing the old quantities
 * by prorated usage from the rules state. It then turns each visible change into an added, changed
 * or credit line item. buildUpgradeConfig puts those items, the hidden old root and the hidden new
 * root, in that order, under one UPGRADE root and serializes the result. processUpgradeItem later
 * reads the last two children by position, validates them through the configurator and keeps the
 * baseline XML in the session.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.main.ConfigState;
import com.yantra.yfc.date.YTimestamp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UpgradeUtilities {
	/**
	 * Keys each item by its dotted path of names; e.g. root "PC" with child "Memory" gives
	 * "PC.Memory". Siblings with the same name share a path, and the later one replaces the
	 * earlier. With reduce set, the item's own quantity is changed in place.
	 */
	public static void buildConfigMap(Map map, ConfigState state, IModelBean mBean, String path, ILineItem config, boolean reduce) throws
			SelnoliaException {
		IItemBean itemBean = null;
		int i, q;
		ArrayList children = config.getLineItems();

		if (path == null) {
			path = config.getName();
		} else {
			path += "." + config.getName();
		}

		if (reduce) {
			IStateEntry proRateMonthsEntry = state.getStateEntry(path, "prorateMonths"), utilizedQuantityEntry = state.getStateEntry(path,
					"usedQuantity");

			// Proration applies only when the state holds both entries for this path and
			// prorateMonths reads yes or true in any case. usedQuantity must hold a Double and
			// prorateMonths a String.
			if (utilizedQuantityEntry != null && proRateMonthsEntry != null) {
				Double utilizedQuantity = (Double) utilizedQuantityEntry.getProperty().getValue();
				String proRateMonthsString = (String) proRateMonthsEntry.getProperty().getValue();

				if (proRateMonthsString.equalsIgnoreCase("yes") || proRateMonthsString.equalsIgnoreCase("true")) {
					// Used quantity is truncated, then subtracted with a floor of zero: quantity 5
					// with 2.7 used gives 3, and with 7 used gives 0.
					int utilized = (int) utilizedQuantity.doubleValue();
					q = config.getQuantity();

					if (q > utilized) {
						q = q - utilized;
					} else {
						q = 0;
					}

					config.setQuantity(q);
				}
			}
		}

		map.put(path, config);

		for (i = 0; i < children.size(); i++) {
			buildConfigMap(map, state, mBean, path, (ILineItem) children.get(i), reduce);
		}
	}

	public static Map buildConfigMap(ConfigState state, IModelBean mBean, ILineItemContainer config, boolean reduce) throws SelnoliaException {
		Map ret = new TreeMap();

		// Starts with a null path, so the major item's name becomes the first path segment.
		buildConfigMap(ret, state, mBean, null, config.getMajorLineItem(), reduce);

		return (ret);
	}

	public static ArrayList diffItems(ConfigState state, IModelBean mBean, ILineItemContainer oldConfigContainer, ILineItemContainer newConfigContainer) throws
			SelnoliaException {
		ArrayList ret = new ArrayList();
		// Only the old side is reduced, so each delta compares the reduced old quantity with the
		// full new quantity.
		Map oldConfig = buildConfigMap(state, mBean, oldConfigContainer, true);
		Map newConfig = buildConfigMap(state, mBean, newConfigContainer, false);
		// The sorted union orders the result by path name and includes paths that exist in only
		// one configuration.
		TreeSet allKeys = new TreeSet(newConfig.keySet());
		allKeys.addAll(oldConfig.keySet());
		ArrayList keys = new ArrayList(allKeys);

		int i;

		for (i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			ILineItem oldItem = (ILineItem) oldConfig.get(key), newItem = (ILineItem) newConfig.get(key);

			// An item dropped from the new configuration gets an invisible new item copied from
			// the old one with quantity 0, so its removal shows up below as a negative delta.
			if (newItem == null && oldItem != null) {
				newItem = (ILineItem) OMWrapper.getObject(ILineItem.class);

				String desc = oldItem.getDescription(), itemId = oldItem.getItemId();
				Long itemKey = oldItem.getItemKey();
				String name = oldItem.getName();
				BigDecimal price = oldItem.getPrice();
				String sku = oldItem.getSku();
				String value = oldItem.getValue();

				newItem.setDescription(desc);
				newItem.setIsVisible(false);
				newItem.setItemId(itemId);
				newItem.setItemKey(itemKey);
				newItem.setName(name);
				newItem.setPrice(price);
				newItem.setQuantity(0);
				newItem.setSku(sku);
			}

			// Only paths visible in either configuration produce output, and the fields written
			// come from the new item or its quantity-0 copy.
			if ((newItem != null && newItem.getIsVisible()) || (oldItem != null && oldItem.getIsVisible())) {
				String desc = newItem.getDescription(), itemId = newItem.getItemId();
				Long itemKey = newItem.getItemKey();
				String name = newItem.getName();
				BigDecimal price = newItem.getPrice();
				String sku = newItem.getSku();
				String ov, nv = newItem.getValue();
				int deltaq = 0;

				if (oldItem == null) {
					deltaq = newItem.getQuantity();
					ov = null;
				} else {
					ov = oldItem.getValue();
					deltaq = newItem.getQuantity() - oldItem.getQuantity();
				}

				if (ov == null) {
					ov = "";
				}

				if (nv == null) {
					nv = "";
				}

				// An increase or a value change yields a visible line carrying the delta; e.g. old
				// quantity 1 and new 3 gives quantity 2. A value change with a decrease also lands
				// here, with a negative quantity.
				if (deltaq > 0 || !ov.equals(nv)) {
					ILineItem upgradeItem = (ILineItem) OMWrapper.getObject(ILineItem.class);

					upgradeItem.setDescription(desc);
					upgradeItem.setIsVisible(true);
					upgradeItem.setItemId(itemId);
					upgradeItem.setItemKey(itemKey);
					upgradeItem.setName(name);
					upgradeItem.setPrice(price);
					upgradeItem.setQuantity(deltaq);
					upgradeItem.setSku(sku);
					upgradeItem.setValue(nv);
					ret.add(upgradeItem);
				} else {
					// A pure decrease yields a CREDIT line only when the model item has a non-zero
					// return credit factor: old price 100, factor 0.5 and quantity 3 to 1 give
					// price 50 at quantity -2. The old item id must parse as an int, and a
					// ConfiguratorException from the lookup just leaves the credit out.
					if (deltaq < 0) {
						try {
							IItemBean item = mBean.getObject(Integer.parseInt(oldItem.getItemId()));
							ILineItem upgradeItem = (ILineItem) OMWrapper.getObject(ILineItem.class);
							Double returnFactor = null;

							if (item != null) {
								returnFactor = item.getNumericProperty("UI: RETURN CREDIT PERCENTAGE");
							}

							if (returnFactor != null && returnFactor.doubleValue() != 0) {
								double p = oldItem.getPrice().doubleValue();

								p *= returnFactor.doubleValue();
								price = new BigDecimal(p);
								upgradeItem.setDescription(desc);
								upgradeItem.setIsVisible(true);
								upgradeItem.setItemId(itemId);
								upgradeItem.setItemKey(itemKey);
								upgradeItem.setName(name);
								upgradeItem.setPrice(price);
								upgradeItem.setQuantity(deltaq);
								upgradeItem.setSku("CREDIT");
								upgradeItem.setValue(nv);
								ret.add(upgradeItem);
							}
						} catch (ConfiguratorException ce) {
						}
					}
				}
			}
		}

		return (ret);
	}

	/**
	 * The layout is fixed: difference items first, then the old root, then the new root, all under
	 * one UPGRADE root with key -1, price 0 and quantity 1. processUpgradeItem relies on the two
	 * roots being the last two children. The header fields are taken from the old configuration.
	 */
	public static String buildUpgradeConfig(ArrayList items, ILineItemContainer oldConfig, ILineItemContainer newConfig) throws ConfiguratorException {
		ILineItemContainer ret = (ILineItemContainer) OMWrapper.getObject(ILineItemContainer.class);
		ILineItem upgradeItem = (ILineItem) OMWrapper.getObject(ILineItem.class);
		IConfiguredItem parser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		ArrayList allOldItems = oldConfig.getAllLineItems();
		ILineItem oldRootItem = oldConfig.getMajorLineItem();
		ArrayList allNewItems = newConfig.getAllLineItems();
		ILineItem newRootItem = newConfig.getMajorLineItem();
		int i;
		String retStr = null;

		ret.setModelName(oldConfig.getModelName());
		ret.setVersionNumber(oldConfig.getVersionNumber());
		ret.setHasErrors(oldConfig.getHasErrors());

		upgradeItem.setDescription(oldRootItem.getDescription());
		upgradeItem.setIsVisible(true);
		upgradeItem.setItemId("UPGRADE");
		upgradeItem.setItemKey(new Long(-1));
		upgradeItem.setName(oldRootItem.getName());
		upgradeItem.setPrice(new BigDecimal(0.0));
		upgradeItem.setQuantity(1);
		upgradeItem.setSku("UPGRADE");

		for (i = 0; i < items.size(); i++) {
			ILineItem li = (ILineItem) items.get(i);

			upgradeItem.addLineItem(li);
		}

		// Hiding every old and new item changes the caller's containers in place, and it lets both
		// trees travel hidden inside the combined BOM.
		for (i = 0; i < allOldItems.size(); i++) {
			ILineItem li = (ILineItem) allOldItems.get(i);

			li.setIsVisible(false);
		}

		upgradeItem.addLineItem(oldRootItem);

		for (i = 0; i < allNewItems.size(); i++) {
			ILineItem li = (ILineItem) allNewItems.get(i);

			li.setIsVisible(false);
		}

		upgradeItem.addLineItem(newRootItem);

		ret.addLineItem(upgradeItem);

		try {
			retStr = parser.toXML(ret, "UTF-8");
		} catch (ConfiguredItemException ex) {
			throw new ConfiguratorException(ex);
		}

		return (retStr);
	}

	/**
	 * Returns null unless the root's SKU is UPGRADE; otherwise it validates the last child, the
	 * new configuration, and returns its full XML. With upgrade false, it first validates the
	 * second-to-last child, stores that XML in the session as upgradeData and sets the request's
	 * upgrade attribute. With upgrade true on entry, the new configuration's XML is stored
	 * instead.
	 */
	public static String processUpgradeItem(HttpServletRequest request, ILineItemContainer container, boolean upgrade, IConfigurator configurator,
			String catalogOrgCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlments) throws ConfiguratorException {
		HttpSession session = request.getSession();
		IConfiguredItem parser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		ILineItem rootItem = container.getMajorLineItem();
		String xml = null;

		try {
			if (rootItem != null && rootItem.getSku() != null && rootItem.getSku().equals("UPGRADE")) {
				ArrayList children = rootItem.getLineItems();
				int lastIndex = children.size() - 1;
				ILineItem newRoot = null;
				ILineItemContainer ret = (ILineItemContainer) OMWrapper.getObject(ILineItemContainer.class);
				ILineItemContainer fullModel = null;
				// Captured before upgrade changes below, so on a first pass the session keeps the
				// old baseline rather than the new XML.
				boolean keepNewAsBaseline = upgrade;

				if (!upgrade) {
					ILineItemContainer baseConfig = (ILineItemContainer) OMWrapper.getObject(ILineItemContainer.class);

					// At least two children are needed here; with only one, index -1 throws.
					newRoot = (ILineItem) children.get(lastIndex - 1);
					request.setAttribute("upgrade", "true");
					upgrade = true;
					baseConfig.setModelName(container.getModelName());
					baseConfig.setVersionNumber(container.getVersionNumber());
					baseConfig.setHasErrors(container.getHasErrors());
					baseConfig.addLineItem(newRoot);
					xml = parser.toXML(baseConfig, "UTF-8");
					fullModel = configurator.validate(xml, null, null, catalogOrgCode, configurationDate, ignoreCustomerEntitlments);
					xml = parser.toXML(fullModel, "UTF-8");
					session.setAttribute(ConfiguratorController.class.getName() + ".upgradeData", xml);
				}

				newRoot = (ILineItem) children.get(lastIndex);
				ret.setModelName(container.getModelName());
				ret.setVersionNumber(container.getVersionNumber());
				ret.setHasErrors(container.getHasErrors());
				ret.addLineItem(newRoot);
				xml = parser.toXML(ret, "UTF-8");
				fullModel = configurator.validate(xml, null, null, catalogOrgCode, configurationDate, ignoreCustomerEntitlments);
				xml = parser.toXML(fullModel, "UTF-8");

				if (keepNewAsBaseline) {
					session.setAttribute(ConfiguratorController.class.getName() + ".upgradeData", xml);
				}
			}
		} catch (ConfiguredItemException ex) {
			throw new ConfiguratorException(ex);
		}

		return (xml);
	}
}
