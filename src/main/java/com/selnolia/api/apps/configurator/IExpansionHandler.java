package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;

/**
 * Expands one ${function(args)} of a description.
 */
public interface IExpansionHandler {
	public String handle(IState state, ArrayList args);
}
