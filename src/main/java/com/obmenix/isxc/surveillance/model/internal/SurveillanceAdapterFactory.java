/*
 * Eclipse adapter factory that turns a Thumbnail, SurveillanceCamera or SurveillanceDevice into
 * one of the types in TYPES. Requests walk down the chain from the thumbnail to its current
 * camera, then to that camera's device. The device finally yields itself, its pod or its bot, and
 * anything not resolved along the way is null.
 */
package com.obmenix.isxc.surveillance.model.internal;

import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;

public class SurveillanceAdapterFactory implements IAdapterFactory {
	@SuppressWarnings("rawtypes")
	private static final Class[] TYPES = { Pod.class, Bot.class, SurveillanceDevice.class, Device.class };
	private final List<Class> supportedTargets = Arrays.asList(TYPES);

	public SurveillanceAdapterFactory() {
		// Default constuctor
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	@SuppressWarnings({ "rawtypes" })
	@Override
	public Object getAdapter(final Object adaptableObject, final Class adapterType) {
		Object result = null;
		// Target types outside TYPES, and adaptables of any other class, give null.
		if (supportedTargets.contains(adapterType)) {
			if (adaptableObject instanceof Thumbnail) {
				result = adaptThumbnail((Thumbnail) adaptableObject, adapterType);
			} else if (adaptableObject instanceof SurveillanceCamera) {
				result = adaptSurveillanceCamera((SurveillanceCamera) adaptableObject, adapterType);
			} else if (adaptableObject instanceof SurveillanceDevice) {
				result = adaptSurveillanceDevice((SurveillanceDevice) adaptableObject, adapterType);
			}
		}

		return result;
	}

	@SuppressWarnings({ "rawtypes" })
	private Object adaptThumbnail(final Thumbnail thumbnail, final Class adapterType) {
		if (Thumbnail.class.equals(adapterType)) {
			return thumbnail;
		} else {
			// Uses getSurveillanceCamera, so it adapts the thumbnail's current camera from the
			// service rather than the one captured at its construction.
			return adaptSurveillanceCamera(thumbnail.getSurveillanceCamera(), adapterType);
		}
	}

	@SuppressWarnings({ "rawtypes" })
	private Object adaptSurveillanceCamera(final SurveillanceCamera camera, final Class adapterType) {
		if (SurveillanceCamera.class.equals(adapterType)) {
			return camera;
		} else {
			return adaptSurveillanceDevice(camera.getSurveillanceDevice(), adapterType);
		}
	}

	@SuppressWarnings({ "rawtypes" })
	private Object adaptSurveillanceDevice(final SurveillanceDevice device, final Class adapterType) {
		if (SurveillanceDevice.class.equals(adapterType)) {
			return device;
		} else if (Pod.class.equals(adapterType) || Device.class.equals(adapterType)) {
			// Pod and the general Device request both give the device's pod, never its bot.
			return device.getPod();
		} else if (Bot.class.equals(adapterType)) {
			return device.getBot();
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class[] getAdapterList() {
		return TYPES;
	}
}
