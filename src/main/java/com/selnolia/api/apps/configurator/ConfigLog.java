/*
 * Immutable trace entry that holds a message and a time in epoch milliseconds. toString gives the
 * message alone.
 */
package com.selnolia.api.apps.configurator;

/**
 * One line of the rule trace.
 */
public class ConfigLog {
	private final String m_message;
	private final long m_time;

	public ConfigLog(String message) {
		// Stamps the entry with the current wall-clock time.
		this(message, System.currentTimeMillis());
	}

	public ConfigLog(String message, long time) {
		m_message = message;
		m_time = time;
	}

	public String getMessage() { return m_message; }
	public long getTime() { return m_time; }
	public String toString() { return m_message; }
}
