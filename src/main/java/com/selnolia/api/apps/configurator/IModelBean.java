package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;
import java.util.Map;

/**
 * A loaded configuration model: its properties, option classes and option items.
 * Objects are found by id (model 0, then file order) or by full name ("Model.OptionClass.Item").
 */
public interface IModelBean {
	public int getId();

	public String getName();

	public String getFullName();

	public String getDescription();

	public String getExpandedDescription(IState state) throws ConfiguratorException;

	/** The repository path the model was loaded from, e.g. "Matrix/PCs/Desktops/MXDS_002D7500". */
	public String getModelPath();

	public String getCatalogOrgCode();

	public String getSku();

	public String getStringProperty(String name);

	public IPropertyList getProperties();

	public boolean exists(String name);

	public void set(String name, String value);

	public void set(IProperty property);

	/** "global" for the properties visible to nested models, else "local". */
	public String getPropertyScope(String name);

	/** The option classes (IOptionClassBean), in model order. */
	public ArrayList getChildren();

	public IItemBean getObject(int id) throws ConfiguratorException;

	public IItemBean getObject(String fullName) throws ConfiguratorException;

	public IItemBean getParentObject(int id) throws ConfiguratorException;

	/** id (Integer) -> IItemBean of every object of the model. */
	public Map getIdObjectMap();

	/** Adds an option item to an option class, with the given id (a new id when that one is taken or < 0). */
	public void addObject(IOptionClassBean optionClass, IOptionItemBean item, int id);

	/** Property names the model takes from its parent (name -> parent path.name). */
	public Map getInputProperties();

	/** Property names the model hands back to its parent (name -> parent path.name). */
	public Map getOutputProperties();
}
