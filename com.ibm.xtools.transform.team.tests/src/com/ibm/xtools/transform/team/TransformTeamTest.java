/*
 * Tests the validate-edit and save-dirty-files utilities on real files in a project named "p",
 * which is created before each test and deleted after it. Each test registers files on a
 * TransformContext through the static addAffectedFile and addAffectedFiles methods. It then calls
 * canAccept or doExecute and checks the registered set, the progress log, the status of a thrown
 * TransformException, or the file's contents on disk. The save tests post a runnable to the
 * display that waits for the save dialog and presses one of its buttons while doExecute blocks.
 */
package com.ibm.xtools.transform.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.xtools.transform.core.ITransformContext;
import com.ibm.xtools.transform.core.TransformContext;
import com.ibm.xtools.transform.core.TransformException;
import com.ibm.xtools.transform.core.internal.l10n.TransformCoreMessages;
import com.ibm.xtools.transform.team.internal.l10n.TransformTeamMessages;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the utilities on real workspace files, in the workbench that the UI test harness starts.
 */
public class TransformTeamTest {

	/**
	 * All editor and dialog work goes through this display with syncExec, asyncExec or timerExec.
	 */
	private final Display display = PlatformUI.getWorkbench().getDisplay();

	private IProject project;

	@BeforeEach
	public void createProject() throws Exception {
		// The project is named "p", so a file a.txt has the full path /p/a.txt, which
		// reportsAReadOnlyFileWhenSilent looks for in the status.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("p"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
	}

