/*
 * Asks the server for a live-view handle on one camera and the authentication needed to reach the
 * device hosting it. decorateHttpHints sends the camera ID, pod variable ID, device host, session,
 * user, client host and window ID; handleXmlResult then reads two objects in a fixed order. Both
 * getters return null until that reply has been read.
 */
package com.obmenix.isxc.surveillance.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.devices.BotAuthentication;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.xfer.settings.SurveillanceLiveDevice;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetLiveCameraRequester extends AbstractXmlServerRequester {
	private final SurveillanceDevice _device;
	private final String _sessionId;
	private final String _user;
	/**
	 * Holds the client's host name, sent as clientHost, not the server this request goes to.
	 */
	private final String _host;
	private final int _windowId;
	
	private SurveillanceLiveDevice _liveDevice;
	private BotAuthentication _botAuth;

	public GetLiveCameraRequester(Host host, SurveillanceDevice device, String sessionId, String user, String clientHost, int windowId) {
		super(host, "/nbc/compress/surveillance/live/camera");
		_device = device;
		_sessionId = sessionId;
		_user = user;
		_host = clientHost;
		_windowId = windowId;
	}

	public SurveillanceLiveDevice getCamera() {
		return _liveDevice;
	}

	public BotAuthentication getBotAuthentication() {
		return _botAuth;
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		HttpHints decorated = super.decorateHttpHints(hints);
		decorated.addParameter("nbCameraID", _device.getCameraId());
		decorated.addParameter("podVarId", _device.getPod().getVarId());
		// The device's own host is serialized to XML, separate from the server host passed to the
		// constructor and from the clientHost parameter.
		decorated.addParameter("host", objectToXml(_device.getBot().getHost()));
		decorated.addParameter("sessionId", _sessionId);
		decorated.addParameter("user", _user);
		decorated.addParameter("clientHost", _host);
		// The window ID lets one session hold several live views; it is sent as a plain integer
		// parameter.
		decorated.addParameter("windowId", _windowId);
		return decorated;
	}

	/**
	 * The reply must contain the live device first and the authentication second; reading in the
	 * other order would fail on the casts.
	 */
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		_liveDevice = (SurveillanceLiveDevice) input.readObject();
		_botAuth = (BotAuthentication) input.readObject();
	}
}
