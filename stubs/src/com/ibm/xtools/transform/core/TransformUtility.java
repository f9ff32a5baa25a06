/*
 * Stand-in for the transformation framework's core, which can't be had: written from the calls
 * that the transform team plug-in makes.
 */
package com.ibm.xtools.transform.core;

import com.ibm.xtools.transform.core.utilities.ITransformUtilityDescriptor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The base of the utilities that the framework runs on a transform context.
 */
public abstract class TransformUtility {

	/**
	 * @param descriptor
	 *            the descriptor the framework made the utility from; no caller asks for it again
	 */
	public TransformUtility(ITransformUtilityDescriptor descriptor) {
		super();
	}

	/**
	 * @return the monitor the host put in the context, else a monitor that reports nowhere
	 */
	protected IProgressMonitor getProgressMonitor(ITransformContext context) {
		Object monitor = context.getPropertyValue(ITransformContext.PROGRESS_MONITOR);
		return monitor instanceof IProgressMonitor ? (IProgressMonitor)monitor : new NullProgressMonitor();
	}

	protected static void setPropertyInContext(ITransformContext context, String propertyId, Object value) {
		context.setPropertyValue(propertyId, value);
	}
}
