/*
 * Stand-in for GMF's FileModificationValidator, which is not served: it hands the files on to the
 * workspace's validateEdit.
 */
package org.eclipse.gmf.runtime.common.ui.resources;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;

/**
 * Asks whether files may be modified.
 */
public class FileModificationValidator {

	private static final FileModificationValidator INSTANCE = new FileModificationValidator();

	public static FileModificationValidator getInstance() {
		return INSTANCE;
	}

	/**
	 * @param shell
	 *            the shell to ask the user in, or null to ask no one
	 * @return the workspace's answer
	 */
	public IStatus validateEdit(IFile[] files, Object shell) {
		return ResourcesPlugin.getWorkspace().validateEdit(files, shell);
	}
}
