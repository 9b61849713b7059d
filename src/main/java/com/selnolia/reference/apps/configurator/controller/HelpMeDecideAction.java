/*
 * Serves the help-me-decide view for one option class of a model that is already being configured.
 * Struts fills the setters from request parameters, then execute rebuilds the model bean from the
 * service document cached under configCacheId and model, and resolves the option class named by
 * ocName. It then reduces that option class's control behavior to "single", "multiple" or
 * "expand". The JSP reads the result through getControl, getControlBehavior and getState. The
 * cached state and document come from the same cache entry, so a missing cache id or model leaves
 * all of them null.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IModelCache;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.ModelCacheFactory;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.main.BuildModel;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;

/**
 * Struts server-side action for the help me decide component
 */
public class HelpMeDecideAction extends BaseConfigAction {
	private static final YFCLogCategory log = YFCLogCategory.instance(HelpMeDecideAction.class);


    /**
     * Always returns "success" with controlURL pointing at HelpMeDecide.jsp, even when no document
     * is cached or parsing fails; in those cases the error is only logged and the view sees
     * whatever the control fields held before.
     */
    public String execute() throws ConfiguratorException, IOException {
        setupConfigContext();

        // Retrieve the service document cached for this model
        ServiceDocument serviceDoc = getCachedServiceDocument();
        if (serviceDoc != null) {

            // Read from the same cache entry as the document, so it is null whenever the document
            // lookup found no cache entry.
            currentState = getCachedState();
            // The catalog organization code comes from the session, not the request, so it must
            // have been stored there earlier in the session.
            String catalogOrgCode = (String) getUIContext().getSession().getAttribute("YIC_CATALOG_ORG_CODE");
            BuildModel modelBuilder = new BuildModel(catalogOrgCode);
            try {
                // A ConfiguratorException from parsing is caught below and logged, leaving
                // modelBean and the control unset.
                modelBean = modelBuilder.parseResponse(serviceDoc.toYFCDocument(), m_configurationDate);
                
                // Without an ocName parameter no control is resolved, and m_controlBehavior stays
                // as it was.
                if (currentOptionClass != null) {
                    m_currentOC = (IOptionClassBean) modelBean.getObject(currentOptionClass);
                    String behavior = OptionClassControls.getControlBehavior(
                            modelBean.getCatalogOrgCode(), m_currentOC.getControlName());
                    
                    // The checks run in order, so a behavior string containing both words, e.g.
                    // "single_multiple", becomes "single"; anything with neither, e.g. "radio",
                    // falls through to "expand".
                    if (behavior.indexOf("single") >= 0) {
                        m_controlBehavior = "single";
                    } else if (behavior.indexOf("multiple") >= 0) {
                        m_controlBehavior = "multiple";
                    } else {
                        m_controlBehavior = "expand";
                    }
                }
            }
            catch (ConfiguratorException ex) {
                log.error(ex.getMessage(), ex);
            }
        }
        else {
            log.error("Service document is null, cannot display current option class");
        }
        
        controlURL = "/sic/configurator/HelpMeDecide.jsp";
        return "success";
    }

    /**
     * Returns null unless both modelName and configCacheID are set, configCacheID is non-empty,
     * and ModelCacheFactory has an entry for that pair.
     */
    protected ServiceDocument getCachedServiceDocument() {
        ServiceDocument doc = null;
        if (modelName != null && configCacheID != null && 
                !configCacheID.equals("") && configCacheID.length() > 0) {
            IModelCache cache = ModelCacheFactory.get(configCacheID, modelName);
            if (cache != null) {
                doc = cache.getServiceDocument();
            }
        }
        
        return doc;
    }
    
    /**
     * Uses the same key rules as getCachedServiceDocument, so the two lookups find the same cache
     * entry or both find nothing.
     */
    protected IState getCachedState() {
        IState state = null;
        if (modelName != null && configCacheID != null && 
                !configCacheID.equals("") && configCacheID.length() > 0) {
            IModelCache cache = ModelCacheFactory.get(configCacheID, modelName);
            if (cache != null) {
                state = cache.getState();
            }
        }
        
        return state;
    }

    /**
     * The "model" property is stored in modelName, which is the second half of the cache key used
     * by both lookups.
     */
    @Override
    public String getModel() {
        return modelName;
    }

    @Override
    public void setModel(String name) {
        modelName = name;
    }
    
    public String getJsonString() {
        return jsonString;
    }
    
    public void setJsonString(String json) {
        jsonString = json;
    }
    
    public String getTabname() {
        return currentTab;
    }
    
    public void setTabname(String tab) {
        currentTab = tab;
    }
    
    /**
     * The "ocName" property names the option class that execute looks up in the rebuilt model
     * bean.
     */
    public String getOcName() {
        return currentOptionClass;
    }
    
    public void setOcName(String name) {
        currentOptionClass = name;
    }

    public String getControlURL() {
        return controlURL;
    }
    
    public void setControlURL(String url) {
        controlURL = url;
    }
    
    public String getConfigCacheId() {
        return configCacheID;
    }
    
    /**
     * An empty cache id is treated like a missing one by both cache lookups.
     */
    public void setConfigCacheId(String cid) {
        configCacheID = cid;
    }
    public void setCmd(String cmd)
    {
       m_cmd = cmd;
    }
    public void setMessageFlag(String flag)
    {
        m_messageFlag = flag;
    }
    
    public void setItemPath(String path)
    {
        m_itemPath = path;
    }

    public void setItemQty(String qty)
    {
        m_itemQty = qty;
    }

    public void setItemValue(String value)
    {
        m_itemValue = value;
    }

    public void setMultiSelect(String multi)
    {
        m_multiSelect = multi;
    }

    public void setRemovePick(String remove)
    {
        m_removePick = remove;
    }

    /**
     * The underscore in the method name makes Struts bind a request parameter named "_dc".
     */
    public void set_dc(String dc)
    {
        m_dc = dc;
    }
    
    public IOptionClassBean getControl() {
        return m_currentOC;
    }
    
    public void setControl(IOptionClassBean oc) {
        m_currentOC = oc;
    }
    
    public String getControlBehavior() {
        return m_controlBehavior;
    }
    
    public void setControlBehavior(String behavior) {
        m_controlBehavior = behavior;
    }
    
    public IState getState() {
        return currentState;
    }
    
    /**
     * Set by execute from the rebuilt model bean and exposed to the view as the "control"
     * property.
     */
    private IOptionClassBean m_currentOC = null;
    /**
     * After a successful execute with an ocName this is one of "single", "multiple" or "expand".
     */
    private String m_controlBehavior;
    private String jsonString;
    private String modelName;
    private String currentTab;
    private String currentOptionClass;
    private String controlURL;
    private String configCacheID;
    private IModelBean modelBean;
	private IState currentState;
	private String m_cmd;
	private String m_messageFlag;
	private String m_itemPath;
	private String m_itemQty;
	private String m_itemValue;
	private String m_multiSelect;
	private String m_removePick;
	private String m_dc;
}
