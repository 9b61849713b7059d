package com.selnolia.reference.apps.configurator;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.IXmlPickMapper;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XmlPicks 
                 implements IXmlPickMapper
{
  private static final YFCLogCategory log = YFCLogCategory.instance(XmlPicks.class);

  // Hashmap of the Picks
  private Map m_picks = new HashMap();

  // List of invalid picks
  private ArrayList m_invalidPicks = new ArrayList();

  // Object of the ILineItemContainer which has a list of Line item
  private ILineItemContainer m_items = null;

  private IModelBean m_model = null;

  private String m_modelName = null;

  private IConfigurator m_configurator = null;
  
  // Map to store Line Item paths and Commerce keys
  private Map m_lineItemMap = new HashMap();

  public XmlPicks ()
  {
  }

  public IModelBean getModel ()
  {
    return m_model;
  }

  public ILineItemContainer getItems ()
  {
    return m_items;
  }
  
  /**
   * parse()
   * @param catalogOrgCode   - Org code of the catalog where configuration is defined
   * @param xml              - a serialized XML string of ILineItemContainer
   * @param configurationDate -
   * @param ignoreCustomerEntitlements -
   * @return IModelBean      - returns a IModelBean
   * @exception ConfiguratorException
   */
  public IModelBean parse(String catalogOrgCode, String xml, YTimestamp configurationDate, boolean ignoreCustomerEntitlements )
    throws ConfiguratorException
  {
    return parse( catalogOrgCode, xml, configurationDate, ignoreCustomerEntitlements, false ) ;
  }

  /**
   * parse()
   * @param catalogOrgCode   - Org code of the catalog where configuration is defined
   * @param xml              - a serialized XML string of ILineItemContainer
   * @param configurationDate -
   * @param ignoreCustomerEntitlements -
   * @param bSkipvalidation  - advise if validation need to be skipped
   * @return IModelBean      - returns a IModelBean
   * @exception ConfiguratorException
   */

  public IModelBean parse(String catalogOrgCode, String xml, YTimestamp configurationDate, boolean ignoreCustomerEntitlements, boolean bSkipvalidation )
  throws ConfiguratorException
  {
    // Get a handle on the configured item services
    IConfiguredItem configParser = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
    ILineItemContainer items = null;
    // get a ILineItemContainer object filled in from the serialized XML document
    try {
      // Parse failures of the serialized XML are rethrown wrapped in a ConfiguratorException.
      items = configParser.parse(xml);
    }
    catch( ConfiguredItemException ex )  {
      throw new ConfiguratorException(ex);
    }

    return parse( catalogOrgCode, items, configurationDate, ignoreCustomerEntitlements, bSkipvalidation );
  }  

  /**
   * parse( String, ILineItemContainer, YTimestamp, boolean )
   * @param catalogOrgCode
   * @param items ILineItemContainer object having Line item
   * @param configurationDate -
   * @param ignoreCustomerEntitlements -
   *
   * @return IModelBean
   * @exception ConfiguratorException
   */
  public IModelBean parse(String catalogOrgCode, ILineItemContainer items, YTimestamp configurationDate, boolean ignoreCustomerEntitlements )
    throws ConfiguratorException
  {
    return parse( catalogOrgCode, items, configurationDate, ignoreCustomerEntitlements, false);
  }
  
  /**
   * parse( String, ILineItemContainer, YTimestamp, boolean, boolean )
   * 
   * Loads the model and walks the line items, collecting picks for each of them.
   *
   * @param catalogOrgCode - Org code of the catalog where configuration is defined
   * @param items ILineItemContainer object having Line item
   * @param configurationDate -
   * @param ignoreCustomerEntitlements -
   * @param bSkipvalidation - to advise if submodel validation need to be skipped or not
   * 
   * @return IModelBean
   * @exception ConfiguratorException
   */
  public IModelBean parse(String catalogOrgCode, ILineItemContainer items, YTimestamp configurationDate, boolean ignoreCustomerEntitlements, boolean bSkipvalidation )
    throws ConfiguratorException
  {
    // m_items must be set before the model lookup, because getModelName() reads the model name
    // from it. The pick, invalid-pick and commerce-key maps are never cleared, so calling parse
    // twice on one instance adds to the earlier results.
    m_items = items;

    m_configurator = (IConfigurator)OMWrapper.getObject(IConfigurator.class);

    // set the model
    m_model = m_configurator.getModel(catalogOrgCode, getModelName());

    // The walk starts at the major line item with an empty parent path.
    walkItems("", m_items.getMajorLineItem(),configurationDate, ignoreCustomerEntitlements, bSkipvalidation);

    return m_model;
  }

  /**
   * getModelName()
   *
   * @return String
   */
  public String getModelName()
  {
    //get Model name from the ILineItemContainer
    return m_items.getModelName();
  }

  /**
   * getPicks()
   *
   * @return Map
   */
  public Map getPicks ()
  {

    if( log.isVerboseEnabled() ) {
      Iterator i = m_picks.keySet().iterator();
      while(i.hasNext())
      {
        String key = (String)i.next();
        Object val = m_picks.get(key);
        log.verbose("XmlPicks- " + key + "=" + val);
      }
    }

    // This returns the live map, so changes made by the caller show up in later calls.
    return m_picks;
  }

  // Not supported here; always returns null.
  public Map getUevSels() {
     return null;
  }

  /**
   * Return picks visited during walkItems() that are no longer valid
   * 
   * @return ArrayList of picks with picks visited during walkItems() that are no longer valid
   */
  public ArrayList getPunchinPickErrors()
  {
    // An empty list is returned as null, so callers test for null rather than for size.
    if (m_invalidPicks.size() > 0)
    {      
      return m_invalidPicks;
    }
    else
    {
      return null;
    }
  }  

  private String escapeXML(String value)
  {
    // Null becomes an empty attribute value rather than the text "null".
    if (value == null)
    {
      return "";
    }
    else 
    {
      return XMLUtils.escapeXML(value, true);
    }
  }

  // Builds an XML document of the global, non-UI and non-CONFIG properties of a submodel.
  protected String buildSubProperties(ArrayList properties, IModelBean model)
  {
    StringBuffer propsBuffer = new StringBuffer();

    propsBuffer.append("<?xml version='1.0'?>\n");
    propsBuffer.append("<properties>\n");

    if (properties != null)
      for (int i = 0; i < properties.size(); i++) {
        IPresStateEntry ipse = (IPresStateEntry)properties.get(i);
        ConfigProperty prop = (ConfigProperty)ipse.getProperty();

        // exclude non-global properties
        String scope = model.getPropertyScope(prop.getName());
        // Only properties whose scope is global are written. UI and CONFIG properties, null
        // values, and types other than the five handled below are left out.
        if (!scope.equals("global"))
          continue;

        if (prop.getName().startsWith("UI: ") || prop.getName().startsWith("CONFIG: "))
          continue;

        int type = prop.getType();

        Object value = prop.getValue();
        if (value == null)
          continue;

        // The name is qualified by the entry's path, for example path "Root.Disk" and property
        // "Size" give "Root.Disk.Size".
        String name = ipse.getPath() + "." + prop.getName();

        String typeString = null;

        // _parent is kind of special so ignore it.
        if (name.startsWith("_parent"))
          continue;

        if (type == IProperty.NUMERIC) {
          propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='numeric' value='").append(escapeXML(value.toString())).append("' />\n");;
        }
        else if (type == IProperty.INTEGER) {
          propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='int' value='").append(escapeXML(value.toString())).append("' />\n");;
        }
        else if (type == IProperty.STRING) {
          propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='string' value='").append(escapeXML(value.toString())).append("' />\n");;
        }
        else if (type == IProperty.LIST) { // as well as lists
          propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='list' value='").append(escapeXML(value.toString())).append("' />\n");;
        }
        else if (type == IProperty.DATE) {
          propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='date' value='").append(escapeXML(value.toString())).append("' />\n");;
        }
     }

    propsBuffer.append("</properties>\n");

    return propsBuffer.toString();
  }  
  
  //Method returns the line item path as Key and CommerceKey as Value
  public Map getCommerceKeyMap()
  {
    return m_lineItemMap;
  }

  private void walkItems(String name, ILineItem currentItem, YTimestamp configurationDate, boolean ignoreCustomerEntitlements, boolean bSkipvalidation )
  throws ConfiguratorException, BadTypeException
  {
    if (currentItem != null)
    {
      ArrayList children = null;

      String path = null;
      // The dotted path is the key for model lookups and the commerce key map. The top-level item,
      // walked with an empty name, is keyed by its own name, for example "Root", and its child
      // becomes "Root.Disk".
      if (name.length() > 0)
        path = name + "." + currentItem.getName();
      else
        path = currentItem.getName();

      IItemBean ib     = null;
      String specialProp = null;
      String subModel    = null;
      String commerceKey = null;

      //Storing the CommerceKey of all the available LineItems by path.
      if( ( commerceKey = currentItem.getCommerceItemKey() ) != null )
          m_lineItemMap.put( path, commerceKey );

      //Only look up items with a quantity that are not rule picked;
      //those not found in the model are recorded as invalid picks.
      if( ( currentItem.getQuantity() > 0 ) && !( currentItem.getIsRulePicked() ) )
      {
        try
        {
            ib = m_model.getObject(path);
            if (ib != null) specialProp = ib.getStringProperty("UI: UEV ATTACH");
        }
        catch ( ConfiguratorException ce) 
        {
            log.warn(" Controller - punched in with a pick that is no longer valid:" + path);      
        }
        
        // ib is also null when getObject threw, so failed lookups and missing beans both count as
        // invalid picks.
        if ( ib == null ) m_invalidPicks.add( currentItem );
      }
      
      if (ib != null) subModel = ib.getStringProperty("CONFIG: SUBMODEL NAME");
      // A blank submodel name is treated the same as no submodel.
      if (subModel != null && subModel.trim().length() == 0) subModel = null;

      // option class with a submodel
      if( (ib != null) && (subModel != null) && (ib.getType() == IItemBean.OPTION_CLASS) )
      {
          // Need to create a new pick in the model...
          String key = String.valueOf(ib.getId());
          IOptionClassBean ocb = (IOptionClassBean)ib;

          // Get the original children before we replace with the submodel item bean
          ArrayList subModelChildren = ocb.getChildren();

          ArrayList lineItemList = currentItem.getLineItems();
          // Each child line item of the option class becomes a new option item under it. It is
          // flagged to be ignored in the quote and carries the class's submodel settings.
          int amount = lineItemList.size();

          //Walk each selection and create a pick for the model.
          for( int i = 0; i < amount; i++ )
          {
            //Initialize container objects
            IConfiguredItem configTransfer = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
            ILineItemContainer container   = (ILineItemContainer)OMWrapper.getObject(ILineItemContainer.class);

            //Create Bean for each pick.
            OptionItemBean oib = new OptionItemBean();

            //Declarations
            ILineItem subItem  = (ILineItem)lineItemList.get( i );
            String  newItemName    = subItem.getName(); 
            String newItemDesc = subItem.getDescription();
            String           subModelConfiguration = null;
            ArrayList     subChildren = subItem.getLineItems();
            ArrayList     sublog      = new ArrayList();
            ArrayList                 props       = new ArrayList();
            String                    subProps    = null;
            String                    subkey      = null;
            String                    mName       = null;

            //Variable to store the Model Name
            mName = ocb.getStringProperty( "CONFIG: SUBMODEL NAME" );

            // Initialize Option Item Bean
            oib.setName( newItemName );
            oib.setDescription( newItemDesc );

            // Transfer submodel properties to new pick
            /*CONFIG: SUBMODEL NAME**/
            oib.set("CONFIG: SUBMODEL NAME", mName);
            /*CONFIG: SUBMODEL RETURN*/
            oib.set("CONFIG: SUBMODEL RETURN", ocb.getStringProperty("CONFIG: SUBMODEL RETURN"));
            /*CONFIG: VALIDATE SUBMODEL*/
            oib.set("CONFIG: VALIDATE SUBMODEL", ocb.getStringProperty("CONFIG: VALIDATE SUBMODEL"));
            /*CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN*/
            oib.set("CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN", ocb.getStringProperty("CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN"));

            /*Mark the new pick to be ignored in the quote*/
            oib.set("UI: IGNORE IN QUOTE", "yes");

            /*So now re-add the selection to the modelBean*/
            m_model.addObject(ocb,oib, Integer.parseInt( subItem.getItemId()) ); 

            // The pick key is the new bean's id, and it is read only after the bean has been added
            // to the model.
            subkey = String.valueOf( oib.getId() );

              // Add a pick for the new item with the line item's quantity
              m_picks.put(subkey,new Integer(subItem.getQuantity()));
          }
          
          // Add the submodel option class itself to the picks list
          m_picks.put(key,new Integer(currentItem.getQuantity()));
      }

      // File List branch (type 2: option item)
      if ( (ib != null) && (children = currentItem.getLineItems()) != null &&
            ib.getType() == IItemBean.OPTION_ITEM &&
            currentItem.getValue() != null && currentItem.getValue().equals("filelist")
          )
      {
          IOptionItemBean oi = (IOptionItemBean)ib;

          String values = null;

          String key = String.valueOf(ib.getId());
          m_picks.put(key,new Integer(currentItem.getQuantity()));

          // get values
          for (int i=0; i < children.size(); i++) {
            ILineItem il = (ILineItem)children.get(i);
            // Null or empty values at the start are dropped, while later ones are kept. The values
            // "", "a", "", "b" give "a\n\nb". With no children, a null value is stored under the
            // uev key. These special branches do not walk the children.
            if (   (values == null)
                || (values.length() == 0) )
            {
                values = il.getValue();
            }
            else { // add additional files
                values = values + "\n" + il.getValue();
            }

          }

          // add them to the hash
          m_picks.put("uev"+ib.getId(),values);
      }
      // Notes branch
      else if ( (ib != null) && (children = currentItem.getLineItems()) != null &&
                 ib.getType() == IItemBean.OPTION_ITEM &&
                 currentItem.getValue() != null && currentItem.getValue().equals("notes")
              )
      {
        IOptionItemBean oi = (IOptionItemBean)ib;

        String values = null;

        String key = String.valueOf(ib.getId());
        m_picks.put(key,new Integer(currentItem.getQuantity()));
        
        // get values
        for (int i=0; i < children.size(); i++) {
          ILineItem il = (ILineItem)children.get(i);
          if (   (values == null)
              || (values.length() == 0) )
          {
            values = il.getValue();
          }
          else { // add additional notes
            values = values + "\n" + il.getValue();
          }

        }

        // add them to the hash
        m_picks.put("uev"+ib.getId(),values);
      }
      // File upload branch
      else if ( (ib != null) && (children = currentItem.getLineItems()) != null &&
                 ib.getType() == IItemBean.OPTION_ITEM &&
                 currentItem.getValue() != null && currentItem.getValue().equals("fileupload")
              )
      {
        IOptionItemBean oi = (IOptionItemBean)ib;

        String values = null;

        String key = String.valueOf(ib.getId());
        m_picks.put(key,new Integer(currentItem.getQuantity()));
        
        // get values
        for (int i=0; i < children.size(); i++) {
          ILineItem il = (ILineItem)children.get(i);
          if (   (values == null)
              || (values.length() == 0) )
          {
            values = il.getValue();
          }
          else { // add additional files
            values = values + "\n" + il.getValue();
          }

        }

        // add them to the hash
        m_picks.put("uev"+ib.getId(),values);
      }
      // Submodel branch
      else if ( (ib != null) && (children = currentItem.getLineItems()) != null &&
                 ib.getType() == IItemBean.OPTION_ITEM &&
                 subModel != null && subModel.trim().length() > 0
              )
      {
        String key = String.valueOf(ib.getId());

        IConfiguredItem configTransfer = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
        ILineItemContainer container   = (ILineItemContainer)OMWrapper.getObject(ILineItemContainer.class);

        // Get subModel information.
        ArrayList childList = currentItem.getLineItems();
        String    subModelConfiguration = null;

        String mName = ib.getStringProperty("CONFIG: SUBMODEL NAME");

        //Only keep skipping validation if the submodel disable property is set.
        if (bSkipvalidation) 
        {
            //This property provides the submodel developer a way to skip validation.
            String disableProp = ib.getStringProperty(
                "CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN");
            // bSkipvalidation is a parameter copy, so clearing it affects only this item. This
            // branch does not walk the children, so nothing below it sees the change.
            if (!"true".equalsIgnoreCase(disableProp) && !"yes".equalsIgnoreCase(disableProp)) 
            {
                bSkipvalidation = false;    //Validate if the property is not set.
            }
        }

        ArrayList traceLog = new ArrayList();
        ArrayList props = new ArrayList();

        String                    subProps    = null;
        int qtyDivisor=currentItem.getQuantity();
        // If the line items have children then convert them into a submodel configuration
        if (childList.size() > 0)
        {
          ArrayList subitems=null;
          container.setModelName(mName);
          for( int i = 0; i < childList.size(); i++ )
          {
            ILineItem li = (ILineItem) childList.get(i);
            // Clones are added to the container, and their quantities are divided afterwards
            // through getAllLineItems.
            ILineItem clonedLineItem = (ILineItem) li.clone();
            container.addLineItem(clonedLineItem);
          }
          subitems=container.getAllLineItems();          
          for( int i = 0; i < subitems.size(); i++ )
          {
          	ILineItem li = (ILineItem) subitems.get(i);
          	// Integer division scales each submodel line back to one unit of the parent. A parent
          	// quantity of 3 turns child quantities of 6 and 4 into 2 and 1. A parent quantity of 0
          	// throws ArithmeticException here.
          	li.setQuantity(li.getQuantity()/qtyDivisor);
          }
          try {
            subModelConfiguration = configTransfer.toXML( container, "UTF-8" );
          }
          catch( ConfiguredItemException ex ) { throw new ConfiguratorException(ex); }

          //Set the generated XML as the nested configuration of the item
          ib.setNestedConfiguration(subModelConfiguration);

          // If validation is not to be skipped then validate.
          // By default the bSkipvalidation will be false until whenever a parse API
          // with the boolean argument bSkipvalidation is passed as true.
          if( !bSkipvalidation )	
          {         
             // validate fills props, and buildSubProperties reads props below. When validation is
             // skipped, props stays empty and the nested properties become an empty properties
             // document.
             m_configurator.validate(subModelConfiguration, traceLog, props, 
                m_model.getCatalogOrgCode(), configurationDate, ignoreCustomerEntitlements);
          }         
          
          // Build properties for submodel (if we have any)
          subProps = buildSubProperties(props,m_model);
          // The nested properties are set only when the item has child lines. An item without
          // children keeps whatever nested configuration and properties it had before.
          ib.setNestedProperties(subProps);

        }
         
        //This always needs to run 
        m_picks.put(key,new Integer(currentItem.getQuantity()));

        // A uev entry is stored only for a non-empty value. A null or empty value leaves any
        // earlier uev entry for this id untouched.
        if( currentItem.getValue() != null && currentItem.getValue().length() > 0 )
        {
          m_picks.put( "uev" + ib.getId(), currentItem.getValue() );
        }              
      }// submodel branch END
      else if (ib != null) {
         String key = String.valueOf(ib.getId());

        // Adjust quantity for ratio
        double r = ib.getRatio();
        double rr = ib.getRawRatio();
        int qty = currentItem.getQuantity();
        // The block runs when either ratio differs from 1.0, but only r divides the quantity. The
        // result is rounded, not truncated: qty 6 with r 4.0 gives 1.5, which becomes a pick of 2.
        if ((r != 1.0) || (rr != 1.0)) {
          double nqty = Math.round(qty/r);
          if (log.isVerboseEnabled())
            log.verbose("r=" + r + " rr=" + rr + " qty=" + qty + " nqty=" + nqty);
          qty = (int)nqty;
        }
        // This uses the same key as the submodel option-class branch above. For such an option
        // class, this ratio-adjusted quantity replaces the one stored there.
        m_picks.put(key,new Integer(qty));
            
        if( currentItem.getValue() != null && currentItem.getValue().length() > 0 )
        {
          m_picks.put( "uev" + ib.getId(), currentItem.getValue() );
        }        
        
        //For an option class with children but no selected line items, add a "none" pick
        try {
          IItemBean modelItem = null;
          IOptionClassBean optionClass = null;

          if ((modelItem = m_model.getObject(ib.getFullName())) != null)
          {
            if (modelItem.getType() == IItemBean.OPTION_CLASS)
            {
              optionClass = (IOptionClassBean) modelItem;

              if (optionClass != null && optionClass.getChildren().size() > 0)
              {
                if ( (children = currentItem.getLineItems()) != null &&
                     children.size() == 0
                   )
                   m_picks.put("" + ib.getId() + "none", new Integer(-1));
              }
            }
          }
        } catch (Exception e) {
          // A ConfiguratorException thrown by getObject here is also wrapped again rather than
          // logged, unlike the lookup near the top.
          throw new ConfiguratorException(e);
        }

        // not in a file list or some other special branch, so just walk the children
        if ((children = currentItem.getLineItems()) != null)
        {           
            // Children are walked with this item's path as their prefix, so their model lookups
            // use the dotted full path.
            for (int i=0; i < children.size(); i++) {
                ILineItem il = (ILineItem)children.get(i);
                walkItems(path, il, configurationDate, ignoreCustomerEntitlements, bSkipvalidation );
            }
        }

      } //else walk each LineItem, branch
      else {
          // No item bean for this line item, but still walk its children.
          if ((children = currentItem.getLineItems()) != null)
          {
              for (int i = 0; i < children.size(); i++)
              {
                  ILineItem il = (ILineItem)children.get(i);
                  walkItems(path, il, configurationDate, ignoreCustomerEntitlements, bSkipvalidation );
              }
          }
      }            

    }
  }

  public List<IStateEntry> getExternalInputProperties()
  {
      // External input properties are not supported here, and this always returns null.
      return null;
  }

}
