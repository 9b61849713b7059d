package com.selnolia.api.caching;

import java.net.URL;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.Status;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.PersistenceConfiguration;

/**
 * Hands out the cache regions, each an Ehcache cache of the region's name. The cache manager is
 * configured by init (ConfiguratorInitManager.initEhcache), or on first use from the classpath
 * resource ehcache.xml, or else with memory-only defaults. A region the configuration does not
 * name is made from its default cache.
 */
public class CacheFactory {

	/** Classpath resource read when nobody configured the cache manager. */
	public static final String DEFAULT_CONFIG = "ehcache.xml";

	private static CacheManager manager = null;

	private CacheFactory() {
	}

	/**
	 * Configures the cache manager from the given Ehcache XML and makes sure that every region in the
	 * comma-separated list exists.
	 */
	public static synchronized void init(URL config, String regions) {
		CacheManager old = manager;
		manager = CacheManager.newInstance(config);
		if (old != null && old != manager) {
			old.shutdown();
		}
		if (regions != null) {
			for (String region : regions.split(",")) {
				if (region.trim().length() > 0) {
					manager.addCacheIfAbsent(region.trim());
				}
			}
		}
	}

	/**
	 * Returns the cache region of the given name, made if it does not exist yet.
	 */
	public static ISelnoliaCache getCache(String region) {
		return new EhcacheRegion(getManager().addCacheIfAbsent(region));
	}

	private static synchronized CacheManager getManager() {
		if (manager == null || manager.getStatus() != Status.STATUS_ALIVE) {
			URL config = CacheFactory.class.getResource("/" + DEFAULT_CONFIG);
			if (config != null) {
				manager = CacheManager.newInstance(config);
			} else {
				Configuration cfg = new Configuration().name("selnoliaConfigurator").updateCheck(false);
				cfg.defaultCache(new CacheConfiguration().maxEntriesLocalHeap(10000).timeToIdleSeconds(3600)
					.persistence(new PersistenceConfiguration().strategy(PersistenceConfiguration.Strategy.NONE)));
				manager = CacheManager.newInstance(cfg);
			}
		}
		return manager;
	}

	// One Ehcache cache seen as an ISelnoliaCache; values are kept by reference.
	private static class EhcacheRegion implements ISelnoliaCache {

		private final Ehcache cache;

		EhcacheRegion(Ehcache cache) {
			this.cache = cache;
		}

		public Object getObject(StringCacheId id) {
			Element e = cache.get(id);
			return e == null ? null : e.getObjectValue();
		}

		public void setObject(StringCacheId id, Object value) {
			if (value == null) {
				cache.remove(id);
			} else {
				cache.put(new Element(id, value));
			}
		}
	}
}
