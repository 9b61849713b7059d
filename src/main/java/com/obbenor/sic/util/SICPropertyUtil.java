/*
 * Lazily reads two comma-separated property values into lists of parameter names and caches them
 * in one shared instance. One list holds names to forward across pages; the other holds extra
 * names for the pricing and entitlement cache key. Each getter builds its list on the first call
 * and returns that same list afterwards, so later property changes are not seen.
 */
package com.obbenor.sic.util;

import com.selnolia.api.apps.appUtils.util.SICProperties;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SICPropertyUtil 
{
	private static final YFCLogCategory log = YFCLogCategory.instance(SICPropertyUtil.class);
	
	private static SICPropertyUtil _instance = new SICPropertyUtil();
	
	private List<String> paramForwardList = null;
	
	private List<String> paramForCacheList = null;
	
	private SICPropertyUtil()
	{		
	}
	
	public static SICPropertyUtil getInstance()
	{
		return _instance;
	}
	
	/**
	 * Synchronized so that concurrent first calls build and fill the list only once.
	 */
	public synchronized List<String> getParamNamesForReqForwarding()
	{
		if(paramForwardList == null)
		{
			paramForwardList = new ArrayList<String>();
			
			String value = SICProperties.getProperty("sic.parameter.to.forward.across.pages");
			
			if(!YFCCommon.isVoid(value))
			{
				// StringTokenizer skips empty runs between commas, but a token of only spaces
				// trims to an empty name that is still added, so "a, ,b" gives [a, "", b].
				StringTokenizer tokens = new StringTokenizer(value, ",");
				
				while(tokens.hasMoreElements())
				{
					String paramName = tokens.nextToken();
					paramName = paramName.trim();
					
					paramForwardList.add(paramName);
					
					if(log.isVerboseEnabled())
						log.verbose("Adding user param for request forwarding: " + paramName);
				}
			}
			
			if(log.isVerboseEnabled())
				log.verbose("user param list for forwarding is: " + paramForwardList);
		}
		
		return paramForwardList;
	}
	
	public synchronized List<String> getParamNamesClientCacheKey()
	{
		if(paramForCacheList == null)
		{
			// When the property is void the list stays empty but is still cached, so the property
			// is not read again.
			paramForCacheList = new ArrayList<String>();
			
			String value = SICProperties.getProperty("sic.priceandentitlement.cache.additional.param.name");
			
			if(!YFCCommon.isVoid(value))
			{
				StringTokenizer tokens = new StringTokenizer(value, ",");
				
				while(tokens.hasMoreElements())
				{
					String paramName = tokens.nextToken();
					paramName = paramName.trim();
					
					paramForCacheList.add(paramName);
					
					if(log.isVerboseEnabled())
						log.verbose("Adding user param for pricing and entitlement cache: " + paramName);
				}
			}
			
			if(log.isVerboseEnabled())
				log.verbose("user param list for pricing and entitlement caching is: " + paramForCacheList);
		}
		
		return paramForCacheList;
	}
}
