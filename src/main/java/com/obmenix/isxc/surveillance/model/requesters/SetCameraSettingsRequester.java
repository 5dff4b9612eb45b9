/*
 * Sends camera settings, and optionally motion and block-out settings, to a set of devices through
 * the camera-set endpoint. Callers build the request by adding devices and setting the optional
 * parts before it is sent; decorateHttpHints then writes one nbDeviceID parameter per device plus
 * the full device list and each settings object as XML.
 */
package com.obmenix.isxc.surveillance.model.requesters;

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

public class SetCameraSettingsRequester extends AbstractXmlServerRequester {
    private final Collection<SurveillanceDevice> _devices;
    private final SurveillanceCameraSettings _settings;
    /**
     * Optional; left null, it is not sent at all.
     */
    private CameraMotionSettings _motion;
    /**
     * Optional in the same way as the motion settings.
     */
    private CameraBlockOutSettings _blockout;

    public SetCameraSettingsRequester(SurveillanceCameraSettings settings, Host host) {
        super(host, "/nbc/compress/surveillance/camera/set", false);
        _settings = settings;
        _devices = new ArrayList<SurveillanceDevice>();
    }

    public void setCameraMotionSettings(CameraMotionSettings motion) {
        _motion = motion;
    }
    
    public void setCameraBlockOutSettings(CameraBlockOutSettings blockout) {
        _blockout = blockout;
    }

    /**
     * Devices must be added before the request is sent; duplicates are not filtered and would
     * appear twice in both the ID parameters and the XML.
     */
    public void add(SurveillanceDevice device) {
        _devices.add(device);
    }

    protected HttpHints decorateHttpHints(HttpHints h) throws IOException {
        HttpHints hints = super.decorateHttpHints(h);
        // One nbDeviceID parameter per device, holding its pod ID, in addition to the full device
        // list serialized below.
        for (final SurveillanceDevice dev : _devices) {
            hints.addParameter("nbDeviceID", dev.getPod().getId());
        }
        hints.addParameter("devices", objectToXml(_devices));
        hints.addParameter("settings", objectToXml(_settings));
        // Missing motion or block-out settings are left out of the request rather than sent as
        // empty values.
        if (_motion != null) {
            hints.addParameter("motion", objectToXml(_motion));
        }
        if (_blockout != null) {
            hints.addParameter("blockout", objectToXml(_blockout));
        }
        
        return hints;
    }
}
