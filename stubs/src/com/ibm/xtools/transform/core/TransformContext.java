/*
 * Stand-in for the transformation framework's core, which can't be had: written from the calls
 * that the transform team plug-in makes.
 */
package com.ibm.xtools.transform.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The plain context the framework hands to its utilities: properties in a map and a silent flag.
 */
public class TransformContext implements ITransformContext {

	private final Map<String, Object> properties = new HashMap<String, Object>();

	private final boolean silent;

	public TransformContext(boolean silent) {
		this.silent = silent;
	}

	public Object getPropertyValue(String propertyId) {
		return properties.get(propertyId);
	}

	public void setPropertyValue(String propertyId, Object value) {
		properties.put(propertyId, value);
	}

	public boolean isSilent() {
		return silent;
	}
}
