/*
 * Implements configuration persistence by forwarding every call to a ConfigXAPIServiceHelper,
 * along with the SCUIContext read once in the constructor. An instance must therefore be created
 * while ContextHolder holds an application context that has a "SCUIContext" attribute. Every later
 * call reuses that captured context.
 */
package com.selnolia.reference.apps.configurator;

import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfigPersistence;
import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;

import java.sql.Timestamp;
import java.util.ArrayList;

public class DummyPersistence implements IConfigPersistence {
	
	protected SCUIContext m_uiContext = null;
	
	protected IConfigServiceHelper m_helper = null;
	
	public DummyPersistence() {
		m_helper = new ConfigXAPIServiceHelper();
		IApplicationContext ctx = ContextHolder.get();
		m_uiContext = (SCUIContext)ctx.getAttribute("SCUIContext");
	}
	
	public String persistNew(ILineItemContainer container, String type)
		throws ConfiguredItemException {
		// A null configuration key is what separates this call from persist, which forwards the
		// caller's key; the helper's result is returned unchanged.
		return (m_helper.persistConfiguration(m_uiContext, null, container, type));
	}

	public void persist(String configurationKey, ILineItemContainer container, String type)
		throws ConfiguredItemException {
		m_helper.persistConfiguration(m_uiContext, configurationKey, container, type);
	}

	public void remove(String configKey)
		throws ConfiguredItemException {
		m_helper.removeConfiguration(m_uiContext, configKey);
	}

	public ILineItemContainer restore(String configKey)
		throws ConfiguredItemException {
		// Only the line item container of the fetched detail is returned; the rest of the detail
		// is dropped.
		IConfigurationDetail cd = m_helper.getConfigurationDetail(m_uiContext, configKey);
		return (cd.getLineItemContainer());
	}

	public ArrayList<IConfigurationDetail> getConfigurationList(int limit, 
			String type,
			Timestamp minCreateDate, 
		    Timestamp maxCreateDate, 
		    Timestamp minUpdateDate, 
		    Timestamp maxUpdateDate) {
		// All filters pass through unchanged, so the meaning of limit and of the date bounds rests
		// with the helper.
		return (m_helper.getConfigurationList(m_uiContext, limit, type, 
				minCreateDate, maxCreateDate, minUpdateDate, maxUpdateDate));
	}
}
