package com.obmenix.isxc.surveillance.model;

import com.obmenix.isxc.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Provide static access to a resource bundle that is loaded once and kept for
 * the life of the running application.
 * 
 * 
 */
public class DirectResourceBundle
	extends PropertyResourceBundle {

	private static final String BUNDLE_NAME = "com.obmenix.isxc.surveillance.model.resource"; //$NON-NLS-1$

	/**
	 * The resource bundle based off the default classloader for this package
	 * and the default locale. This resource bundle will not change based off
	 * locale changes.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = getBundle(BUNDLE_NAME);

	private static final Logger LOGGER = Logger.getInstance();

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	public DirectResourceBundle(InputStream inputStream) throws IOException {
		super(inputStream);
	}

	/**
	 * Get a string from the resource bundle associated with this utility class.
	 * If the key is invalid, the error is logged and an empty string will be
	 * returned.
	 * 
	 * @param key
	 *            the key of the string desired.
	 * @return a string for the specified key.
	 */
	public static String getStringDirect(String key) {
		String result = null;

		try {
			result = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			LOGGER.logError(e.getKey() + " could not be located in the resource bundle.", e); //$NON-NLS-1$
		}

		if (result == null) {
			result = EMPTY_STRING;
		}

		return result;
	}

}
