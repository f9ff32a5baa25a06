/*
 * Stand-in for the transformation framework's core, which can't be had: written from the calls
 * that the transform team plug-in makes.
 */
package com.ibm.xtools.transform.core.internal.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * The core's texts for the dialog that saves modified resources.
 */
public class TransformCoreMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.xtools.transform.core.internal.l10n.TransformCoreMessages"; //$NON-NLS-1$

	public static String SaveModifiedResourcesDialogTitle;

	public static String SaveModifiedResourcesDialogLabel;

	public static String SaveModifiedResources_ERROR;

	public static String SaveModifiedResources_INFO;

	static {
		NLS.initializeMessages(BUNDLE_NAME, TransformCoreMessages.class);
	}

	private TransformCoreMessages() {
		// Cannot create an instance of this class
	}
}
