/*
 * Eclipse service factory that creates a fresh SurveillanceService whenever ISurveillanceService
 * is requested and returns null for any other interface.
 */
package com.obmenix.isxc.surveillance.model.internal;

import com.obmenix.isxc.surveillance.model.ISurveillanceService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class SurveillanceServiceFactory extends AbstractServiceFactory {

	public SurveillanceServiceFactory() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.services.AbstractServiceFactory#create(java.lang.Class, org.eclipse.ui.services.IServiceLocator, org.eclipse.ui.services.IServiceLocator) */
	@SuppressWarnings("rawtypes")
	@Override
	public Object create(final Class serviceInterface, final IServiceLocator parentLocator,
			final IServiceLocator locator) {
		// Each call builds a new instance, and this factory keeps no reference to it.
		if (serviceInterface.equals(ISurveillanceService.class)) {
			return new SurveillanceService();
		}
		return null;
	}
}
