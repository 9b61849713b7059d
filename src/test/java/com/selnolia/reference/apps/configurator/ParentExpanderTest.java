package com.selnolia.reference.apps.configurator;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.main.Configurator;

/** ParentExpander on the sample model, whose root holds Chassis=tower. */
public class ParentExpanderTest {

	@Test
	public void dottedNameSearchesTheParentsOfItsPath() throws Exception {
		Configurator cfg = new Configurator();
		IModelBean m = cfg.getModel(null, "Matrix/PCs/Desktops/MXDS_002D7500");
		// An empty map configures the model with no picks.
		ConfigState state = (ConfigState) cfg.configure(m, new HashMap<String, Object>(), false, null);
		state.setCurrentObject(m.getObject("MXDS-7500.Warranty.Warranty_1Y"));
		// not on the warranty option class: found on its parent, the model
		assertEquals("tower", new ParentExpander().handle(state, new ArrayList<Object>(Arrays.asList("MXDS-7500.Warranty.Chassis", "desktop"))));
	}
}
