/* Stand-in for the Eclipse workbench's IWorkbenchWindow (org.eclipse.ui.workbench); no member is called. */
package org.eclipse.ui;

public interface IWorkbenchWindow {
}
