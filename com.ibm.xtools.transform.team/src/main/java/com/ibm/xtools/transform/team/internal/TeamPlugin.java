package com.ibm.xtools.transform.team.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class TeamPlugin extends Plugin {
	
	/**
	 * Set by the constructor when the framework makes the plugin instance; it is null before that.
	 */
	private static TeamPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * Returns the plugin instance.
	 * 
	 * @return the plugin
	 */
	public static TeamPlugin getPlugin() {
		return plugin;
	}
	
	/**
	 * Gets the plugin id associated
	 * to this plugin.
	 * 
	 * @return the plugin id
	 */
	public static String getPluginId() {
		// Throws a NullPointerException if it is called before the plugin has been constructed.
		return getPlugin().getBundle()
			.getSymbolicName();
	}


	public TeamPlugin() {
		super();
		plugin = this;
	}

}
