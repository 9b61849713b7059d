/*
 * Wraps one string as the key that EhcacheRegion stores and looks up, so ids with equal strings,
 * or two null strings, reach the same element.
 */
package com.selnolia.api.caching;

import java.io.Serializable;

/**
 * A cache key made of one string.
 */
public class StringCacheId implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;

	public StringCacheId(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof StringCacheId)) {
			return false;
		}
		String other = ((StringCacheId) o).key;
		return key == null ? other == null : key.equals(other);
	}

	@Override
	public int hashCode() {
		// A null key hashes to 0, matching equals, which treats two null keys as equal.
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}
