/* Stand-in for the Eclipse workbench's IServiceLocator (org.eclipse.ui.workbench). */
package org.eclipse.ui.services;

@SuppressWarnings("rawtypes")
public interface IServiceLocator {

	/**
	 * @return the service registered for the given interface, or <code>null</code>
	 */
	public Object getService(Class api);
}
