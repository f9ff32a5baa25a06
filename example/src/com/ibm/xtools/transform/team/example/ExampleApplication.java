/*
 * Links each command-line path into an "example" project, then runs a workbench that opens a text
 * editor on each link and adds a Transform menu. The menu action calls transform. It registers the
 * same files on a non-silent context and runs SaveDirtyFilesUtility, printing the outcome to
 * standard output. The files list is filled completely before the workbench starts and is only
 * read afterwards.
 */
package com.ibm.xtools.transform.team.example;

import com.ibm.xtools.transform.core.ITransformContext;
import com.ibm.xtools.transform.core.TransformContext;
import com.ibm.xtools.transform.core.TransformException;
import com.ibm.xtools.transform.team.SaveDirtyFilesUtility;
import com.ibm.xtools.transform.team.ValidateEditTransformUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;

/**
 * Does the part of the transformation framework, which can't be had: links the files named on the
 * command line into a workspace project, opens a workbench with an editor on each, and offers one
 * menu command that registers them on a context and runs <code>SaveDirtyFilesUtility</code>.
 */
public class ExampleApplication implements IApplication {

	/**
	 * Filled once by start, in argument order, and read by postStartup and transform.
	 */
	private final List<IFile> files = new ArrayList<IFile>();

	public Object start(IApplicationContext context) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("example"); //$NON-NLS-1$
		// The project is created only when missing, so a later run reuses it.
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		for (String arg : (String[])context.getArguments().get(IApplicationContext.APPLICATION_ARGS)) {
			// A relative argument is resolved against the working directory.
			IPath path = IPath.fromOSString(new File(arg).getAbsolutePath());
			IFile file = project.getFile(path.lastSegment());
			// The link name is the last path segment. For example, a/x.txt and b/x.txt both become
			// /example/x.txt: REPLACE relinks it to b/x.txt, and the list holds that file twice.
			file.createLink(path, IResource.REPLACE, null);
			files.add(file);
		}
		Display display = PlatformUI.createDisplay();
		try {
			// Blocks until the workbench closes. The result is EXIT_OK whatever the workbench
			// returns.
			PlatformUI.createAndRunWorkbench(display, new Advisor());
			return EXIT_OK;
		} finally {
			// Runs even when the workbench fails: it saves the workspace, including the links, and
			// then disposes of the display.
			ResourcesPlugin.getWorkspace().save(true, null);
			display.dispose();
		}
	}

	public void stop() {
		// The workbench closes with its window
	}

	/**
	 * Runs the utility the way the framework would, printing what came back.
	 */
	private void transform() throws Exception {
		// Not silent, so the utility may prompt the user in a dialog.
		ITransformContext context = new TransformContext(false);
		ValidateEditTransformUtility.addAffectedFiles(context, files);
		SaveDirtyFilesUtility utility = new SaveDirtyFilesUtility(null);
		// Refused when nothing was registered, for example when no arguments were given.
		if (!utility.canAccept(context)) {
			System.out.println("No affected file is registered: nothing to run."); //$NON-NLS-1$
			return;
		}
		try {
			utility.doExecute(context);
			System.out.println("Done: saved and validated " + files); //$NON-NLS-1$
		} catch (TransformException e) {
			// A failure prints the top message and then each child's message, indented by two
			// spaces.
			System.out.println(e.getStatus().getMessage());
			for (IStatus child : e.getStatus().getChildren()) {
				System.out.println("  " + child.getMessage()); //$NON-NLS-1$
			}
		}
	}

	private class Advisor extends WorkbenchAdvisor {

		public String getInitialWindowPerspectiveId() {
			return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
		}

		public void postStartup() {
			// Runs once the first window is open, so an active page exists. Opening an editor that
			// fails stops startup with an unchecked exception.
			IWorkbenchPage page = getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow().getActivePage();
			for (IFile file : files) {
				try {
					IDE.openEditor(page, file, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}

		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {
				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
					return new ActionBarAdvisor(actionBars) {
						// Builds a single Transform menu with one action. A TransformException is
						// already handled inside transform, so only other failures are rethrown
						// unchecked.
						protected void fillMenuBar(IMenuManager menuBar) {
							MenuManager menu = new MenuManager("Transform"); //$NON-NLS-1$
							menu.add(new Action("Save and Validate Affected Files") { //$NON-NLS-1$
								public void run() {
									try {
										transform();
									} catch (Exception e) {
										throw new RuntimeException(e);
									}
								}
							});
							menuBar.add(menu);
						}
					};
				}
			};
		}
	}
}
