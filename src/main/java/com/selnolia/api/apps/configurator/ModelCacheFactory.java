package com.selnolia.api.apps.configurator;

import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.caching.ISelnoliaCache;
import com.selnolia.api.caching.StringCacheId;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.HashMap;

/**
 * ModelCacheFactory fetches and stores instances of IModelCache
 */
public class ModelCacheFactory {
  
  private static final YFCLogCategory log =
      YFCLogCategory.instance(ModelCacheFactory.class);
    
  /**
   * Wrapper called to retrieve a specific instance of IModelCache based on two (2) keys
   * @param UUID the unique identifier for this set of cached entries
   * @param modelName the name of the model we want
   * @return IModelCache the (possibly) completed data we expect
   */
  public static IModelCache get(String UUID, String modelName) {
	  // Stays null for a null key, no cache, no entry, or any exception from the cache.
	  IModelCache result = null;
	
	  ISelnoliaCache cache = CacheFactory.getCache("stepwiseModelCache");
	
	  HashMap modelMap = null;
	  
	  if ((UUID == null) ||
	      (modelName == null) ) {
	      return result;
	  }
	  // One HashMap per UUID, keyed by model name, so one UUID can hold several models.
	  StringCacheId cacheId = new StringCacheId("config:" + UUID);
	  try {
	      if (cache != null) {
	          modelMap = (HashMap)cache.getObject(cacheId);
	          if (modelMap != null) {
	        	  result = (IModelCache)modelMap.get(modelName);
	          }
	      }
	  } catch (Exception ex) {
	      // Failures are logged and treated as a cache miss.
	      log.error("Error fetching cache item", ex);
	  }
	
	  return result;
  }

  /**
   * Wrapper to cache the data for a model for faster retrieval on subsequent calls
   * @param entry the IModelCache object to be cached
   * @param UUID a unique identifier for this session/window/whatever
   */
  public static void put ( IModelCache entry, String UUID ) {
	  // A null entry or UUID is ignored without logging.
	  if ( entry == null || UUID == null) return;
	  
	  ISelnoliaCache cache = CacheFactory.getCache("stepwiseModelCache");
	
	  StringCacheId cacheId = new StringCacheId("config:" + UUID);
	  // With no cache available the entry is dropped silently.
	  if (cache != null) {
          HashMap modelMap = (HashMap)cache.getObject(cacheId);
          if ( modelMap == null ) {
	          modelMap = new HashMap();
          }
          // Replaces any earlier entry with the same model name.
          modelMap.put(entry.getModelName(), entry);  
          // Written back every time so that a newly created map reaches the cache.
          cache.setObject(cacheId, modelMap);
	  }
  }

}
