package com.selnolia.api.caching;

/**
 * A named cache region.
 */
public interface ISelnoliaCache {

	/**
	 * Returns the object kept under the given id, or null.
	 */
	public Object getObject(StringCacheId id);

	/**
	 * Keeps the object under the given id; null removes the entry.
	 */
	public void setObject(StringCacheId id, Object value);
}
