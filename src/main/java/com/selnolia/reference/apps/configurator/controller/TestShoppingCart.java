/*
 * Turns a posted configuration BOM into request attributes for a cart page. execute parses the
 * ConfigXML parameter, or a built-in sample when none is posted, and persists it through the
 * config service helper. It then publishes the root item, the flat item list, the messages and a
 * parallel list of tree depths. It also tries to load a sorted name-to-path map of models by
 * walking nested Group nodes. Header and footer setters split a slash path into namespace and
 * action, and a few getters copy their value into the request when read.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.InvalidModelTypeException;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.apps.configService.ServiceNode;
import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.appservices.configuredItem.IBomDifference;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.selnolia.reference.appservices.configuredItem.BomComparator;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TestShoppingCart extends BaseConfigAction {
	private static final YFCLogCategory log = YFCLogCategory.instance(TestShoppingCart.class);

	/**
	 * The display header and footer setters derive the action and namespace fields below, so those
	 * are overwritten whenever a display path is set.
	 */
	private String m_displayHeader;
	private String m_displayFooter;
	private String m_headerAction;
	private String m_footerAction;
	private String m_headerNamespace;
	private String m_footerNamespace;
	private String m_returnURL;
	private String m_configCacheId;
	private String m_cancelURL;
	private String m_modelReadOnly;
	private String m_firingPhase;
	private String m_callerId;
	private String m_productID;
	private String m_curtime;
	private String m_upgrade;
	private String m_doneButton;

	/**
	 * Records depth for node and all its descendants, writing each one at the index that indexOf
	 * finds in lineItems. Every descendant must appear in lineItems, since an index of -1 would
	 * throw. For items that are equal, only the first position is written.
	 */
	protected void calculateDepth(int[] depths, int depth, ILineItem node, ArrayList lineItems) {
		ArrayList children = node.getLineItems();
		depths[lineItems.indexOf(node)] = depth;

		for (int i = 0; i < children.size(); i++) {
			calculateDepth(depths, (depth + 1), (ILineItem) children.get(i), lineItems);
		}
	}

	/**
	 * Returns depths aligned with lineItems, treating element 0 as the root; e.g. root R with
	 * child A and grandchild B listed as [R, A, B] gives [0, 1, 2]. Items not reachable from
	 * element 0 keep depth 0, and an empty list throws on get(0).
	 */
	protected ArrayList calculateDepth(ArrayList lineItems) {
		ArrayList ret = new ArrayList();
		int[] depths = new int[lineItems.size()];

		calculateDepth(depths, 0, (ILineItem) lineItems.get(0), lineItems);

		for (int i = 0; i < lineItems.size(); i++) {
			ret.add(new Integer(depths[i]));
		}

		return (ret);
	}

	public String execute() {
		String retPage = "success";
		String xmlParm = m_request.getParameter("ConfigXML");

		// When upgrade is "true", the posted XML is forwarded unparsed as a request attribute and
		// the displayBOM result is returned; nothing is parsed or persisted.
		if ("true".equals(m_request.getParameter("upgrade"))) {
			m_request.setAttribute("ConfigXML", xmlParm);
			retPage = "displayBOM";
		} else {
			try {
				// fall back to a sample BOM when no configuration XML was posted
				if (xmlParm == null || xmlParm.trim().length() == 0) {
					String dummyBom = "<ConfiguratorBOM " + "ModelName='Matrix/PCs/Desktops/MXDS_002D7500' "
							+ "errors='false'  " + "containerOnly='false' "
							+ "Version='1.0'>"
							+ "<LineItem SKU='MXDS-7500' Name='MXDS-7500' Description='Matrix 7500 Desktop' Quantity='1' CommerceItemKey='' Price='2135' leadTime='0.0' ItemID='0' ItemKey='16301' Visible='true' RulePicked='false' />"
							+ "</ConfiguratorBOM>";
					xmlParm = dummyBom;
				}

				xmlParm = xmlParm.trim();
				IConfiguredItem parser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
				IConfigServiceHelper csh = new ConfigXAPIServiceHelper();
				ILineItemContainer container = parser.parse(xmlParm);
				// The parsed container is persisted with the "cart" argument before any page
				// attribute is set.
				csh.persistConfiguration(getUIContext(), null, container, "cart");

				// Model loading is optional for this page, so any Throwable from it is ignored,
				// and arrModel then stays unset.
				try {
					this.getModelList();
				} catch (Throwable t) {
				}

				ArrayList messages = container.getMessages();
				ArrayList lineItems = container.getAllLineItems();
				ILineItem root = (ILineItem) lineItems.get(0);
				ArrayList depths = calculateDepth(lineItems);

				// The container may report null messages; an empty list is substituted so the page
				// always receives a list.
				if (messages == null) {
					messages = new ArrayList();
				}

				m_request.setAttribute("root", root);
				m_request.setAttribute("items", lineItems);
				m_request.setAttribute("messages", messages);
				m_request.setAttribute("depths", depths);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		return (retPage);
	}

	protected void getModelList() {
		Map<String, String> modelsMap = new TreeMap<String, String>();
		ConfiguratorContext context = (ConfiguratorContext) ContextHolder.get();

		// Without a ConfiguratorContext on the thread, this only logs, and arrModel stays unset.
		if (context != null) {
			ConfiguratorContext.setServletContext(m_request.getSession().getServletContext());
			String callingOrgCode = (String) this.getUIContext().getSession().getAttribute("YIC_ORG_CODE");

			IConfigServiceHelper service = new ConfigXAPIServiceHelper();
			ServiceDocument models = null;
			ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
			Locale loc = configContext.getCurrentLocale();

			// Models are requested from the root path "/" in the current locale's language and
			// country. If any of the three lookup exceptions occurs, models stays null, and the
			// failure that follows in buildModelsMap is absorbed by execute's catch.
			try {
				models = service.getModels(getUIContext(), "/", -1, loc.getLanguage(), loc.getCountry(), callingOrgCode);
			} catch (InvalidModelPathException ex) {
			} catch (InvalidModelTypeException ex) {
			} catch (InvalidModelLocaleException ex) {
			}
			modelsMap = buildModelsMap(models);
			m_request.setAttribute("arrModel", modelsMap);
		} else {
			this.log.error("ConfiguratorContext created in Interceptor has been cleared.");
		}
	}

	/**
	 * Adds Name to Path for a Model node and recurses only into Group children; a node with any
	 * other name is skipped along with its subtree. A Model lacking either attribute is dropped,
	 * and a later Model with the same Name replaces the earlier path.
	 */
	protected void buildModelsMap(Map map, ServiceNode node) {
		if (node != null && node.getName() != null) {
			if (node.getName().equals("Model")) {
				Map<String, String> props = node.getAttributes();
				String name = props.get("Name"), path = props.get("Path");

				if (name != null && path != null) {
					map.put(name, path);
				}
			} else {
				if (node.getName().equals("Group")) {
					for (int i = 0; i < node.childSize(); i++) {
						buildModelsMap(map, node.getChild(i));
					}
				}
			}
		} else {
			System.out.println("Got empty node");
		}
	}

	/**
	 * Collects every top-level child into a TreeMap, so models come out sorted by name; e.g. a
	 * Group holding Models "B" and "A" yields "A" first.
	 */
	protected Map<String, String> buildModelsMap(ServiceDocument doc) {
		TreeMap ret = new TreeMap();

		for (int i = 0; i < doc.childSize(); i++) {
			this.buildModelsMap(ret, doc.getChild(i));
		}

		return (ret);
	}

	protected void compareBOM(ILineItemContainer srcContainer, ILineItemContainer trgContainer) {
		try {
			// Any exception during the comparison is caught and discarded here.
			BomComparator bomComparator = new BomComparator(srcContainer, trgContainer);
			List l = bomComparator.compare();

			for (int i = 0; i < l.size(); i++) {
				IBomDifference actualBomDiff = (IBomDifference) l.get(i);
			}
		} catch (Exception e) {
		}
	}

	//
	// Getters / Setters
	//
	public String getDisplayHeader() {
		// Each read also copies the value into the displayHeader request attribute.
		m_request.setAttribute("displayHeader", m_displayHeader);
		return m_displayHeader;
	}

	/**
	 * Splits at the last slash: "admin/cart/header" gives namespace "admin/cart" and action
	 * "header". A path with no slash, or whose only slash is at index 0, becomes the whole action
	 * and leaves the namespace as it was. A null header throws.
	 */
	public void setDisplayHeader(String header) {
		m_displayHeader = header;

		int nIndex = m_displayHeader.lastIndexOf("/");

		if (nIndex > 0) {
			setHeaderNamespace(m_displayHeader.substring(0, nIndex));
			setHeaderAction(m_displayHeader.substring(nIndex + 1));
		} else {
			setHeaderAction(m_displayHeader);
		}
	}

	public String getDisplayFooter() {
		m_request.setAttribute("displayFooter", m_displayFooter);
		return m_displayFooter;
	}

	/**
	 * Splits the footer path exactly as setDisplayHeader splits the header.
	 */
	public void setDisplayFooter(String footer) {
		m_displayFooter = footer;

		int nIndex = m_displayFooter.lastIndexOf("/");

		if (nIndex > 0) {
			setFooterNamespace(m_displayFooter.substring(0, nIndex));
			setFooterAction(m_displayFooter.substring(nIndex + 1));
		} else {
			setFooterAction(m_displayFooter);
		}
	}

	public String getHeaderAction() {
		return m_headerAction;
	}

	public void setHeaderAction(String actionName) {
		m_headerAction = actionName;
	}

	public String getHeaderNamespace() {
		return m_headerNamespace;
	}

	public void setHeaderNamespace(String nameSpace) {
		m_headerNamespace = nameSpace;
	}

	public String getFooterAction() {
		return m_footerAction;
	}

	public void setFooterAction(String actionName) {
		m_footerAction = actionName;
	}

	public String getFooterNamespace() {
		return m_footerNamespace;
	}

	public void setFooterNamespace(String nameSpace) {
		m_footerNamespace = nameSpace;
	}

	public String getConfigCacheId() {
		return m_configCacheId;
	}

	public void setConfigCacheId(String cid) {
		m_configCacheId = cid;
	}

	public String getReturnURL() {
		return m_returnURL;
	}

	public void setReturnURL(String url) {
		m_returnURL = url;
	}

	public String getCancelURL() {
		return m_cancelURL;
	}

	public void setCancelURL(String url) {
		m_cancelURL = url;
	}

	public String getModelReadOnly() {
		return m_modelReadOnly;
	}

	public void setModelReadOnly(String readOnly) {
		m_modelReadOnly = readOnly;
	}

	public String getFiringPhase() {
		return m_firingPhase;
	}

	public void setFiringPhase(String phase) {
		m_firingPhase = phase;
	}

	public String getCallerId() {
		return m_callerId;
	}

	public void setCallerId(String id) {
		m_callerId = id;
	}

	public String getProductID() {
		return m_productID;
	}

	public void setProductID(String id) {
		m_productID = id;
	}

	public String getCurtime() {
		return m_curtime;
	}

	public void setCurtime(String time) {
		m_curtime = time;
	}

	public String getUpgrade() {
		return m_upgrade;
	}

	public void setUpgrade(String upgrade) {
		m_upgrade = upgrade;
	}

	public String getDoneButton() {
		// Like the header and footer getters, each read also stores the value as the doneButton
		// request attribute.
		m_request.setAttribute("doneButton", m_doneButton);
		return m_doneButton;
	}

	public void setDoneButton(String buttonText) {
		m_doneButton = buttonText;
	}
}
