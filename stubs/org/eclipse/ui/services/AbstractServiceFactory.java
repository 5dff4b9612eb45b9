/* Stand-in for the Eclipse workbench's AbstractServiceFactory (org.eclipse.ui.workbench). */
package org.eclipse.ui.services;

public abstract class AbstractServiceFactory {

	/**
	 * Creates the service for the given interface.
	 *
	 * @return the service, or <code>null</code> if this factory does not make it
	 */
	@SuppressWarnings("rawtypes")
	public abstract Object create(Class serviceInterface, IServiceLocator parentLocator,
			IServiceLocator locator);
}
