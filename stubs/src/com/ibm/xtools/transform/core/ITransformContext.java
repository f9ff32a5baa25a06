/*
 * Stand-in for the transformation framework's core, which can't be had: written from the calls
 * that the transform team plug-in makes.
 */
package com.ibm.xtools.transform.core;

/**
 * The context a transformation runs in: named properties and whether it may ask the user.
 */
public interface ITransformContext {

	/**
	 * The property under which the host puts the transformation's progress monitor.
	 */
	String PROGRESS_MONITOR = "ProgressMonitor"; //$NON-NLS-1$

	Object getPropertyValue(String propertyId);

	void setPropertyValue(String propertyId, Object value);

	/**
	 * @return true when the transformation runs without asking the user
	 */
	boolean isSilent();
}
