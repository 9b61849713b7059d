package com.selnolia.api.apps.appUtils.util;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utilities for the application (Stepwise and direct access)
 */

public class ContextUtils {
    /**
     * Local-session keys for the resolved CSS and JS URLs, so later calls skip the theme lookup.
     */
    private static final String SIC_THEME_CSS = "SIC_THEME_CSS";
    private static final String SIC_THEME_JS  = "SIC_THEME_JS";
    	
    
    /**
     * Fallbacks under the context path, used when no theme is set or the themed file is absent.
     */
    private static final String DEFAULT_THEME_CSS = "/swc/css/theme/theme-1.css";
    private static final String DEFAULT_THEME_JS  = "/swc/js/theme/theme-1/theme.js";

    /**
     * Session attributes that name the theme; SIC_THEME_ID is checked before SF_THEME_ID.
     */
    private static final String SF_THEME_ID = "WCC_CURR_SF_THEME_ID";
    public static final String SIC_THEME_ID = "SIC_CURR_SF_THEME_ID";
    
    private static final YFCLogCategory log = YFCLogCategory.instance(ContextUtils.class);
    
   
    /* 
     * Convenience to make UI context
     * @param request as from the servlet container
     * @param response as from the servlet container
     * @return fully configured SCUIContext
     */
    public static SCUIContext getSCUIContext (HttpServletRequest request, HttpServletResponse response) {
    	SCUIContext scuiCtx = SCUIContextHelper.getUIContext(request, response);

    	return scuiCtx;
    }


    /*
     * Get the style that we want...
     * @param uiCtx is the request/session context
     * @return current theme as determined by SF...
     */
    private static String getSFTheme (SCUIContext uiCtx) {
    	// Stays empty when there is no context, and may come back null when neither attribute is
    	// set, so callers check both.
    	String sfTheme = "";
    	if (uiCtx != null) {
    		// First try SIC_...
    		sfTheme = (String)uiCtx.getSession().getAttribute(SIC_THEME_ID);
    		// isVoid treats a missing and an empty SIC value alike, so either one falls through to
    		// the WCC attribute.
    		if (YFCCommon.isVoid(sfTheme)) {
    			// Next WCC_... 
    			sfTheme = (String)uiCtx.getSession().getAttribute(SF_THEME_ID);
    		}
    	}
    	return sfTheme;
    }
    
    /** 
     * Fetch the URL of the CSS style sheet applicable to this context
     * @param request Servlet request
     * @param response Servlet response
     * @return URL to use 
     */
    public static String getSFThemeCSSURL (HttpServletRequest request, HttpServletResponse response) {
    	return getSFThemeCSSURL(getSCUIContext(request, response));
    }
    
    
    /** 
     * Retrieve (and save in context) the style sheet.
     * @param uiCtx is the context for which the styles need to be set
     * @return String containing the appropriate CSS styles to be applied. Note that it is an absolute URL relative to Servlet Context.
     */
     public static String getSFThemeCSSURL (SCUIContext uiCtx) {

    	 // Placeholder name when there is no context; nothing is cached in that case.
    	 if ( uiCtx == null) return "dummy.css";
    	 
    	 String cssThemeURL = null;

    	 // Try to get it from the local session
    	 cssThemeURL = (String)uiCtx.getLocalSession().getAttribute(SIC_THEME_CSS);
    	 // A cached URL is returned as is, so a theme change later in the same local session is
    	 // not picked up.
    	 if (!YFCCommon.isVoid(cssThemeURL)) {
    		 if (log.isVerboseEnabled()) log.verbose("Found theme CSS URL in the context="+cssThemeURL);
    		 return cssThemeURL;
    	 }
    	 
    	 // start with the default
    	 cssThemeURL = uiCtx.getRequest().getContextPath() + DEFAULT_THEME_CSS;

    	 // try to find a resource attached to the servlet context
    	 String theme = getSFTheme(uiCtx);
    	 String themeCSS = null;
    	 ServletContext servletCtx = uiCtx.getServletContext();
         // The themed file is only looked up with a servlet context and a non-empty theme;
         // otherwise the default stands.
         if (servletCtx != null && theme!= null && theme.length() > 0) {
        	 // With context path "/shop" and theme "blue" this gives
        	 // "/shop/swc/css/theme/blue/theme-1.css" when the file exists.
        	 themeCSS = "/swc/css/theme/" + theme + "/theme-1.css";
             if (isThereAResource(servletCtx, themeCSS)) {
            	 cssThemeURL = uiCtx.getRequest().getContextPath() + themeCSS;
             }
             else {
            	 log.warn("Theme css " + themeCSS + " not found - using default...");
             }
         }

         // The default is cached too, so a missing themed file is warned about once per local
         // session, not on every call.
         uiCtx.getLocalSession().setAttribute(SIC_THEME_CSS, cssThemeURL);
         return cssThemeURL;
     }
    
