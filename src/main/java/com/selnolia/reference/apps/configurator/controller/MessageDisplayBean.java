package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.appservices.configuredItem.IMessage;

/**
 * One configuration message as the messages window shows it: the message, and the tab and option
 * class it belongs to.
 */
public class MessageDisplayBean {

	private IMessage message;
	private String tabName;
	private String ocName;
	private String ocDescription;

	public IMessage getMessage() {
		return message;
	}

	public void setMessage(IMessage message) {
		this.message = message;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getOcName() {
		return ocName;
	}

	public void setOcName(String ocName) {
		this.ocName = ocName;
	}

	public String getOcDescription() {
		return ocDescription;
	}

	public void setOcDescription(String ocDescription) {
		this.ocDescription = ocDescription;
	}
}
