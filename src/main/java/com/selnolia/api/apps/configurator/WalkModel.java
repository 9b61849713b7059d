package com.selnolia.api.apps.configurator;

import java.util.ArrayList;

/**
 * Walks a model depth-first: every option class, then its option items, in model order.
 * onItemEntry returns 0 to go on into the children, anything else to skip them.
 */
public abstract class WalkModel {
	protected IModelBean m_modelBean;

	public WalkModel(IModelBean model) { m_modelBean = model; }

	public void doWalk() throws ConfiguratorException {
		if (m_modelBean != null) {
			walk(m_modelBean.getChildren());
		}
	}

	private void walk(ArrayList children) throws ConfiguratorException {
		for (int i = 0; (children != null) && (i < children.size()); i++) {
			IItemBean item = (IItemBean)children.get(i);
			if ((onItemEntry(item) == 0) && (item instanceof IOptionClassBean)) {
				walk(((IOptionClassBean)item).getChildren());
			}
		}
	}

	public abstract int onItemEntry(IItemBean item);
}