    /** 
     * Fetch the URL of the JavaScript file applicable to this context
     * @param request Servlet request
     * @param response Servlet response
     * @return URL to use 
     */
    public static String getSFThemeJSURL (HttpServletRequest request, HttpServletResponse response) {
    	return getSFThemeJSURL(getSCUIContext(request, response));
    }
    

    /** 
     * Retrieve (and save in context) JS file to be used
     * @param uiCtx is the context for which the script needs to be set
     * @return String containing the URL of the JS file to be used. Note that it is an absolute URL relative to Servlet Context.
     */
     public static String getSFThemeJSURL (SCUIContext uiCtx) {

    	 // Placeholder as for the CSS lookup; nothing is cached.
    	 if ( uiCtx == null) return "dummy.js";
    	 
    	 String jsThemeURL = null;

    	 // Try to get it from the local session
    	 jsThemeURL = (String)uiCtx.getLocalSession().getAttribute(SIC_THEME_JS);
    	 if (!YFCCommon.isVoid(jsThemeURL)) {
    		 if (log.isVerboseEnabled()) log.verbose("Found theme JS URL in the context="+jsThemeURL);
    		 return jsThemeURL;
    	 }

    	 // start with the default
    	 jsThemeURL = uiCtx.getRequest().getContextPath() + DEFAULT_THEME_JS;

    	 // try to find a resource attached to the servlet context
    	 String theme = getSFTheme(uiCtx);
    	 String themeJS = null;
    	 ServletContext servletCtx = uiCtx.getServletContext();
          if (servletCtx != null && theme!= null && theme.length() > 0) {
             // Same scheme as the CSS path; theme "blue" gives "/swc/js/theme/blue/theme.js" under
             // the context path.
             themeJS ="/swc/js/theme/" + theme + "/theme.js";
             if (isThereAResource(servletCtx, themeJS)) {
            	 jsThemeURL = uiCtx.getRequest().getContextPath() + themeJS;
             }
             else {
            	 log.warn("Theme js " + themeJS + " not found - using default...");
             }
          }

          // CSS and JS use separate keys, so each resolves and falls back on its own.
          uiCtx.getLocalSession().setAttribute(SIC_THEME_JS, jsThemeURL);
          return jsThemeURL;
      }

     
     /*
      * Cover around servletCtx.getResource to validate that the resource exists
      * @param servletCtx Servlet Context taken from the UI context (SCUIContext)
      * @param resourceName of the resource in question
      * @return true if the resource is defined
      */
     private static boolean isThereAResource (ServletContext servletCtx, String resourceName) {
    	 boolean themeExists = false;
    	 URL url;
    	 try {
    		 // getResource returns null when nothing is mapped at that path; every path built here
    		 // starts with "/", as the servlet API requires.
    		 url = servletCtx.getResource(resourceName);
    		 if (log.isVerboseEnabled()) log.verbose("isThereAResource: resource= " + resourceName + "URL=["+url+"]");
    		 if (url != null) themeExists = true;
    	 }
    	 catch (MalformedURLException e) {
    		 // A malformed path counts as absent, so the caller keeps the default.
    		 log.error("Error looking for resouce=" + resourceName);
    		 e.printStackTrace();
    		 themeExists = false;
    	 }

    	 return themeExists;
     }

}
