package com.ibm.xtools.transform.team.internal.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Manages the structured NLS strings for the Transform Team plug-in.
 */
public class TransformTeamMessages extends NLS {

	// The name of the Resource bundle of the <code>TransformTeamMessages</code>
	// class and all its subclasses
	private static final String BUNDLE_NAME = "com.ibm.xtools.transform.team.internal.l10n.TransformTeamMessages"; //$NON-NLS-1$

	/**
	 * NLS fills each public static String field from the bundle entry with the same name, so a
	 * field must keep its key's exact spelling.
	 */
	public static String Transform_ERROR_validateEditFailed;
	
	public static String ValidateEdit_readOnlyFile;

	public static String ProgressMonitor_CheckReadOnlyStatus;

	public static String ProgressMonitor_Complete;

	public static String ProgressMonitor_Start;

	public static String ProgressMonitor_UpdatingFiles;

	/**
	 * The save dialog currently takes its strings from the core message class, not from these
	 * fields.
	 */
	public static String SaveModifiedResourcesDialogTitle;
	
	public static String SaveModifiedResourcesDialogLabel;
	
	public static String SaveModifiedResources_ERROR;

	public static String SaveModifiedResources_INFO;

	static {
		// Initialize resource bundle by passing in the name of the resource bundle and the calling
		// class
		NLS.initializeMessages(BUNDLE_NAME, TransformTeamMessages.class);
	}

	private TransformTeamMessages() {
		// Cannot create an instance of this class
	}
}
