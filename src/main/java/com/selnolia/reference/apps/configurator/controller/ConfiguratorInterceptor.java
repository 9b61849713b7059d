package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.ConfigXAPIPricingAdapter;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.reference.apps.configurator.BusinessRulesManager;
import com.ibm.icu.util.ULocale;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;
import com.obbenor.sic.util.SICPropertyUtil;
import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.context.SCUIUserPreferences;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.platform.localization.SCUILocale;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCException;
import com.yantra.yfc.util.YFCLocale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Configurator Interceptor class acts as an interceptor for strut's request. The configurator session
 * is initialized in intercept method and stores all information necessary to be able to configure
 * a model and access information in Sterling (session, business rules session, user locale, SCUIContext).
 * A reference to the session object can be obtained later on using static methods provided here.
 */
public class ConfiguratorInterceptor implements Interceptor
{

    /** Session attribute holding the java.util.Locale used by the struts i18n support */
    private static final String I18N_LOCALE_ATTRIBUTE = "WW_TRANS_I18N_LOCALE";

    /** Class for YFC logging */
    private static final YFCLogCategory log = YFCLogCategory.instance(ConfiguratorInterceptor.class);
    /**
     * Class-wide lock, shared by every interceptor instance and request, used by checkInit so only
     * one thread at a time fetches the business rules.
     */
    private static Object semaphore = new String("holder"); //for synchronization

    private final static String LOCALE_CODE_PARAM = "LocaleCode";

    /**
    * Should be overridden to do any cleanup.
     */
    public void destroy()
    {
    }

    /**
    * Should be overridden to do any initialization.
     */
    public void init() {}

    /**
     * Retrieves <code>SCUIContext</code> object from the session stored in the class attribute
     *
     * @return instance of <code>SCUIContext</code> with all attributes needed to get some
     * information about the request for which the configurator iteration is performed.
     */
    public static SCUIContext getUIContext()
    {
    	// Reads the SCUIContext that intercept put on the context it passed to ContextHolder.set.
    	IApplicationContext configContext = ContextHolder.get();
        SCUIContext uiContext = (SCUIContext)configContext.getAttribute("SCUIContext");
        return uiContext;
    }

    /**
     * Copies MODEL_REPOSITORY, YIC_PROPERTY_FILES and RULE_LOCATION from the business rules into
     * context attributes while MODEL_REPOSITORY is unset. It needs the SCUIContext attribute,
     * which intercept sets before calling this. Any failure is logged and rethrown as
     * YFCException.
     */
    protected void checkInit(ConfiguratorContext configContext) {
        Properties props;
        try {
            if (configContext.getContextAttribute("MODEL_REPOSITORY") == null) {
                // Double check. The outer test skips the lock once the value is loaded. The inner
                // test stops a thread that waited on the lock from fetching the rules a second
                // time.
                synchronized (semaphore) {
                    if (configContext.getContextAttribute("MODEL_REPOSITORY") == null) {
                        SCUIContext uiContext = (SCUIContext)configContext.getAttribute("SCUIContext");
                        IConfigServiceHelper helper = new ConfigXAPIServiceHelper();
                        props = helper.getBusinessRules(uiContext);
                        configContext.setContextAttribute("MODEL_REPOSITORY",
                            props.getProperty("MODEL_REPOSITORY"));
                        configContext.setContextAttribute("YIC_PROPERTY_FILES",
                            props.getProperty("YIC_PROPERTY_FILES"));
                        configContext.setContextAttribute("RULE_LOCATION",
                            props.getProperty("RULE_LOCATION"));
                    }
                }
            }
            if (configContext.getContextAttribute("YIC_USER_PARAM_NAMES") == null) {
                configContext.setAttribute("YIC_USER_PARAM_NAMES",
                        SICPropertyUtil.getInstance().getParamNamesForReqForwarding());
            }
            if (configContext.getContextAttribute("YIC_PRICING_CACHE_PARAMS") == null) {
                configContext.setAttribute("YIC_PRICING_CACHE_PARAMS",
                        SICPropertyUtil.getInstance().getParamNamesClientCacheKey());
            }
        } catch(Exception e) {
            log.error("Error initializing", e);
            throw new YFCException(e);
        }
    }

    /**
     * Extracts configurator session from the session and submits a request to this session.
     * Then will invoke the strut's action and perform post-configurator operations.
     *
     * @param actionInvocation request to be intercepted and processed.
     *
     * @return the result of the invoked action
     *
     * @throws Exception
     */
    public String intercept(ActionInvocation actionInvocation) throws Exception
    {
        long tm = System.currentTimeMillis();
        log.debug("> ConfiguratorInterceptor.intercept");
        ActionContext actionContext = actionInvocation.getInvocationContext();
        ServletContext context = (ServletContext) actionContext.get("com.opensymphony.xwork2.dispatcher.ServletContext");
        HttpServletRequest request = (HttpServletRequest) actionContext.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
        HttpServletResponse response = (HttpServletResponse) actionContext.get("com.opensymphony.xwork2.dispatcher.HttpServletResponse");
        SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);

        SCUILocalSession localSession = uiContext.getLocalSession();
        // There is one map per local session, created on the first request and reused afterwards.
        // Every ConfiguratorContext built for that session receives it as its session map.
        Map sessionMap = (Map) localSession.getAttribute("sessionMap");

        if (sessionMap == null)
        {
            sessionMap = new HashMap();
            localSession.setAttribute("sessionMap", sessionMap);
        }

