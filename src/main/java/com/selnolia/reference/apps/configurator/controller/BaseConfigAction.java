/*
 * Struts 2 action base that takes the servlet request, response, session map and servlet context
 * by injection, then reconciles per-request configurator inputs with the UI session. The inputs
 * are currency, enterprise, organization, customer, configuration date, entitlement flag and buyer
 * user. setupConfigContext stores the theme id and calls setupPricingAttributes. That method
 * resolves each value as a request field, then a session value, then a default, and ends by
 * calling addClientCacheParameters, which copies selected request parameters into the
 * ConfiguratorContext. getXML turns a configuration key into either XML or a model name. Other
 * helpers copy model-bean UI properties onto request attributes. Parameter setters must run before
 * the setup methods, because those methods compare the fields with the session.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.CompleteConfigurationDetail;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.opensymphony.xwork2.ActionSupport;
import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.apache.struts2.interceptor.SessionAware;
import org.apache.struts2.util.ServletContextAware;

/**
 * Struts calls the four aware setters before the action method runs, so m_request, response,
 * m_sessionMap and m_servletContext stay null until then.
 */
public class BaseConfigAction extends ActionSupport implements SessionAware,
		ServletRequestAware, ServletResponseAware, ServletContextAware {

	private static final YFCLogCategory log = YFCLogCategory
			.instance(BaseConfigAction.class);

	/**
	 * Session key for the effective currency, shared with subclasses through this public constant.
	 */
	public static final String YIC_CURRENCY = "YIC_CURRENCY";

	/**
	 * Request attribute name under which saveUserParameters stores its list of parameter names.
	 */
	protected static final String REMEMBER_USER_ATTRIB_NAME = "rememberUserParams";

	public void setSession(Map map) {
		m_sessionMap = map;
	}

	public void setServletRequest(HttpServletRequest servletRequest) {
		m_request = servletRequest;
	}

	public void setServletResponse(HttpServletResponse servletResponse) {
		response = servletResponse;
	}

	public void setServletContext(ServletContext context) {
		m_servletContext = context;
	}

	// Gets attributes from the context and sets them into the session
	protected void setupConfigContext() {
		// getUIContext resolves the SCUIContext from ContextHolder on its first call and caches
		// it, so this also primes m_uiContext.
		m_session = getUIContext().getLocalSession();
		ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
		if (configContext != null) {
			log.debug("RequestContextPath = "
					+ configContext.getRequestContextPath());
		}
		// The theme attribute is written on every call, as an empty string when no theme id was
		// given, so a theme from an earlier request does not carry over.
		if (!YFCCommon.isVoid(getThemeId())) {
			getUIContext().getSession().setAttribute("SIC_CURR_SF_THEME_ID",
					getThemeId());
		} else {
			getUIContext().getSession().setAttribute("SIC_CURR_SF_THEME_ID", "");
		}

		setupPricingAttributes();

	}

	protected void setupPricingAttributes() {
		// Pricing and entitlement related inputs are compared with the
		// session data and the session is updated where they differ

		String currency = getUIContext().getSession().getAttribute(
				YIC_CURRENCY) == null ? "" : (String) getUIContext()
				.getSession().getAttribute(YIC_CURRENCY);

		// Currency precedence is the request field, then SWC_EFFECTIVE_CURRENCY, then the locale
		// currency, and the locale is used only when the session has no currency yet. Example:
		// field null, effective currency empty, session "EUR" leaves "EUR" unchanged.
		if (m_currency != null && m_currency.length() > 0) {
			if (!currency.equals(m_currency)) {
				getUIContext().getSession().setAttribute(YIC_CURRENCY, m_currency);
			}
		} else {
			String effectiveCurrency = (String) getUIContext().getSession().getAttribute(
					"SWC_EFFECTIVE_CURRENCY");
			if (effectiveCurrency != null && effectiveCurrency.length() > 0) {
				// set this session attribute
				if (!currency.equals(effectiveCurrency)) {
					getUIContext().getSession().setAttribute(YIC_CURRENCY, effectiveCurrency);
				}
			} else if (currency.length() == 0) {
				getUIContext().getSession().setAttribute(
						YIC_CURRENCY,
						getUIContext().getUserPreferences().getLocale()
								.getCurrency());
			}
		}

		String entCode = getUIContext().getSession().getAttribute(
				"YIC_ENT_CODE") == null ? ""
				: (String) getUIContext().getSession().getAttribute(
						"YIC_ENT_CODE");

		// A non-empty field replaces the session enterprise code, and the session is written only
		// when the value differs. With no field, WCC_STOREFRONT_ID is the fallback, and there is
		// no default if both are empty.
		if (m_enterpriseCode != null && m_enterpriseCode.length() > 0) {
			if (!entCode.equals(m_enterpriseCode)) {
				getUIContext().getSession().setAttribute(
						"YIC_ENT_CODE", m_enterpriseCode);
			}
		} else {
			String enterpriseCode = (String) getUIContext().getSession()
					.getAttribute("WCC_STOREFRONT_ID");
			if (enterpriseCode != null && enterpriseCode.length() > 0) {
				// set this session attribute
				if (!entCode.equals(enterpriseCode)) {
					getUIContext().getSession().setAttribute(
							"YIC_ENT_CODE",
							enterpriseCode);
				}
			}
		}

		String orgCode = getUIContext().getSession().getAttribute(
				"YIC_ORG_CODE") == null ? ""
				: (String) getUIContext().getSession().getAttribute(
						"YIC_ORG_CODE");

		// When the organization code changes, YIC_CATALOG_ORG_CODE is refreshed from a lookup on
		// the new code. An unchanged code keeps the stored catalog code and skips the lookup.
		if (m_organizationCode != null && m_organizationCode.length() > 0) {
			if (!orgCode.equals(m_organizationCode)) {
				getUIContext().getSession().setAttribute(
						"YIC_ORG_CODE",
						m_organizationCode);

				// Get the catalog organization code
				IConfigServiceHelper helper = new ConfigXAPIServiceHelper();
				String catalogOrgCode = helper
						.getCatalogOrgCode(m_organizationCode);
				getUIContext().getSession().setAttribute(
						"YIC_CATALOG_ORG_CODE",
						catalogOrgCode);
			}
		} else {
			// The same storefront id serves as the fallback for the organization, and it also
			// triggers the catalog lookup on change.
			String organizationCode = (String) getUIContext().getSession()
					.getAttribute("WCC_STOREFRONT_ID");
			if (organizationCode != null && organizationCode.length() > 0) {
				// set this session attribute
				if (!orgCode.equals(organizationCode)) {
					getUIContext().getSession().setAttribute(
							"YIC_ORG_CODE",
							organizationCode);
					// Get the catalog organization code
					IConfigServiceHelper helper = new ConfigXAPIServiceHelper();
					String catalogOrgCode = helper
							.getCatalogOrgCode(organizationCode);
					getUIContext()
							.getSession()
							.setAttribute(
									"YIC_CATALOG_ORG_CODE",
									catalogOrgCode);
				}
			}
		}

		// Set Customer Id either to m_customerID or to the session's customer id
		String customerId = getUIContext().getSession().getAttribute(
				"YIC_CUST_ID") == null ? "" : (String) getUIContext().getSession().getAttribute("YIC_CUST_ID");

		// Customer id follows the same rule: a non-empty field wins, otherwise WCC_CUSTOMER_ID is
		// used when present, and otherwise the session is left untouched.
		if (m_customerID != null && m_customerID.length() > 0) {
			if (!customerId.equals(m_customerID)) {
				getUIContext().getSession().setAttribute(
						"YIC_CUST_ID", m_customerID);
			}
		} else {
			// Fall back to the WCC_CUSTOMER_ID session attribute

			String sessionCustID = (String) getUIContext().getSession()
					.getAttribute("WCC_CUSTOMER_ID");
			if (sessionCustID != null && sessionCustID.length() > 0) {
				// set this session attribute
				if (!customerId.equals(sessionCustID)) {
					getUIContext().getSession().setAttribute(
							"YIC_CUST_ID", sessionCustID);
				}
			}
		}

		// If the catalog organization code is not yet set, derive it from
		// the enterprise code
		String enterpriseCode = (String) getUIContext().getSession()
				.getAttribute("YIC_ENT_CODE");

		String catalogOrganizationCode = (String) getUIContext().getSession()
				.getAttribute("YIC_CATALOG_ORG_CODE");

		// The catalog code is derived from the enterprise code only if the organization steps
		// above left it void, so an organization-based catalog code always takes priority.
		if (YFCObject.isVoid(catalogOrganizationCode)) {
			if (!YFCObject.isVoid(enterpriseCode)) {
				// Get the catalog organization code
				IConfigServiceHelper helper = new ConfigXAPIServiceHelper();
				String catalogOrgCode = helper
						.getCatalogOrgCode(enterpriseCode);
				getUIContext().getSession().setAttribute(
						"YIC_CATALOG_ORG_CODE",
						catalogOrgCode);
			}
		}

		// Set the OldConfigDateBehavior
		String oldConfigDateBehavior = (String) (getUIContext().getSession()
				.getAttribute("YIC_OldConfigDateBehavior") == null ? null
				: getUIContext().getSession().getAttribute(
						"YIC_OldConfigDateBehavior"));
		// The field, set by setConfigurationDate, wins here. Without it, "true" is the default,
		// but only when the session has no value, so a stored "false" survives later requests that
		// carry no date.
		if (!YFCCommon.isVoid(m_oldConfigDateBehavior)) {
			if (!YFCCommon.equals(m_oldConfigDateBehavior,
					oldConfigDateBehavior)) {
				// Update the attribute
				getUIContext().getSession().setAttribute(
						"YIC_OldConfigDateBehavior",
						m_oldConfigDateBehavior);
			}
		} else {
			// Value is not passed from UI, check if the session attribute is set
			if (YFCCommon.isVoid(oldConfigDateBehavior)) {
				m_oldConfigDateBehavior = "true";
				// Update the attribute
				getUIContext().getSession().setAttribute(
						"YIC_OldConfigDateBehavior",
						m_oldConfigDateBehavior);
			}
		}

		// In "true" mode the configuration date is reset to the current time on every call,
		// replacing any date parsed by setConfigurationDate.
		if (YFCCommon.equals(
				getUIContext().getSession().getAttribute(
						"YIC_OldConfigDateBehavior"),
				"true")) {
			// Take the current time
			m_configurationDate = YTimestamp.newTimestamp();
			getUIContext().getSession().setAttribute(
					"YIC_CONFIG_DATE",
					m_configurationDate);
		} else {
			// In "false" mode the session date and the field are reconciled: the field wins when
			// both are set, the session fills an empty field, and the current time is used when
			// neither has a value.
			YTimestamp configurationDate = getUIContext().getSession()
					.getAttribute("YIC_CONFIG_DATE") == null ? null
					: (YTimestamp) getUIContext()
							.getSession()
							.getAttribute(
									"YIC_CONFIG_DATE");

			if (configurationDate != null) {
				if (m_configurationDate == null) {
					// This adopts the stored date so that getConfigurationDate returns the session
					// value instead of a new timestamp.
					m_configurationDate = configurationDate;
				} else {
					// They both are different, update the session attribute
					if (configurationDate != null
							&& !configurationDate.equals(m_configurationDate)) {
						getUIContext().getSession().setAttribute(
								"YIC_CONFIG_DATE",
								m_configurationDate);
					}
				}
			} else {
				// Old configuration date is null
				if (m_configurationDate != null) {
					// The session holds no date on this branch, so the field's date is always
					// stored.
					if (configurationDate == null
							|| !configurationDate.equals(m_configurationDate)) {
						// Set this session attribute
						getUIContext().getSession().setAttribute(
								"YIC_CONFIG_DATE",
								m_configurationDate);
					}
				} else {
					// Neither value is existing, then take default as current
					// time
					m_configurationDate = YTimestamp.newTimestamp();
					getUIContext().getSession().setAttribute(
							"YIC_CONFIG_DATE",
							m_configurationDate);
				}
			}
		}

		String ignoreCustEntl = getUIContext().getSession().getAttribute(
				"YIC_IGNORE_CUSTOMER_ENTITLEMENTS") == null ? ""
				: (String) getUIContext().getSession().getAttribute(
						"YIC_IGNORE_CUSTOMER_ENTITLEMENTS");

		// A non-empty field is pushed into the session. Otherwise the field takes the session
		// value or the default "false", and the session is not updated in that case.
		if (m_ignoreCustomerEntitlements != null
				&& m_ignoreCustomerEntitlements.length() > 0) {
			if (!ignoreCustEntl.equals(m_ignoreCustomerEntitlements)) {
				getUIContext()
						.getSession()
						.setAttribute(
								"YIC_IGNORE_CUSTOMER_ENTITLEMENTS",
								m_ignoreCustomerEntitlements);
			}
		} else {
			if (!YFCCommon.isVoid(ignoreCustEntl)) {
				m_ignoreCustomerEntitlements = ignoreCustEntl;
			} else {
				m_ignoreCustomerEntitlements = "false";
			}
		}

		String buyerUserId = getUIContext().getSession().getAttribute(
				"YIC_BUYER_USER_ID") == null ? ""
				: (String) getUIContext().getSession().getAttribute(
						"YIC_BUYER_USER_ID");
		// Unlike the other inputs, any non-null field wins here, even an empty one. Example: field
		// "" and session "u1" sets the session to "".
		if (m_buyerUserId != null) {
			if (!buyerUserId.equals(m_buyerUserId)) {
				getUIContext().getSession().setAttribute(
						"YIC_BUYER_USER_ID",
						m_buyerUserId);
			}
		} else {
			m_buyerUserId = buyerUserId;
		}

        // The reconciled buyer id is copied from the session into the ConfiguratorContext so code
        // reading the context sees the same value.
        ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
		configContext.setAttribute("YIC_BUYER_USER_ID", 
				getUIContext().getSession().getAttribute("YIC_BUYER_USER_ID"));

		// This runs after the session is reconciled, and it reads only request parameters.
		addClientCacheParameters();

		// Print out the current value of these attributes
		log.verbose("Currency : EnterpriseCode : OrganizationCode : CustomerId "
				+ ": CatalogOrgCode : ConfigurationDate : IgnoreCustomerEntitlements : BuyerUserId from Context "
				+ (String) getUIContext().getSession().getAttribute(YIC_CURRENCY)
				+ " : "
				+ (String) getUIContext().getSession().getAttribute(
						"YIC_ENT_CODE")
				+ " : "
				+ (String) getUIContext().getSession().getAttribute(
						"YIC_ORG_CODE")
				+ " : "
				+ (String) getUIContext().getSession().getAttribute(
						"YIC_CUST_ID")
				+ " : "
				+ (String) getUIContext().getSession().getAttribute(
						"YIC_CATALOG_ORG_CODE")
				+ " : "
				+ (YTimestamp) getUIContext()
						.getSession()
						.getAttribute("YIC_CONFIG_DATE")
				+ " : "
				+ (String) getUIContext()
						.getSession()
						.getAttribute(
								"YIC_IGNORE_CUSTOMER_ENTITLEMENTS")
				+ (String) getUIContext().getSession().getAttribute(
						"YIC_BUYER_USER_ID"));
	}

	// Gets the list of attribute values from the request based on the
	// list of attributes in the context for which we need values for
	// pricing cache

	protected void addClientCacheParameters() {
		// Builds a value list parallel to YIC_PRICING_CACHE_PARAMS. A missing parameter becomes ""
		// so positions stay aligned. Example: names [a, b] with only b=5 in the request gives ["",
		// "5"]. Nothing is stored when the name list is absent.
		ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
		// Get the list of attributes for which we need to execute client cache
		// for pricing
		List paramNames = (List) configContext
				.getAttribute("YIC_PRICING_CACHE_PARAMS");
		if (paramNames != null) {
			List attrValues = new ArrayList();
			Iterator iter = paramNames.iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				// Check if request has the attribute name and take its value
				String value = m_request.getParameter(name) == null ? ""
						: m_request.getParameter(name);
				attrValues.add(value);
			}
			configContext
					.setAttribute(
							"YIC_PRICING_CACHE_PARAM_VALUES",
							attrValues);
			if (log.isVerboseEnabled()) {
				log
						.verbose("List of attribute values for pricing cache are : "
								+ (List) configContext
										.getAttribute("YIC_PRICING_CACHE_PARAM_VALUES"));
			}
		}
	}

	// Method to check whether an attribute is existing in a particular list or
	// not
	protected boolean isInList(String name, List list) {
		// Linear scan that stops at the first match. Elements are cast to String, and a null name
		// never matches.
		boolean ret = false;

		for (int i = 0; i < list.size() && !ret; i++) {
			String elemName = (String) list.get(i);
			if (elemName.equals(name)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Returns m_configXML unless a non-blank key is given with a blank model name. In that case it
	 * loads the configuration detail and sets configurationType. With no line items it sets
	 * modelName and still returns m_configXML. Otherwise it returns the line-item container
	 * serialized as UTF-8 XML.
	 */
	protected String getXML() throws SelnoliaException {
		String xml = m_configXML;

		try {
			String configKeyString = m_configurationKey;
			String modelString = modelName;

			if (configKeyString != null && configKeyString.trim().length() > 0) {
				if (modelString == null || modelString.trim().length() == 0) {
					String configurationKey = configKeyString.trim();

					// initialize parameters for our helper class
					IConfigServiceHelper helper = new ConfigXAPIServiceHelper();
					IConfiguredItem configuredItem = (IConfiguredItem) OMWrapper
							.getObject(IConfiguredItem.class);

					// Get configuration from xapi service
					CompleteConfigurationDetail configDtl = helper
							.getConfigurationDetail(getUIContext(),
									configurationKey);
					configurationType = configDtl.getType();

					if (configDtl.getLineItemContainer().getLineItems().size() <= 0) {
						modelName = configDtl.getLineItemContainer()
								.getModelName();
					} else {
						xml = configuredItem.toXML(configDtl
								.getLineItemContainer(), "UTF-8");
					}
				}
			}
		} catch (ConfiguredItemException ex) {
			// Serialization failures are rethrown wrapped, so callers handle only
			// SelnoliaException.
			throw new SelnoliaException(ex);
		}
		return xml;
	}

	public SCUIContext getUIContext() {
		// The context is looked up once per action instance and then reused by every session
		// access.
		if (m_uiContext == null) {
			IApplicationContext configContext = ContextHolder.get();
			m_uiContext = (SCUIContext) configContext
					.getAttribute("SCUIContext");
		}
		return m_uiContext;
	}

	public String getModel() {
		return modelName;
	}

	public void setModel(String name) {
		modelName = name;
	}

	public String getConfigurationKey() {
		return m_configurationKey;
	}

	public void setConfigurationKey(String key) {
		m_configurationKey = key;
	}

	public String getConfigXML() {
		return m_configXML;
	}

	public void setConfigXML(String configxml) {
		m_configXML = configxml;
	}

	public String getCurrency() {
		return m_currency;
	}

	public void setCurrency(String currency) {
		m_currency = currency;
	}

	public String getEnterpriseCode() {
		return m_enterpriseCode;
	}

	public void setEnterpriseCode(String enterpriseCode) {
		m_enterpriseCode = enterpriseCode;
	}

	public String getOrganizationCode() {
		return m_organizationCode;
	}

	public void setOrganizationCode(String organizationCode) {
		m_organizationCode = organizationCode;
	}

	public String getCustomerId() {
		return m_customerID;
	}

	public void setCustomerId(String customerId) {
		m_customerID = customerId;
	}

	// Also exposes the value as a request attribute
	public String getDisplayNavBar() {
		// The getter also publishes the value as the request attribute "displayNavBar", so a page
		// reading it through the action sees it on the request too.
		m_request.setAttribute("displayNavBar", m_displayNavBar);
		return m_displayNavBar;
	}

	public void setDisplayNavBar(String navbar) {
		m_displayNavBar = navbar;
		// The value is split at the last slash. Example: "cfg/sub/Show" gives namespace "cfg/sub"
		// and action "Show". With a slash at index 0, as in "/Show", the whole string becomes the
		// action and the namespace is unchanged.
		int nIndex = m_displayNavBar.lastIndexOf("/");
		if (nIndex > 0) {
			setNavBarNamespace(m_displayNavBar.substring(0, nIndex));
			setNavBarAction(m_displayNavBar.substring(nIndex + 1));
		} else {
			setNavBarAction(navbar);
		}
	}

	public String getNavBarAction() {
		return m_navBarAction;
	}

	public void setNavBarAction(String actionName) {
		m_navBarAction = actionName;
	}

	public String getNavBarNamespace() {
		return m_navBarNamespace;
	}

	public void setNavBarNamespace(String nameSpace) {
		m_navBarNamespace = nameSpace;
	}

	public YTimestamp getConfigurationDate() {
		// When no date was set or reconciled, the current time is stored and returned, so repeated
		// calls give the same value.
		if (YFCCommon.isVoid(m_configurationDate)) {
			m_configurationDate = YTimestamp.newTimestamp();
		}
		return m_configurationDate;
	}

	/**
	 * The chosen mode is kept in m_oldConfigDateBehavior, which setupPricingAttributes then writes
	 * to the session and uses to decide whether to keep this date.
	 */
	public void setConfigurationDate(String configurationDate) {
		// If the input is void then take the current time stamp
		// As value not passed, enable the OldConfigDateBehavior
		if (YFCCommon.isVoid(configurationDate)) {
			m_configurationDate = YTimestamp.newTimestamp();
			// Old config date behavior to true
			m_oldConfigDateBehavior = "true";
		} else // If the input is not void, make the OldConfigDateBehavior to
		// false
		{
			m_configurationDate = YTimestamp.newTimestamp(configurationDate);
			m_oldConfigDateBehavior = "false";
		}
	}

	public boolean ignoreCustomerEntitlements() {
		// Only the exact string "true" counts. The setter normalizes input to "true" or "false",
		// but the session fallback in setupPricingAttributes may assign other strings.
		if (!YFCCommon.isVoid(m_ignoreCustomerEntitlements)
				&& YFCCommon.equals(m_ignoreCustomerEntitlements, "true")) {
			return true;
		} else {
			return false;
		}
	}

	public void setIgnoreCustomerEntitlements(String ignoreCustomerEntitlments) {
		// "true" and "Y" both map to "true", and anything else, including null or "yes", maps to
		// "false". So a call to this setter always gives setupPricingAttributes a non-empty field
		// that overrides the session.
		if (!YFCCommon.isVoid(ignoreCustomerEntitlments)
				&& (YFCCommon.equals(ignoreCustomerEntitlments, "true") || YFCCommon
						.equals(ignoreCustomerEntitlments, "Y"))) {
			m_ignoreCustomerEntitlements = "true";
		} else {
			m_ignoreCustomerEntitlements = "false";
		}
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	// Buyer user id passed on to the configuration
	public String getBuyerUserId() {
		return m_buyerUserId;
	}

	public void setBuyerUserId(String buyerUserId) {
		m_buyerUserId = buyerUserId;
	}

	// Customize the UI colors
	protected void setCustomUIProperties(IModelBean modelBean) {
		// With a null model bean all four stay null, and the request attributes are still set to
		// null.
		String activeTabStyle = null;
		String inactiveTabStyle = null;
		String pageBackgroundStyle = null;
		String tabBackgroundStyle = null;

		if (modelBean != null) {

			// Each property falls back to a default style name when it is missing or empty.
			activeTabStyle = modelBean
					.getStringProperty("UI: ACTIVE TAB COLOR");
			if (activeTabStyle == null || activeTabStyle.length() == 0) {
				activeTabStyle = "defaultActiveTab";
			}

			inactiveTabStyle = modelBean
					.getStringProperty("UI: INACTIVE TAB COLOR");
			if (inactiveTabStyle == null || inactiveTabStyle.length() == 0) {
				inactiveTabStyle = "defaultInactiveTab";
			}

			pageBackgroundStyle = modelBean
					.getStringProperty("UI: PAGE BACKGROUND");
			if (pageBackgroundStyle == null
					|| pageBackgroundStyle.length() == 0) {
				pageBackgroundStyle = "defaultPageBG";
			}

			tabBackgroundStyle = modelBean
					.getStringProperty("UI: TAB BACKGORUND");
			if (tabBackgroundStyle == null || tabBackgroundStyle.length() == 0) {
				tabBackgroundStyle = "defaultTabBG";
			}

		}

		m_request.setAttribute("activeTab",
				activeTabStyle);
		m_request.setAttribute("inactiveTab",
				inactiveTabStyle);
		m_request.setAttribute(
				"pageBackground",
				pageBackgroundStyle);
		m_request.setAttribute(
				"tabBackground",
				tabBackgroundStyle);
	}

	// Set the Config Tabs that we do not want in this configuration
	protected void setHideTabs(IModelBean modelBean) {
		String hideTabs = null;
		if (modelBean != null) {
			hideTabs = modelBean
					.getStringProperty("UI: HIDE TABS");
			if (hideTabs != null && hideTabs.length() > 0) {
				// Example: "Summary;Options" gives ["Summary", "Options"]. Parts are not trimmed,
				// and the attribute is set only when the property is non-empty.
				String tabsName[] = hideTabs.split(";");
				m_request
						.setAttribute("hideTabs", tabsName);
			}
		}
	}

	// Flag the request to show the summary when the model asks for it
	protected void setShowSummary(IModelBean modelBean) {
		String showSummary = null;
		if (modelBean != null) {
			showSummary = modelBean
					.getStringProperty("UI: SHOW SUMMARY");
			// The comparison ignores case and is false for a null property, so the attribute is
			// set only for values such as "YES" or "yes".
			if ("Yes"
					.equalsIgnoreCase(showSummary)) {
				m_request.setAttribute(
						"showSummary", showSummary);
			}
		}
	}

	// Attaches to the request the names of the user parameters that have a
	// value in the request
	protected void saveUserParameters() {
		// The list is created on the first name with a non-empty value, so the attribute is absent
		// when no value matches. Names repeated in YIC_USER_PARAM_NAMES are added once per
		// occurrence.
		ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
		// Get the list of user parameter names
		List paramNames = (List) configContext
				.getAttribute("YIC_USER_PARAM_NAMES");
		if (paramNames != null) {
			Iterator iter = paramNames.iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				// Check if request has the attribute name and take its value
				String value = m_request.getParameter(name);
				if (value != null && value.length() > 0) {
					List saveList = (List) m_request.getAttribute(
							REMEMBER_USER_ATTRIB_NAME);
					if (saveList == null) {
						// Create a new list and store it on the request
						saveList = new ArrayList();
						m_request.setAttribute(
								REMEMBER_USER_ATTRIB_NAME, saveList);
					}
					// Add the name now
					saveList.add(name);
				}
			}
			// If logging is enabled then, print out current value of these
			// attributes
			if (log.isVerboseEnabled()) {
				log
						.verbose("List of attribute with values for forwarding are : "
								+ (List) m_request.getAttribute(
										REMEMBER_USER_ATTRIB_NAME));
			}
		}
	}

	/**
	 * Raw nav bar value; setDisplayNavBar splits it into the action and namespace fields below.
	 */
	protected String m_displayNavBar = null;
	protected String m_navBarAction = null;
	protected String m_navBarNamespace = null;
	/**
	 * Request inputs that setupPricingAttributes compares with the session and writes there when
	 * they are non-empty and differ.
	 */
	protected String m_currency;
	protected String m_enterpriseCode;
	protected String m_organizationCode;
	protected String m_customerID;

	/**
	 * Cached by getUIContext on its first call.
	 */
	protected SCUIContext m_uiContext = null;
	protected ServletContext m_servletContext = null;
	protected HttpServletRequest m_request = null;
	protected HttpServletResponse response = null;
	protected Map m_sessionMap = null;
	protected SCUILocalSession m_session = null;

	protected String m_configXML;
	protected String m_configurationKey;

	/**
	 * Set by setModel, or by getXML when the stored configuration has no line items.
	 */
	protected String modelName = null;
	/**
	 * Set by setConfigurationDate, then replaced or confirmed by setupPricingAttributes depending
	 * on the mode flag.
	 */
	protected YTimestamp m_configurationDate = null;
	protected String m_ignoreCustomerEntitlements = null;
	protected String themeId = null;
	protected String m_buyerUserId = null;
	/**
	 * Holds "true" or "false" as set by setConfigurationDate, or "true" as a default assigned in
	 * setupPricingAttributes.
	 */
	protected String m_oldConfigDateBehavior = null;

	/**
	 * Filled by getXML from the loaded configuration detail. It stays null when no key lookup
	 * happens.
	 */
	protected String configurationType = null;

}
