/*
 * Prepares a maintenance model launch from a submitted configuration. When the selectState
 * parameter is "on", orderBomToServicePicks parses the ConfigXML parameter and validates it as an
 * order. It also builds and validates a container for the model named by the Model parameter,
 * passes both to fillPricesClearFlags, and publishes the maintenance XML. Otherwise the model name
 * is passed through unchanged. The request attribute stateFlag tells the view which path ran, 1 or
 * 0, and firingPhase is copied through whenever it is present.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.util.ArrayList;

public class LaunchModelController extends BaseConfigAction
{

    /** Class for YFC logging */
    private static final YFCLogCategory log = YFCLogCategory.instance(LaunchModelController.class);

    /**
     * selectState must equal "on" exactly; null or any other value takes the pass-through branch.
     */
    public String execute() throws ICCException, IOException
     {
        String selectState = this.m_request.getParameter("selectState");
        String firingPhase = this.m_request.getParameter("firingPhase");
        if ((selectState != null) && (selectState.equals("on")))
        {
            try
            {
                orderBomToServicePicks();
            }
            catch (InvalidModelPathException e)
            {
                e.printStackTrace();
                // The path exception is wrapped so callers only see ConfiguratorException or
                // ICCException from this branch.
                throw new ConfiguratorException(e);
            }
            catch (ConfiguratorException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
        else
        {
            // The Model parameter is stored as received, without any decoding.
            String encodedModel = this.m_request.getParameter("Model");
            this.m_request.setAttribute("maintModelName", encodedModel);
            this.m_request.setAttribute("stateFlag", new Long(0L));
        }
        if (firingPhase != null)
        {
            this.m_request.setAttribute("firingPhase", firingPhase);
        }
        return "success";
    }
    /**
     * The calls must run in this order: parse, validate the order, build the maintenance
     * container, switch the firing phase, validate it, then fill prices.
     */
    protected void orderBomToServicePicks() throws ICCException, InvalidModelPathException, ConfiguratorException
    {
        String modelName = this.m_request.getParameter("Model");
        String xml = this.m_request.getParameter("ConfigXML");

        ArrayList traceLog = new ArrayList();
        ArrayList props = new ArrayList();
        ArrayList traceLogMaintainance = new ArrayList();
        // Both objects come from OMWrapper, and the same configurator instance is used for every
        // step below, including the firing-phase change.
        IConfigurator configurator = (IConfigurator)OMWrapper.getObject(IConfigurator.class);

        IConfiguredItem configuredItem = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);

        ArrayList contractprops = new ArrayList();
        // One state object is shared by the order validation and the maintenance validation.
        IState state = configurator.createNewState();
        ILineItemContainer container = null;
        try
        {
            // A parse failure is rethrown as ICCException before any session data is read.
            container = configuredItem.parse(xml);
        }
        catch (ConfiguredItemException ex)
        {
            throw new ICCException(ex);
        }
        // These session attributes supply the currency, customer and organization context for both
        // validate and buildContainer.
        String currency = (String)getUIContext().getSession().getAttribute("YIC_CURRENCY");
        String customerId = (String)getUIContext().getSession().getAttribute("YIC_CUST_ID");
        String enterpriseCode = (String)getUIContext().getSession().getAttribute("YIC_ENT_CODE");
        String organizationCode = (String)getUIContext().getSession().getAttribute("YIC_ORG_CODE");
        String catalogOrgCode = (String)getUIContext().getSession().getAttribute("YIC_CATALOG_ORG_CODE");

        ILineItemContainer orderContainer = configurator.validate(state, container, traceLog, props,
                                                                  currency, customerId,
                                                                  enterpriseCode, organizationCode,
                                                                  catalogOrgCode,
                                                                  getConfigurationDate(),
                                                                  ignoreCustomerEntitlements());
        // The maintenance container is built from the model name, not from the parsed XML, using
        // the same customer and organization context as the order.
        ILineItemContainer maintainanceContainer = configurator.buildContainer(modelName, currency, customerId,
                                                                               enterpriseCode, organizationCode,
                                                                               catalogOrgCode,
                                                                               getConfigurationDate(),
                                                                               ignoreCustomerEntitlements());
        // Set after the order validation, so only the second validate call runs after this phase
        // is set.
        configurator.setFiringPhase("serviceContractCreate");

        // This overload takes only the catalog organization code, date and entitlement flag; its
        // trace goes to traceLogMaintainance.
        maintainanceContainer = configurator.validate(state,
                                                      maintainanceContainer, traceLogMaintainance,
                                                      contractprops, catalogOrgCode,
                                                      getConfigurationDate(),
                                                      ignoreCustomerEntitlements());
        // Each trace entry is cast to ConfigLog, and the loop runs only when verbose logging is
        // on.
        if (log.isVerboseEnabled())
        {
            for (int i = 0; (traceLogMaintainance != null) && (i < traceLogMaintainance.size()); i++)
            {
                ConfigLog logEntry = (ConfigLog)traceLogMaintainance.get(i);

                log.verbose(logEntry.getMessage());
            }
        }

        // The order container is passed first and the maintenance container second.
        configurator.fillPricesClearFlags(orderContainer, maintainanceContainer);
        String MaintConfigXML = null;
        try
        {
            MaintConfigXML = configuredItem.toXML(maintainanceContainer, "UTF-8");
        }
        catch (ConfiguredItemException ex)
        {
            throw new ICCException(ex);
        }
        // A stateFlag of 1 tells the view that MaintConfigXML is present.
        this.m_request.setAttribute("MaintConfigXML", MaintConfigXML);
        this.m_request.setAttribute("stateFlag", new Long(1L));
    }
}