        Locale loc = null;
        String localeCode = request.getParameter(LOCALE_CODE_PARAM);
        //we need to get the locale from the Sterling UI context and put it in the ConfiguratorContext
        SCUIUserPreferences userpref = uiContext.getUserPreferences();

        // A LocaleCode request parameter takes precedence. "en_US" gives Locale("en", "US") and a
        // third part becomes the variant. Any other number of parts, e.g. "en", leaves loc null
        // and falls back to the user preferences.
        if ((localeCode != null && localeCode.trim().length() > 0))
        {
            String [] tok = localeCode.split("_");
            if (tok.length == 3) {
                loc = new Locale(tok[0], tok[1], tok[2]);
            }
            else if (tok.length == 2) {
                loc = new Locale(tok[0], tok[1]);
            }
        }

        if (loc == null) {
            if(userpref != null)
            {
                // The preference locale may be an ICU ULocale or a java.util.Locale. Both end up
                // as java.util.Locale.
                Object obj = userpref.getLocale().getJLocale();
                if(obj instanceof ULocale) {
                    ULocale ul = (ULocale) obj;
                    loc = ul.toLocale();

                } else {
                    loc = (Locale) obj;
                }
            }
            else
            //set default
            {
                // Reached only when there are no user preferences.
                loc = Locale.getDefault();
            }
        }
        // Keeps the session's Struts i18n locale and YFC_LOCALE in step with the locale resolved
        // for this request.
        if(loc != null ) {
            updateLocaleInSession (uiContext,loc)  ;
        }

        // Receives the locale resolved above. The SCUIContext attribute set below must be in place
        // before checkInit reads it.
        ConfiguratorContext configContext = new ConfiguratorContext(request.getParameterMap(), sessionMap, loc, null);

        configContext.setRequestContextPath(request.getContextPath());
        ConfiguratorContext.setServletContext(request.getSession().getServletContext());
        configContext.setSessionId(request.getSession().getId());
        configContext.setAttribute("SCUIContext", uiContext);

        configContext.setContextAttribute("com.selnolia.apps.configurator.main.Configurator.functionHandlers",
        	ConfiguratorInitManager.getInstance().getFunctionHandlerGetter());

        // Published before the rules are loaded and the action runs, so checkInit, getUIContext
        // and the action can all reach this context.
        ContextHolder.set(configContext);

        ConfigXAPIPricingAdapter adapter = (ConfigXAPIPricingAdapter)OMWrapper.getObject(ConfigXAPIPricingAdapter.class);
        configContext.setAttribute("IPricingAdapter", adapter);

        String result ="none";

        try
        {
            // The rules properties are set before checkInit, which then fills the repository
            // attributes from the business rules.
            Properties props = BusinessRulesManager.getRules(context, request);
            configContext.setProperties(props);
            checkInit(configContext);

            log.verbose("ActionInvocation");
            result = actionInvocation.invoke();

        }
        finally
        {
            // The timing is logged even when the action throws. The exception still propagates to
            // the caller.
            tm = System.currentTimeMillis() - tm;
            log.debug("< ConfiguratorInterceptor.intercept -- took " + tm + "ms.");
        }

        return result;
    }

    /**
     * Stores the given locale in the session, both as a java.util.Locale and as a YFCLocale.
     * @param uiContext UIContext whose session holds the attribute WW_TRANS_I18N_LOCALE representing a java.util.Locale.
     * @param loc the locale to store.
     */
    protected void updateLocaleInSession (SCUIContext uiContext, Locale loc)
    {
        YFCLocale yfcLoc;

        // The session locale is replaced only when its string form differs, e.g. "en_US" against
        // "fr_FR".
        Locale locInSession = (Locale) uiContext.getRequest().getSession().getAttribute(I18N_LOCALE_ATTRIBUTE);
        if(locInSession == null || ! locInSession.toString().equals(loc.toString()))
        {
            uiContext.getRequest().getSession().setAttribute(I18N_LOCALE_ATTRIBUTE, loc);
        }
        if (loc != null)
        {
            // create a YFCLocale for sterling platform frame work
            yfcLoc = YFCLocale.getYFCLocale(loc.toString());
            uiContext.getRequest().getSession().setAttribute("YFC_LOCALE",yfcLoc);
        }
    }


    /**
     * Resolves localeCode through YFCLocale and stores the result as YFC_LOCALE, as the Struts
     * i18n locale and in the user preferences. Returns null and changes nothing when YFCLocale
     * cannot resolve the code.
     */
    protected Locale setLocale(SCUIContext uiContext, String localeCode)
    {
        YFCLocale yfcLoc = YFCLocale.getYFCLocale(localeCode);
        if (yfcLoc == null) {
            log.error("Can't create locale for [" + localeCode + "]");
            return null;
        }
        // create a session attribute for sterling platform frame work
        uiContext.getRequest().getSession().setAttribute("YFC_LOCALE",yfcLoc);

        //also store in the I18N_LOCALE_ATTRIBUTE session object
        uiContext.getRequest().getSession().setAttribute(I18N_LOCALE_ATTRIBUTE,yfcLoc.getLocale());

        SCUILocale scuiLoc = new SCUILocale(yfcLoc);
        SCUIUserPreferences userprefs = uiContext.getUserPreferences();
        userprefs.setLocale(scuiLoc);
        uiContext.setUserPreferences(userprefs);
        return yfcLoc.getLocale();
    }
}
