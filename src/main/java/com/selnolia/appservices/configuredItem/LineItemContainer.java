/*
 * Holds one bill of materials: a model name, a version starting as "1.0", an error flag, messages,
 * and a forest of line items under a top-level list. Readers take the top-level list, its first
 * item, or every item flattened; compress() rewrites the trees in place by merging siblings that
 * share an ID.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;

import java.util.ArrayList;

/**
 * A bill of materials: model name, version, error flag, top-level line items and messages.
 */
public class LineItemContainer implements ILineItemContainer {
	private String m_modelName;
	private String m_versionNumber = "1.0";
	private boolean m_hasErrors;
	private ArrayList<ILineItem> m_lineItems = new ArrayList<ILineItem>();
	private ArrayList<IMessage> m_messages = new ArrayList<IMessage>();

	public LineItemContainer() {
	}

	public String getModelName() {
		return m_modelName;
	}

	public void setModelName(String modelName) {
		m_modelName = modelName;
	}

	public String getVersionNumber() {
		return m_versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		m_versionNumber = versionNumber;
	}

	public boolean getHasErrors() {
		return m_hasErrors;
	}

	public void setHasErrors(boolean hasErrors) {
		m_hasErrors = hasErrors;
	}

	public ArrayList<ILineItem> getLineItems() {
		return m_lineItems;
	}

	public ArrayList<ILineItem> getAllLineItems() {
		ArrayList<ILineItem> ret = new ArrayList<ILineItem>();
		// Fills a new list in depth-first pre-order: top items [A with children B, C; D] give [A,
		// B, C, D], and the items themselves are not copied.
		addAll(ret, m_lineItems);
		return ret;
	}

	private static void addAll(ArrayList<ILineItem> ret, ArrayList<ILineItem> items) {
		for (ILineItem item : items) {
			ret.add(item);
			addAll(ret, item.getLineItems());
		}
	}

	public ILineItem getMajorLineItem() {
		// The first top-level item, or null when there are none.
		return m_lineItems.isEmpty() ? null : m_lineItems.get(0);
	}

	public void addLineItem(ILineItem item) {
		m_lineItems.add(item);
	}

	public void compress() {
		compress(m_lineItems);
	}

	// Merges siblings with the same ItemID into the first one (quantities added, children
	// moved over), then does the same one level down.
	private static void compress(ArrayList<ILineItem> items) {
		for (int i = 0; i < items.size(); i++) {
			ILineItem first = items.get(i);
			// An item with a null ID never starts a merge, and equals(null) is false, so it is
			// never merged into another either.
			if (first.getItemId() == null) {
				continue;
			}
			int j = i + 1;
			while (j < items.size()) {
				ILineItem other = items.get(j);
				if (first.getItemId().equals(other.getItemId())) {
					// Example: siblings [X qty 2, Y, X qty 3] become [X qty 5, Y], with the second
					// X's children appended to the first's.
					first.setQuantity(first.getQuantity() + other.getQuantity());
					first.getLineItems().addAll(other.getLineItems());
					// j is not advanced after a removal because the next item has shifted into
					// position j.
					items.remove(j);
				} else {
					j++;
				}
			}
		}
		// Runs after merging so that children gathered from several duplicates are merged with
		// each other too; the recursion reaches every depth.
		for (ILineItem item : items) {
			compress(item.getLineItems());
		}
	}

	public ArrayList<IMessage> getMessages() {
		return m_messages;
	}

	public void addMessage(IMessage message) {
		m_messages.add(message);
	}
}
