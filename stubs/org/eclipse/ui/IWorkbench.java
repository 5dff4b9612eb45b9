/* Stand-in for the Eclipse workbench's IWorkbench (org.eclipse.ui.workbench), called members only. */
package org.eclipse.ui;

import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.services.IServiceLocator;

public interface IWorkbench extends IServiceLocator {

	public IProgressService getProgressService();

	/**
	 * @return the active workbench window, or <code>null</code> if there is none
	 */
	public IWorkbenchWindow getActiveWorkbenchWindow();
}
