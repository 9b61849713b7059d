/*
 * Bundles one model's session objects behind plain getters and setters; each setter stores the
 * reference it gets, and every getter but getPicks returns its field as is. Those other fields
 * stay null until set, so callers must null-check them.
 */
package com.selnolia.apps.configurator;

import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IModelCache;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;

/**
 * What the step-by-step configurator keeps for one model between requests. The cache holds
 * this object by reference, so getPicks() hands out the list that later requests see.
 */
public class ModelCache implements IModelCache {
	private String m_modelName;
	private IModelBean m_modelBean;
	private IState m_state;
	private ServiceDocument m_serviceDocument;
	/**
	 * Read through getPicks rather than directly, because setPicks may have left it null.
	 */
	private ArrayList<Pick> m_picks;
	private ArrayList<ConfigLog> m_ruleTrace;
	private ArrayList<IMessage> m_messages;

	public ModelCache() {
	}

	public String getModelName() {
		return m_modelName;
	}

	public void setModelName(String modelName) {
		m_modelName = modelName;
	}

	public IModelBean getModelBean() {
		return m_modelBean;
	}

	public void setModelBean(IModelBean modelBean) {
		m_modelBean = modelBean;
	}

	public IState getState() {
		return m_state;
	}

	public void setState(IState state) {
		m_state = state;
	}

	public ServiceDocument getServiceDocument() {
		return m_serviceDocument;
	}

	public void setServiceDocument(ServiceDocument serviceDocument) {
		m_serviceDocument = serviceDocument;
	}

	/**
	 * Creates an empty list on the first call and returns that same instance afterwards, so
	 * callers add picks straight to it without calling setPicks.
	 */
	public ArrayList<Pick> getPicks() {
		if (m_picks == null) {
			m_picks = new ArrayList<Pick>();
		}
		return m_picks;
	}

	/**
	 * Passing null makes the next getPicks start a fresh empty list.
	 */
	public void setPicks(ArrayList<Pick> picks) {
		m_picks = picks;
	}

	public ArrayList<ConfigLog> getRuleTrace() {
		return m_ruleTrace;
	}

	public void setRuleTrace(ArrayList<ConfigLog> ruleTrace) {
		m_ruleTrace = ruleTrace;
	}

	public ArrayList<IMessage> getMessages() {
		return m_messages;
	}

	public void setMessages(ArrayList<IMessage> messages) {
		m_messages = messages;
	}
}
