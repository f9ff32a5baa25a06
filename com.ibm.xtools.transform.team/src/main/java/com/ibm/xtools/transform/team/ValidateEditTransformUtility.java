package com.ibm.xtools.transform.team;

import com.ibm.xtools.transform.core.ITransformContext;
import com.ibm.xtools.transform.core.TransformException;
import com.ibm.xtools.transform.core.TransformUtility;
import com.ibm.xtools.transform.core.utilities.ITransformUtilityDescriptor;
import com.ibm.xtools.transform.team.internal.TeamPlugin;
import com.ibm.xtools.transform.team.internal.TransformTeamStatusCodes;
import com.ibm.xtools.transform.team.internal.l10n.TransformTeamMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gmf.runtime.common.ui.resources.FileModificationValidator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * A transform that invokes ValidateEdit on a set of resources to determine that they can be
 * modified.
 */
public class ValidateEditTransformUtility extends TransformUtility {

	/**
	 * Each phase reports at most this many units of work, whatever the number of files.
	 */
	private static final int PROGRESS_MONITOR_WORK_UNITS = 100;

	/**
	 * Constructs a new ValidateEditTransform.
	 * 
	 * @param descriptor
	 *            this transform descriptor
	 */
	public ValidateEditTransformUtility(ITransformUtilityDescriptor descriptor) {
		super(descriptor);
	}

	/**
	 * The affected-file set lives in the context under this key, so every utility run on the same
	 * context shares one set.
	 */
	private static final String AFFECTED_FILES = "com.ibm.xtools.transform.team.ValidateEditTransformUtility.AFFECTED_FILES"; //$NON-NLS-1$

	/**
	 * Registers the specified file as an affected file (that is, affected by some
	 * transform) that will be included in the next validateEdit operation.
	 * 
	 * @param context
	 *            the transform context
	 * @param file
	 *            the file to be included in the next validateEdit operation
	 */
	public static void addAffectedFile(ITransformContext context, IFile file) {
		// Null files are ignored so that later calls such as file.exists() never meet a null
		// element.
		if (file == null) {
			return;
		}
		HashSet files = getAffectedFiles(context);
		files.add(file);
	}

	/**
	 * Registers the specified list of files as affected files (that is, affected by some
	 * transform) that will be included in the next validateEdit operation. Elements that are
	 * not files are ignored.
	 * 
	 * @param context
	 *            the transform context
	 * @param fileList
	 *            the list of files to be included in the next validateEdit operation
	 */
	public static void addAffectedFiles(ITransformContext context, List fileList) {
		if (fileList == null) {
			return;
		}
		HashSet files = getAffectedFiles(context);
		for (Iterator iter = fileList.iterator(); iter.hasNext();) {
			Object o = iter.next();
			if (o instanceof IFile) {
				// The set removes duplicates, so adding the same file twice validates it only
				// once.
				files.add(o);
			}
		}
	}

	/**
	 * @return the affected files stored in the context, created on first use
	 */
	protected static HashSet getAffectedFiles(ITransformContext context) {
		HashSet files =
			(HashSet)context.getPropertyValue(AFFECTED_FILES);
		if (files == null) {
			files = new HashSet();
			// The new set is stored before it is returned, so later calls add to the same instance
			// instead of making a fresh one.
			setPropertyInContext(context, AFFECTED_FILES, files);
		}
		return files;
	}
	
	/**
	 * Invokes <code>ValidateEdit</code> on the existing read-only affected files to determine
	 * that they can be modified.
	 * <p>
	 * If validateEdit fails or any of the files remain read-only, an error is reported. When the
	 * workbench is running and the context is not silent, the active shell is used as the parent
	 * of any dialog.
	 * </p>
	 * 
	 * @param context The transform context
	 */
	public void doExecute(ITransformContext context) throws Exception {
		IStatus status = null;
		final IProgressMonitor monitor = getProgressMonitor(context);
		monitor.subTask(TransformTeamMessages.ProgressMonitor_Start);
		
		////////
		// Validate Edit
		////////
		final IFile[] affectedFiles = getFilesToValidate(context);
				
		// The validator may prompt the user, so with a running workbench it runs on the display
		// thread with the active shell as parent; headless or silent runs pass a null shell.
		if (PlatformUI.isWorkbenchRunning() && !context.isSilent()) {
			final List result = new ArrayList();
			final Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(new Runnable() {
				public void run() {
					monitor.subTask(TransformTeamMessages.ProgressMonitor_UpdatingFiles);
					result.add(FileModificationValidator.getInstance().validateEdit(
							affectedFiles, display.getActiveShell()));
				}
			});
			// syncExec has returned by now, so the Runnable has already put its one status in the
			// list.
			status = (IStatus)result.get(0);
		} else {
			status = FileModificationValidator.getInstance().validateEdit(
					affectedFiles, null);
		}
		monitor.worked(PROGRESS_MONITOR_WORK_UNITS);

		// If there are any problems related to validateEdit, report error
		if (status != null && status.getSeverity() != IStatus.OK) {
			reportError(status, context);
			// Fills in the work the skipped write check would have reported; reportError throws,
			// though, so this line is not reached.
			monitor.worked(PROGRESS_MONITOR_WORK_UNITS);
		} else {
			////////
			// Verify writable status
			////////
			status = verifyWriteStatus(affectedFiles, monitor);
			if (status != null && status.getSeverity() != IStatus.OK) {
				reportError(status, context);
			}
		}

		monitor.subTask(TransformTeamMessages.ProgressMonitor_Complete);

	}
	
