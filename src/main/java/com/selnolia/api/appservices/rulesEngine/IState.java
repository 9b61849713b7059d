package com.selnolia.api.appservices.rulesEngine;

import java.util.ArrayList;

/**
 * The state of a configuration: the property pool (path + property), the trace log and the messages.
 */
public interface IState {
	/** Adds the property at the path; mode 0 keeps an entry already there, any other mode replaces it. */
	public void add(String path, IProperty property, int mode);

	/** Adds every entry of another state, its paths prefixed with prefix. */
	public void add(IState state, String prefix);

	/** The entry of the property name at the path; path "*" searches all paths. */
	public IStateEntry getStateEntry(String path, String name);

	/** The property pool: an ArrayList of IPresStateEntry. */
	public ArrayList getProperties();

	/** The trace log (ArrayList of ConfigLog), or null when tracing is off. */
	public ArrayList getLog();

	public void log(String message);

	/** The model object being processed (e.g. whose description is being expanded). */
	public Object getCurrentObject();

	/** The messages (IMessage) raised on the configuration. */
	public ArrayList getMessages();
}
