package com.selnolia.api.appservices.rulesEngine;

import java.util.List;

/**
 * Value of a list property (type 2).
 */
public interface IListType {
	public List getValues();
}
