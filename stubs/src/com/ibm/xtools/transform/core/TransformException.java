/*
 * Stand-in for the transformation framework's core, which can't be had: written from the calls
 * that the transform team plug-in makes.
 */
package com.ibm.xtools.transform.core;

import org.eclipse.core.runtime.IStatus;

/**
 * Stops a transformation; unchecked, and it keeps the status for the caller.
 */
public class TransformException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final IStatus status;

	public TransformException(IStatus status, Throwable cause, ITransformContext context) {
		super(status.getMessage(), cause);
		this.status = status;
	}

	public IStatus getStatus() {
		return status;
	}
}
