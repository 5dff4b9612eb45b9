/*
 * Builds an unlock request for one camera, the counterpart of the lock request. The constructor
 * takes the camera ID from the device together with the session and window IDs. decorateHttpHints
 * adds those three values to the base hints under the same parameter names the lock request uses.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;

/**
 * Asks the server to unlock a camera for the given session and window.
 */
public class UnlockCameraUserRequester extends AbstractXmlServerRequester {
	private final String _cameraId;
    private final String _sessionId;
    private final int _windowId;

	public UnlockCameraUserRequester(SurveillanceDevice device, String sessionId, int windowId, Host host) {
        super(host, "/nbc/surveillance/live/unlock", false);
        // The camera ID is read here, so a null device fails at construction.
        _cameraId = device.getCameraId();
        _sessionId = sessionId;
        _windowId = windowId;
    }

    /** {@inheritDoc} */
    @Override
    protected HttpHints decorateHttpHints(final HttpHints h) throws IOException {
        final HttpHints hints = super.decorateHttpHints(h);
        hints.addParameter("nbCameraID", _cameraId);
        hints.addParameter("sessionId", _sessionId);
        hints.addParameter("windowId", _windowId);

        return hints;
    }
}
