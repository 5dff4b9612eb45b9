/* Stand-in for the Eclipse workbench's IProgressService (org.eclipse.ui.workbench), called members only. */
package org.eclipse.ui.progress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;

public interface IProgressService extends IRunnableContext {

	/**
	 * Runs the runnable with a progress monitor, in a separate thread when <code>fork</code>.
	 */
	@Override
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException;
}
