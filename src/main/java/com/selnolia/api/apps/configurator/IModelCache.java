package com.selnolia.api.apps.configurator;

import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;

/**
 * What the step-by-step configurator keeps between requests for one model (see ModelCacheFactory).
 */
public interface IModelCache {
	public String getModelName();

	public void setModelName(String modelName);

	public IModelBean getModelBean();

	public void setModelBean(IModelBean modelBean);

	public IState getState();

	public void setState(IState state);

	public ServiceDocument getServiceDocument();

	public void setServiceDocument(ServiceDocument serviceDocument);

	/** The picks: the live list, callers append to it. Never null. */
	public ArrayList<Pick> getPicks();

	public void setPicks(ArrayList<Pick> picks);

	public ArrayList<ConfigLog> getRuleTrace();

	public void setRuleTrace(ArrayList<ConfigLog> ruleTrace);

	public ArrayList<IMessage> getMessages();

	public void setMessages(ArrayList<IMessage> messages);
}
