/*
 * Asks the server for a live view of one camera, identified by camera id, pod var id and bot host,
 * along with the session id, user name, client host and window id. The response yields a live
 * device description and a list of bot authentications, in that order, which getCamera and
 * getBotAuthentication return and which stay null until a response is handled.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.usergroup.IUser;
import com.netbotz.model.devices.BotAuthentication;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.xfer.settings.SurveillanceLiveDevice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Requester to actually get the camera from the server.
 */
public class GetLiveCameraRequester extends AbstractXmlServerRequester
{
    private final SurveillanceDevice _device;

    private final String _sessionId;
    private final IUser _user;
    /**
     * Holds the client's host string, distinct from the server Host passed to the superclass.
     */
    private final String _host;
    private final int _windowId;

    private SurveillanceLiveDevice _liveDevice;
    private List<BotAuthentication> _botAuth;

    public GetLiveCameraRequester(Host host, SurveillanceDevice device, String sessionId,
            IUser user, String clientHost, int windowId)
    {
        super(host, "/nbc/compress/surveillance/live/camera");

        _device = device;

        _sessionId = sessionId;
        _user = user;
        _host = clientHost;
        _windowId = windowId;
    }

    public SurveillanceLiveDevice getCamera()
    {
        return _liveDevice;
    }

    public List<BotAuthentication> getBotAuthentication()
    {
        return _botAuth;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        HttpHints decorated = super.decorateHttpHints(hints);

        // The device's pod and bot and the user must all be non-null, or building the request
        // throws a NullPointerException.
        decorated.addParameter("nbCameraID", _device.getCameraId());
        decorated.addParameter("podVarId", _device.getPod().getVarId());
        // The host parameter is the device's bot host serialized to XML, while clientHost below is
        // the plain string from the constructor.
        decorated.addParameter("host", objectToXml(_device.getBot().getHost()));
        decorated.addParameter("sessionId", _sessionId);
        decorated.addParameter("user", _user.getUsername());
        decorated.addParameter("clientHost", _host);
        decorated.addParameter("windowId", _windowId);

        return decorated;
    }

    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException,
            IOException
    {
        _liveDevice = (SurveillanceLiveDevice) input.readObject();
        // The raw List cast checks no element types, so a wrong element type only fails where an
        // element is used.
        _botAuth = (List) input.readObject();
    }
}
