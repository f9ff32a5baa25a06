package com.ibm.xtools.transform.team;

import com.ibm.icu.text.MessageFormat;
import com.ibm.xtools.transform.core.ITransformContext;
import com.ibm.xtools.transform.core.internal.TransformCorePlugin;
import com.ibm.xtools.transform.core.internal.l10n.TransformCoreMessages;
import com.ibm.xtools.transform.core.utilities.ITransformUtilityDescriptor;
import com.ibm.xtools.transform.team.internal.TransformTeamStatusCodes;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * A transform that saves any modified editors associated with files to be modified during the
 * execution of a transform.
 */
public class SaveDirtyFilesUtility extends ValidateEditTransformUtility {

	/**
	 * Constructor for SaveDirtyFilesUtility.
	 */
	public SaveDirtyFilesUtility(ITransformUtilityDescriptor descriptor) {

		super(descriptor);

	}

	/**
	 * Saves the dirty editors of the affected files, after confirmation, then validates the edit.
	 */
	public void doExecute(ITransformContext context) throws Exception {

		Set<IFile> affectedFiles = getAffectedFiles(context);

		// Only look for dirty editors when there are files to save
		if (affectedFiles != null && affectedFiles.size() > 0) {

			// Gets all the dirty editors that are open on the affected files
			Set<IEditorPart> dirtyEditors = getDirtyEditors(affectedFiles);

			// The confirmation dialog is skipped when no open editor is dirty, so the user is only
			// asked when something would actually be saved.
			if (!dirtyEditors.isEmpty()) {

				// If the user declines, reportError throws a TransformException, so the saves
				// below and the validation in super.doExecute never run.
				verifySaveDirtyFilesStatus(context, dirtyEditors);

				for (final IEditorPart editorPart : dirtyEditors) {

					Display display = PlatformUI.getWorkbench().getDisplay();
					// Editors are UI objects and must be saved on the display thread; syncExec
					// also makes sure each save finishes before validateEdit runs on the same
					// files.
					display.syncExec(
						new Runnable() {
							public void run() {
								editorPart.doSave(new NullProgressMonitor());
							}
						});
				}
			}
		}

		// This runs whether or not any editor was saved, so read-only affected files are still
		// validated.
		super.doExecute(context);
	}

	/**
	 * Returns all the dirty editors associated to the files being modified in this transform
	 * @param affectedFiles
	 * @return Set of <code>IEditorPart</code> containing all the dirty editors associated to the
	 *         files being modified in this transform
	 */
	private Set<IEditorPart> getDirtyEditors(Set<IFile> affectedFiles) {

		// The capacity is only a hint; one file may be open in several editors, in different
		// windows or pages, and each dirty one is collected.
		Set<IEditorPart> set = new HashSet<IEditorPart>(affectedFiles.size());

		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();

		for (int i = 0; i < windows.length; i++) {
			IWorkbenchWindow window = windows[i];
			IWorkbenchPage[] pages = window.getPages();
			for (int j = 0; j < pages.length; j++) {
				IWorkbenchPage page = pages[j];

				IEditorPart[] editorParts = page.getDirtyEditors();

				for (int k = 0; k < editorParts.length; k++) {
					IEditorPart editorPart = editorParts[k];

					IEditorInput editorInput = editorPart.getEditorInput();

					// Only editors on workspace files can match an IFile in the affected set;
					// other inputs are ignored.
					if (editorInput instanceof FileEditorInput) {
						IFile file = ((FileEditorInput)editorInput).getFile();

						if (affectedFiles.contains(file)) {
							set.add(editorPart);
						}
					}
				}
			}
		}

		return set;
	}

	/**
	 * Checks whether the dirty editors associated to the files being modified in this transform
	 * should be saved.
	 * 
	 * @param context
	 * @param dirtyEditors
	 */
	protected void verifySaveDirtyFilesStatus(ITransformContext context, final Set<IEditorPart> dirtyEditors) {

		// A one-element array lets the anonymous Runnable hand its answer back to this thread; it
		// stays true if the dialog does not set it.
		final boolean[] result = new boolean[] {
			true
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(
			new Runnable() {
				public void run() {
					Shell shell =
						PlatformUI.getWorkbench().getDisplay().getActiveShell();

					String title = TransformCoreMessages.SaveModifiedResourcesDialogTitle;
					String message = TransformCoreMessages.SaveModifiedResourcesDialogLabel;

					result[0] = MessageDialog.openConfirm(shell, title, message);
				}
			});

		if (!result[0]) {
			MultiStatus status =
				new MultiStatus(TransformCorePlugin.getPluginId(), TransformTeamStatusCodes.TRANSFORM_EXECUTE_ERROR, TransformCoreMessages.SaveModifiedResources_ERROR, null);

			StringBuffer sb = new StringBuffer();
			for (Iterator<IEditorPart> iterator = dirtyEditors.iterator(); iterator.hasNext();) {
				IEditorPart editorPart = iterator.next();

				sb.append(" "); //$NON-NLS-1$

				// The cast holds because getDirtyEditors only collects editors whose input is a
				// FileEditorInput.
				IFile file = ((FileEditorInput)editorPart.getEditorInput()).getFile();

				sb.append(file.getFullPath());

			}

			String message = MessageFormat.format(TransformCoreMessages.SaveModifiedResources_INFO, new Object[] {
				sb
			});

			status.add(
				new Status(IStatus.ERROR, TransformCorePlugin.getPluginId(), TransformTeamStatusCodes.TRANSFORM_EXECUTE_ERROR, message, null));

			// reportError throws, so nothing after this call runs when the user cancels.
			reportError(status, context);

			return;
		}

	}

}
