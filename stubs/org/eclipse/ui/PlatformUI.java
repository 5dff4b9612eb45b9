/*
 * Stand-in for the Eclipse workbench's PlatformUI (org.eclipse.ui.workbench): the real one needs a
 * full OSGi launch of the RCP client. The host sets the workbench when the client starts.
 */
package org.eclipse.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public final class PlatformUI {

	private static volatile IWorkbench workbench;

	private static final IPreferenceStore PREFERENCE_STORE = new PreferenceStore();

	private PlatformUI() {
	}

	/**
	 * @throws IllegalStateException if no workbench is running
	 */
	public static IWorkbench getWorkbench() {
		IWorkbench current = workbench;
		if (current == null) {
			throw new IllegalStateException("Workbench has not been created yet."); //$NON-NLS-1$
		}
		return current;
	}

	public static boolean isWorkbenchRunning() {
		return workbench != null;
	}

	/**
	 * @return the workbench preference store (kept in memory)
	 */
	public static IPreferenceStore getPreferenceStore() {
		return PREFERENCE_STORE;
	}

	/**
	 * Stand-in only: called by the host when the client starts, and with <code>null</code> when
	 * it closes.
	 */
	public static void setWorkbench(IWorkbench newWorkbench) {
		workbench = newWorkbench;
	}
}
