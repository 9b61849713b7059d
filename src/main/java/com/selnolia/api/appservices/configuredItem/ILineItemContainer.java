package com.selnolia.api.appservices.configuredItem;

import java.util.ArrayList;

/**
 * A bill of materials: the model name, the top-level line items and the messages.
 */
public interface ILineItemContainer {
	public String getModelName();

	public void setModelName(String modelName);

	public String getVersionNumber();

	public void setVersionNumber(String versionNumber);

	public boolean getHasErrors();

	public void setHasErrors(boolean hasErrors);

	/** The top-level line items (the live list). */
	public ArrayList<ILineItem> getLineItems();

	/** Every line item, depth first (each item before its children). */
	public ArrayList<ILineItem> getAllLineItems();

	/** The first top-level line item, or null. */
	public ILineItem getMajorLineItem();

	public void addLineItem(ILineItem item);

	/** Merges sibling line items with the same ItemID into the first one, adding the quantities. */
	public void compress();

	/** The messages (IMessage, the live list). */
	public ArrayList<IMessage> getMessages();

	public void addMessage(IMessage message);
}
