// Stand-in for the configurator engine's tab (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.appservices.configuredItem.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the model: its name, guiding text and option classes (controls), with flags telling
 * whether its option classes carry error, warning or suggestion messages.
 */
public class Tab {
	private final String m_name;
	private final String m_guidingText;
	private final ArrayList<IOptionClassBean> m_controls = new ArrayList<IOptionClassBean>();

	public Tab(String name, String guidingText) {
		m_name = name;
		m_guidingText = guidingText;
	}

	public String getName() { return m_name; }
	public String getGuidingText() { return (m_guidingText == null) ? "" : m_guidingText; }

	/** The option classes of the tab (IOptionClassBean). */
	public ArrayList getControls() { return m_controls; }

	public void addControl(IOptionClassBean oc) {
		m_controls.add(oc);
	}

	/** The full names of the tab's option classes. */
	public List<String> getControlNames() {
		List<String> ret = new ArrayList<String>();
		for (IOptionClassBean oc : m_controls) {
			ret.add(oc.getFullName());
		}
		return ret;
	}

	public boolean getHasErrorsMessages() { return hasMessages("error"); }
	public boolean getHasWarningMessages() { return hasMessages("warning"); }
	public boolean getHasSuggestionsMessages() { return hasMessages("suggestion"); }

	private boolean hasMessages(String type) {
		for (IOptionClassBean oc : m_controls) {
			ArrayList msgs = oc.getMessages();
			for (int i = 0; (msgs != null) && (i < msgs.size()); i++) {
				if (type.equalsIgnoreCase(((IMessage)msgs.get(i)).getType())) {
					return true;
				}
			}
		}
		return false;
	}
}
