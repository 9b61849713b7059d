package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.IMessage;

/**
 * A configuration message: name (path of the object it is about), type and text.
 */
public class Message implements IMessage {
	private String m_name;
	private String m_type;
	private String m_message;

	public Message(String name, String type, String message) {
		m_name = name;
		m_type = type;
		m_message = message;
	}

	public String getName() {
		return m_name;
	}

	public String getType() {
		return m_type;
	}

	public String getMessage() {
		return m_message;
	}
}
