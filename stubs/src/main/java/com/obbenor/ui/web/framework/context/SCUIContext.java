// Stand-in for the commerce platform's UI framework class (com.obbenor.ui.web.framework.context); not the product's code.
package com.obbenor.ui.web.framework.context;

import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.platform.localization.SCUILocale;
import com.yantra.yfc.util.YFCLocale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The UI context of one request: the servlet request, response and session, the framework's local session,
 * the user preferences and the transaction data of the request. Obtained through SCUIContextHelper.getUIContext.
 */
public class SCUIContext {

	/** HttpSession attribute holding the SCUILocalSession. */
	public static final String LOCAL_SESSION_ATTRIBUTE = SCUILocalSession.class.getName();
	/** HttpSession attribute holding the SCUIUserPreferences set through setUserPreferences. */
	public static final String USER_PREFERENCES_ATTRIBUTE = SCUIUserPreferences.class.getName();

	private final HttpServletRequest request;
	private HttpServletResponse response;
	private final Map<String, Object> transactionData = new HashMap<String, Object>();

	public SCUIContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/** The HTTP session, created if there is none yet. */
	public HttpSession getSession() {
		return request.getSession();
	}

	public ServletContext getServletContext() {
		return request.getServletContext();
	}

	/** The framework's local session, kept as an attribute of the HTTP session and created on first use. */
	public SCUILocalSession getLocalSession() {
		HttpSession session = getSession();
		synchronized (session) {
			SCUILocalSession local = (SCUILocalSession) session.getAttribute(LOCAL_SESSION_ATTRIBUTE);
			if (local == null) {
				local = new SCUILocalSession();
				session.setAttribute(LOCAL_SESSION_ATTRIBUTE, local);
			}
			return local;
		}
	}

	/**
	 * The preferences stored by setUserPreferences; until then a new object whose locale is the session's
	 * YFC_LOCALE, else the request's locale, else the JVM default.
	 */
	public SCUIUserPreferences getUserPreferences() {
		HttpSession session = getSession();
		SCUIUserPreferences prefs = (SCUIUserPreferences) session.getAttribute(USER_PREFERENCES_ATTRIBUTE);
		if (prefs != null) {
			return prefs;
		}
		Object yfcLocale = session.getAttribute("YFC_LOCALE");
		YFCLocale locale = yfcLocale instanceof YFCLocale ? (YFCLocale) yfcLocale : null;
		if (locale == null && request.getLocale() != null) {
			locale = YFCLocale.getYFCLocale(request.getLocale().toString());
		}
		if (locale == null) {
			locale = YFCLocale.getYFCLocale(Locale.getDefault().toString());
		}
		return new SCUIUserPreferences(new SCUILocale(locale));
	}

	public void setUserPreferences(SCUIUserPreferences preferences) {
		getSession().setAttribute(USER_PREFERENCES_ATTRIBUTE, preferences);
	}

	/** Data of the current request's transaction (e.g. parameters that ContextTrackingFilter tracks). */
	public Map getTransactionDataMap() {
		return transactionData;
	}
}
