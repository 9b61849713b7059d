package com.selnolia.api.apps.configService;

/**
 * One user selection sent to the configuration service.
 * <ul>
 * <li>type "add": select the item at path with the quantity (-2 = the item's default quantity)
 * and the user-entered value (may be null or "");</li>
 * <li>type "remove": deselect the item at path; a path ending in ".*" deselects every child
 * of the option class before it. Quantity is 0 and value null.</li>
 * </ul>
 */
public class Pick {
	public static final String ADD = "add";
	public static final String REMOVE = "remove";

	private String m_path;
	private int m_quantity;
	private String m_value;
	private String m_type;

	private Pick(String path, int quantity, String value, String type) {
		m_path = path;
		m_quantity = quantity;
		m_value = value;
		m_type = type;
	}

	public static Pick add(String path, int quantity, String value) {
		return new Pick(path, quantity, value, ADD);
	}

	public static Pick remove(String path) {
		return new Pick(path, 0, null, REMOVE);
	}

	public String getPath() {
		return m_path;
	}

	public int getQuantity() {
		return m_quantity;
	}

	public String getValue() {
		return m_value;
	}

	public String getType() {
		return m_type;
	}
}
