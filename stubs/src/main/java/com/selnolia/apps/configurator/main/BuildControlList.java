// Stand-in for the configurator engine's control list builder (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.WalkModel;

import java.util.ArrayList;

/**
 * Lists the model's option classes (the controls of the page), in model order.
 */
public class BuildControlList extends WalkModel {
	private final ArrayList<IOptionClassBean> m_controls = new ArrayList<IOptionClassBean>();

	public BuildControlList(IModelBean model) {
		super(model);
	}

	public int onItemEntry(IItemBean item) {
		if (item instanceof IOptionClassBean) {
			m_controls.add((IOptionClassBean)item);
		}
		return 1;
	}

	public ArrayList getControlList() { return m_controls; }
}
