package com.selnolia.api.appservices.rulesEngine;

/**
 * A named, typed value. Type codes: 0 string, 1 numeric (Double), 2 list (IListType), 3 integer (Integer), 6 date (Long).
 */
public interface IProperty {
	public static final int STRING = 0;
	public static final int NUMERIC = 1;
	public static final int LIST = 2;
	public static final int INTEGER = 3;
	public static final int DATE = 6;

	public String getName();

	public Object getValue();

	public int getType();
}
