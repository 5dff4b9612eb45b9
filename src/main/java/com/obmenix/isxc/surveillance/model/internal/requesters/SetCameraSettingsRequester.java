/*
 * Collects devices and optional motion and block-out settings, then sends one settings change for
 * all of them. Callers construct it with the general settings and call add for each device and the
 * optional setters. These calls must come before the request is decorated, because
 * decorateHttpHints reads the fields at that point. Each device adds its pod ID as a repeated
 * nbDeviceID parameter, and the full device list and the settings also go as XML.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.camera.CameraBlockOutSettings;
import com.netbotz.camera.CameraMotionSettings;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This requester sets the supplied camera settings on all cameras supplied
 * in the "devices" parameter.
 *
 */
public class SetCameraSettingsRequester extends AbstractXmlServerRequester {

	private final Collection<SurveillanceDevice> _devices;
	private final SurveillanceCameraSettings _settings;
	private CameraMotionSettings _motion;
	private CameraBlockOutSettings _blockout;

	public SetCameraSettingsRequester(final SurveillanceCameraSettings settings, final Host host) {
		super(host, "/nbc/compress/surveillance/camera/set", false);
		_settings = settings;
		_devices = new ArrayList<SurveillanceDevice>();
	}

	public void setCameraMotionSettings(final CameraMotionSettings motion) {
		_motion = motion;
	}

	public void setCameraBlockOutSettings(final CameraBlockOutSettings blockout) {
		_blockout = blockout;
	}

	public void add(final SurveillanceDevice device) {
		_devices.add(device);
	}

	/** {@inheritDoc} */
	@Override
    protected HttpHints decorateHttpHints(final HttpHints h) throws IOException {
        final HttpHints hints = super.decorateHttpHints(h);
        for (final SurveillanceDevice dev : _devices) {
			hints.addParameter("nbDeviceID", dev.getPod().getId());
		}
		hints.addParameter("devices", this.objectToXml(_devices));
		hints.addParameter("settings", this.objectToXml(_settings));

		// Motion and block-out are sent only when a setter supplied a non-null value, so leaving
		// them unset omits those parameters entirely.
		if (_motion != null) {
			hints.addParameter("motion", this.objectToXml(_motion));
		}
		if (_blockout != null) {
			hints.addParameter("blockout", this.objectToXml(_blockout));
		}

        return hints;
    }

}
