package com.selnolia.api.apps.configurator;

/**
 * The prices and entitlements an IConfigurator retrieved for a model; opaque to its callers.
 */
public interface IPricingCache {
}
