/*
 * Copies the locale found in the session under YFC_LOCALE into the session attribute
 * WW_TRANS_I18N_LOCALE on each HTTP request, then continues the filter chain. The session is
 * reached through the SCUIContext built from the request and response.
 */
package com.obbenor.sic.servlet;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.yantra.yfc.util.YFCLocale;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the locale for the client session from the yfc locale object
 */
public class SICLocaleSettingFilter implements Filter
{

	private static final Logger log = LoggerFactory.getLogger(SICLocaleSettingFilter.class);



	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException
	{

	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
	throws IOException, ServletException
	{

		if (log.isTraceEnabled())
			log.trace(" > SICLocaleSettingFilter");

		try
		{
			// Non-HTTP requests skip the locale step but still go down the chain.
			if ((req instanceof HttpServletRequest) && (resp instanceof HttpServletResponse))
			{
				SCUIContext scuiCtx = SCUIContextHelper.getUIContext((HttpServletRequest) req, (HttpServletResponse)resp);

				YFCLocale localeObj = (YFCLocale)scuiCtx.getRequest().getSession().getAttribute("YFC_LOCALE");
				
				Locale locale = null;
				
				if (localeObj != null)
				{
					log.trace("YFCLocale code=" + localeObj.getLocaleCode());
					locale = localeObj.getLocale();
				}

				// When the YFCLocale or its Locale is missing, the target attribute is left as it
				// was, not cleared.
				if (locale != null)
				{
					log.trace("Adding to the session locale=" + locale);
					scuiCtx.getRequest().getSession().setAttribute("WW_TRANS_I18N_LOCALE", locale);
				}
			}
			chain.doFilter(req, resp);
		} finally {
		    // The finally block logs the exit trace even when the locale lookup or the chain
		    // throws.
		    if (log.isTraceEnabled())
                log.trace(" < SICLocaleSettingFilter");

		}
	}

	/**
	 * @see Filter#destroy()
	 */
	public void destroy()
	{
	}

}
