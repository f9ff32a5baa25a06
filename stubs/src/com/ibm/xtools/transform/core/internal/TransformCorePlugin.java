/*
 * Stand-in for the transformation framework's core, which can't be had: written from the calls
 * that the transform team plug-in makes.
 */
package com.ibm.xtools.transform.core.internal;

import org.eclipse.core.runtime.Plugin;

/**
 * The activator of the stand-in bundle.
 */
public class TransformCorePlugin extends Plugin {

	private static TransformCorePlugin plugin;

	public TransformCorePlugin() {
		super();
		plugin = this;
	}

	/**
	 * @return the bundle's symbolic name
	 */
	public static String getPluginId() {
		return plugin.getBundle().getSymbolicName();
	}
}