	@AfterEach
	public void deleteProject() throws Exception {
		// Passing false closes every editor without saving, so a dirty editor left by openDirty is
		// dropped without a prompt before the project is deleted.
		display.syncExec(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
		project.delete(true, null);
	}

	private IFile file(String name, boolean readOnly) throws Exception {
		IFile file = project.getFile(name);
		// Every file starts with the content "old", so the save tests can tell from the disk
		// whether the editor's "new" text was written.
		file.create(new ByteArrayInputStream("old".getBytes()), true, null); //$NON-NLS-1$
		file.setReadOnly(readOnly);
		return file;
	}

	@Test
	public void registersEachFileOnce() throws Exception {
		ITransformContext context = new TransformContext(true);
		// b is only a handle: the file is never created.
		IFile a = file("a.txt", false), b = project.getFile("b.txt"); //$NON-NLS-1$ //$NON-NLS-2$
		ValidateEditTransformUtility.addAffectedFile(context, null);
		ValidateEditTransformUtility.addAffectedFiles(context, Arrays.asList(a, "c.txt", project, null)); //$NON-NLS-1$
		ValidateEditTransformUtility.addAffectedFiles(context, Arrays.asList(b, a));
		ValidateEditTransformUtility.addAffectedFile(context, a);
		// Only a and b are expected: the nulls, the String and the project are not registered, and
		// a counts once although it is added three times; b is kept although it does not exist.
		assertEquals(new HashSet<IFile>(Arrays.asList(a, b)), ValidateEditTransformUtility.getAffectedFiles(context));
	}

	@Test
	public void acceptsOnlyOnceFilesAreRegisteredOnTheContext() throws Exception {
		ITransformContext context = new TransformContext(true);
		ValidateEditTransformUtility validate = new ValidateEditTransformUtility(null);
		SaveDirtyFilesUtility save = new SaveDirtyFilesUtility(null);
		ValidateEditTransformUtility.addAffectedFile(context, null);
		// A context on which only null was added is refused by both utilities.
		assertFalse(validate.canAccept(context));
		assertFalse(save.canAccept(context));
		ValidateEditTransformUtility.addAffectedFile(context, project.getFile("a.txt")); //$NON-NLS-1$
		assertTrue(validate.canAccept(context));
		assertTrue(save.canAccept(context));
		// A fresh context is refused by the same instance, so acceptance depends on the context
		// and not on the utility.
		assertFalse(validate.canAccept(new TransformContext(true)));
	}

	@Test
	public void validatesWritableAndNewFilesInTheWorkbench() throws Exception {
		final List<Object> log = new ArrayList<Object>();
		ITransformContext context = new TransformContext(false);
		// Subtask names and worked amounts go into one list in call order, so the test can check
		// both the work sequence and where each message falls.
		context.setPropertyValue(ITransformContext.PROGRESS_MONITOR, new NullProgressMonitor() {
			public void subTask(String name) {
				log.add(name);
			}

			public void worked(int work) {
				log.add(Integer.valueOf(work));
			}
		});
		IFile a = file("a.txt", false), b = project.getFile("b.txt"); //$NON-NLS-1$ //$NON-NLS-2$
		ValidateEditTransformUtility.addAffectedFiles(context, Arrays.asList(a, b));
		new ValidateEditTransformUtility(null).doExecute(context);
		List<Object> worked = new ArrayList<Object>(log);
		worked.removeIf(o -> o instanceof String);
		// With the messages removed, the work units must come in exactly this order: 50, 50, 0,
		// 100, 100.
		assertEquals(Arrays.asList(50, 50, 0, 100, 100), worked);
		assertEquals(TransformTeamMessages.ProgressMonitor_Start, log.get(0));
		assertTrue(log.contains(TransformTeamMessages.ProgressMonitor_UpdatingFiles));
		assertTrue(log.contains("Checking whether a.txt is read-only")); //$NON-NLS-1$
		assertEquals("Validate edit complete", log.get(log.size() - 1)); //$NON-NLS-1$
		// Validation must leave a writable and must not create b.
		assertFalse(a.isReadOnly());
		assertFalse(b.exists());
	}

	@Test
	public void reportsAReadOnlyFileWhenSilent() throws Exception {
		ITransformContext context = new TransformContext(true);
		IFile a = file("a.txt", true); //$NON-NLS-1$
		ValidateEditTransformUtility.addAffectedFile(context, a);
		// The context is silent, so a read-only file makes doExecute throw instead of asking. The
		// path may be in the top message or in any child status.
		IStatus status = assertThrows(TransformException.class, () -> new ValidateEditTransformUtility(null).doExecute(context)).getStatus();
		assertFalse(status.isOK());
		assertTrue((status.getMessage() + Arrays.toString(status.getChildren())).contains("/p/a.txt")); //$NON-NLS-1$
		assertTrue(a.isReadOnly());
	}

	/**
	 * Opens a dirty editor on the file, registers the file on the context, and presses the button
	 * with the label in the save dialog once it opens on the display thread.
	 */
	private IEditorPart openDirty(final IFile file, ITransformContext context, final String label) {
		// The one-element array lets the lambda hand the opened editor back to this thread.
		final IEditorPart[] editor = new IEditorPart[1];
		display.syncExec(() -> {
			try {
				editor[0] = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			ITextEditor text = (ITextEditor)editor[0];
			// Changing the document makes the editor dirty while the file on disk still holds
			// "old"; the cast requires a text editor for the file.
			text.getDocumentProvider().getDocument(text.getEditorInput()).set("new"); //$NON-NLS-1$
		});
		ValidateEditTransformUtility.addAffectedFile(context, file);
		// The runnable is queued before the caller starts doExecute. It looks for a shell with the
		// save dialog's title, and if none is open yet it schedules itself again 100 ms later
		// until one appears.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (TransformCoreMessages.SaveModifiedResourcesDialogTitle.equals(shell.getText())) {
						press(shell, label);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		return editor[0];
	}

	/**
	 * Searches child composites depth first and fires Selection on every button whose text equals
	 * the label, not only on the first.
	 */
	private static void press(Composite composite, String label) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Button && label.equals(((Button)control).getText())) {
				control.notifyListeners(SWT.Selection, null);
			} else if (control instanceof Composite) {
				press((Composite)control, label);
			}
		}
	}

	@Test
	public void savesTheDirtyEditorsWhenTheUserAgrees() throws Exception {
		ITransformContext context = new TransformContext(false);
		IFile a = file("a.txt", false); //$NON-NLS-1$
		// Pressing OK must save the editor: it is no longer dirty and the disk holds "new".
		IEditorPart editor = openDirty(a, context, "OK"); //$NON-NLS-1$
		new SaveDirtyFilesUtility(null).doExecute(context);
		assertFalse(editor.isDirty());
		assertEquals("new", Files.readString(a.getLocation().toFile().toPath())); //$NON-NLS-1$
	}

	@Test
	public void keepsTheDirtyEditorsWhenTheUserCancels() throws Exception {
		ITransformContext context = new TransformContext(false);
		IFile a = file("a.txt", false); //$NON-NLS-1$
		IEditorPart editor = openDirty(a, context, "Cancel"); //$NON-NLS-1$
		// Pressing Cancel must throw with the core's save error as its message, with the file's
		// full path in the first child status, and must leave the editor dirty and the disk at
		// "old".
		TransformException e = assertThrows(TransformException.class, () -> new SaveDirtyFilesUtility(null).doExecute(context));
		assertEquals(TransformCoreMessages.SaveModifiedResources_ERROR, e.getStatus().getMessage());
		assertTrue(e.getStatus().getChildren()[0].getMessage().contains(a.getFullPath().toString()));
		assertTrue(editor.isDirty());
		assertEquals("old", Files.readString(a.getLocation().toFile().toPath())); //$NON-NLS-1$
	}
}
