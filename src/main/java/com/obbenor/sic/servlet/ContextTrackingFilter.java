/*
 * Copies selected request parameters into the UI context's transaction data for each HTTP request,
 * then passes the request down the filter chain. init reads comma-separated names from the
 * filter's "Parameters" init parameter into extParams, and sets paramsToProcess when at least one
 * name is found. doFilter looks up each name on the request and, when it is present, puts the
 * value into the SCUIContext transaction data map under the same name. Requests that are not HTTP,
 * or a filter with no configured names, go straight through the chain.
 */
package com.obbenor.sic.servlet;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContextTrackingFilter implements Filter {

    public static final String EXT_PARAM_NAME = "Parameters";

    private static final YFCLogCategory log = 
        YFCLogCategory.instance(ContextTrackingFilter.class);
    
    /**
     * Names in configured order; duplicates are kept, so a repeated name is simply written twice.
     */
    private ArrayList<String> extParams = new ArrayList<String>();
    
    /**
     * Set only by init; while it is false, doFilter skips all context work.
     */
    private boolean paramsToProcess = false;

    /**
     * Default constructor. 
     */
    public ContextTrackingFilter() {
    }

    
    public void destroy() {
        
    }

    public void doFilter(ServletRequest request, ServletResponse response, 
        FilterChain chain) throws IOException, ServletException  
    {
        if (log.isVerboseEnabled())
            log.verbose("******** > doFilter");
        
        // Both request and response must be HTTP types, because getUIContext takes them; otherwise
        // nothing is copied.
        if (paramsToProcess 
                && (request instanceof HttpServletRequest)
                && (response instanceof HttpServletResponse))
        {

            if (log.isVerboseEnabled()){
                log.verbose("requestURL=" + ((HttpServletRequest) request).getRequestURL());
            }

            
            for (String param : extParams){
                addParamToContext(param, (HttpServletRequest) request, (HttpServletResponse) response);
            }
            
            // The chain runs after every parameter is copied, so later filters and the target see
            // the values in the context.
            chain.doFilter(request, response);
        }
        else 
            chain.doFilter(request, response);
        
    }

    
    public void init(FilterConfig filterConfig) throws ServletException {
        if (log.isVerboseEnabled())
            log.verbose("> init");
        
        // With no config the list stays empty and paramsToProcess stays false, so the filter
        // passes requests through unchanged.
        if (filterConfig == null){
            log.warn("No filter config!");
            return;
        }
        
        String paramValue = filterConfig.getInitParameter(EXT_PARAM_NAME);
        
        if (log.isVerboseEnabled()){
            log.verbose("InitParameter - " + EXT_PARAM_NAME + "=" + paramValue);
        }
        
        if (paramValue != null && paramValue.length() > 0){
            // We expect the parameters to be comma separated 
            StringTokenizer st = new StringTokenizer(paramValue, ",", false);
            while (st.hasMoreTokens()){
                String param = st.nextToken().trim();
                // Tokens are trimmed and empty ones dropped, so " orderId, ,user" yields [orderId,
                // user].
                if (param.length() > 0){
                    if (log.isVerboseEnabled())
                        log.verbose("adding parameter ["+ param + "] to the list");
                    
                    extParams.add(param);
                }
            } // - while
        }

        
        if (extParams.size() > 0)
            paramsToProcess = true;
        
    }

    
    private void addParamToContext(String param, HttpServletRequest request, 
            HttpServletResponse response)
    {
        
        // Only null is checked, so a parameter sent with an empty value is still copied as an
        // empty string.
        String paramVal = request.getParameter(param);
        
        if (paramVal == null){
            if (log.isVerboseEnabled())
                log.verbose("Request doesn't contain the parameter '" 
                                + param +"' - skipping ...");
            return;
        }
        
        SCUIContext scuiCtx = SCUIContextHelper.getUIContext(request, response);
        
        if (scuiCtx != null){
            Map ctxDataMap = scuiCtx.getTransactionDataMap();
            if (ctxDataMap != null)
            {
                // Replaces any value already stored under the same key in the transaction data.
                ctxDataMap.put(param, paramVal);
                log.verbose("Adding parameter '" + param + "' with value '" 
                        + paramVal + "' to the context");
            }
            else 
                log.warn("Can't add parameter '" + param 
                        + "' to the context - [scuiCtx.getTransactionDataMap() returned null!]");
        }
        else 
            log.warn("Can't add parameter '" + param 
                    + "' to the context - [No SCUIContext]");
    }
}
