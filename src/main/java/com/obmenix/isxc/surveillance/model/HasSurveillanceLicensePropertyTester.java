package com.obmenix.isxc.surveillance.model;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

public class HasSurveillanceLicensePropertyTester
	extends PropertyTester {

	/**
	 * Test to see whether a usable surveillance license exists.
	 */
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		boolean result = false;

		// If the Active workbench window is not null.
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			// Get the surveillance model service in order to check the license
			// status.
			ISurveillanceService survModel = (ISurveillanceService) PlatformUI.getWorkbench().getService(
					ISurveillanceService.class);
			if (survModel != null) {
				result = survModel.hasUsableSurveillanceLicense();
			}
		}

		return result;
	}

}
