package com.obmenix.isxc.surveillance.model;

import org.eclipse.swt.graphics.Image;

/**
 * The <code>IImageHandler</code> acts as an interface to retrieve Images by a
 * key. This allows clients to provide any images that they want to and
 * encapsulates how a widget retrieves the necessary images.
 * 
 * 
 */
public interface IImageHandler {
	/**
	 * A base method that will allow for arbitrary string keys to be used to
	 * retrieve images based on the key. Implementers and widgets should decide
	 * what keys map to which images before implementing this interface.
	 * 
	 * @param key
	 *            A key to specify which image to assign.
	 * @return The image that the widget should display based on the key.
	 */
	public Image getImage(String key);
}
