package com.obmenix.isxc.surveillance.model;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Provide localization strings for the model plugin of IXC for Surveillance.
 * 
 * 
 */
public final class Messages
	extends NLS {

	/** Bundle of locale specific messages. */
	private static final String BUNDLE_NAME = "com.obmenix.isxc.surveillance.model.messages"; //$NON-NLS-1$
	//The locale dependent string message resource bundle.
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String LastMotion;

	public static String no;

	public static String offline;

	public static String online;

	public static String series;

	public static String Address;

	public static String Model;

	public static String Location;

	public static String PodLabel;

	public static String CameraLabel;

	public static String Licensed;

	public static String Description;

	public static String deviceGroups;

	public static String expired;

	public static String loadingSurveillanceModel;

	public static String Status;

	public static String yes;

	public static String updatingClipTags;

	// Initialize the messages
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Constructor for messages class
	 */
	private Messages() {
		// Prevent instantiation of this class.
	}

	/**
	 * Determines the locale proper message with the default value.
	 * 
	 * @param key
	 *            the key used to retrieve the proper value.
	 * @return the locale proper string with the default value. If the key was
	 *         invalid it will have the key surrounding by exclamation marks.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