	public boolean canAccept(ITransformContext context) {
		HashSet files = getAffectedFiles(context);
		// The utility only takes part when some transform has registered at least one affected
		// file.
		return !files.isEmpty();
	}
	
	/**
	 * Reports an error and throw a <code>TransformException</code> when such error occurs
	 * in a transform execution.
	 * 
	 * @param status the error status
	 * @param context The transform context
	 */
	protected void reportError(IStatus status, ITransformContext context) {
		// Throwing here stops the transform; callers should not expect control to come back.
		throw new TransformException(status, status.getException(), context);
	}

	/**
	 * Gets the list of files to pass to validateEdit.  This consists of all existing affected files that are read-only.
	 * 
	 * @param context
	 * @return
	 */
	private IFile[] getFilesToValidate(ITransformContext context) {
		final IProgressMonitor monitor = getProgressMonitor(context);
		int progress = 0;
		// Get the list of affected files
		HashSet<IFile> affectedFiles = getAffectedFiles(context);
		int numAffectedFiles = affectedFiles.size();
		ArrayList<IFile> filesToValidate = new ArrayList<IFile>(numAffectedFiles);
		
		// Integer division drops the remainder, for example 100 / 3 = 33 per file; the leftover 1
		// is reported after the loop.
		int increment = numAffectedFiles == 0 ? 0 : PROGRESS_MONITOR_WORK_UNITS / numAffectedFiles;
		
		// Keep only the existing read-only files
		for (IFile file : affectedFiles) {
			final String message = NLS.bind(TransformTeamMessages.ProgressMonitor_CheckReadOnlyStatus, file.getName());
			monitor.subTask(message);
			// Files that do not exist yet, or are already writable, need no validateEdit.
			if (file.exists() && file.isReadOnly()) {
				filesToValidate.add(file);
			}
			// This guard keeps the running total from going above 100; when there are more than
			// 100 files the increment is 0.
			if (PROGRESS_MONITOR_WORK_UNITS - progress >= increment) {
				progress += increment;
				monitor.worked(increment);
			}
		}
		
		// Adds the remainder so this phase always reports exactly 100 units, including 100 when
		// there are no files.
		monitor.worked(PROGRESS_MONITOR_WORK_UNITS - progress);
		
		return filesToValidate.toArray(new IFile[0]);
	}
	
	/**
	 * Verifies that all the files in the list are writable.  If any file is not writable an error will be added.
	 * 
	 * @param files The list of files to check
	 * @param monitor The progress monitor
	 * @return <code>IStatus</code> containing all errors that were found.
	 */
	private IStatus verifyWriteStatus(IFile[] files, IProgressMonitor monitor) {
		MultiStatus status = new MultiStatus(TeamPlugin.getPluginId(), 
				TransformTeamStatusCodes.TRANSFORM_EXECUTE_ERROR,
				TransformTeamMessages.Transform_ERROR_validateEditFailed,
				null);

		int progress = 0;
		int numFiles = files.length;
		int increment = numFiles == 0 ? 0 : PROGRESS_MONITOR_WORK_UNITS / numFiles;
		for (int i = 0; i < files.length; i++) {
			IFile file = files[i];
			String message = NLS.bind(TransformTeamMessages.ProgressMonitor_CheckReadOnlyStatus, file.getName());
			monitor.subTask(message);
			
			if (file.isReadOnly()) {
				message = NLS.bind(TransformTeamMessages.ValidateEdit_readOnlyFile, file.getFullPath().toString());
				status.add(new Status(IStatus.ERROR, TeamPlugin.getPluginId(),
						TransformTeamStatusCodes.TRANSFORM_EXECUTE_ERROR,
						message,
						null));
			}

			if (PROGRESS_MONITOR_WORK_UNITS - progress >= increment) {
				progress += increment;
				monitor.worked(increment);
			}
		}
		
		monitor.worked(PROGRESS_MONITOR_WORK_UNITS - progress);
		
		// The MultiStatus is always returned, never null; with no read-only files its severity
		// stays OK.
		return status;
	}
}
