/*
 * Fetches a preview image for a surveillance clip from a server endpoint. The request carries the
 * clip, serialized to XML, and the camera ID. The response bytes are kept so callers can read them
 * through getImageBytes.
 */
package com.obmenix.isxc.surveillance.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractServerRequester;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.xfer.Encoder;

import java.io.IOException;

public class GetClipPreviewRequester extends AbstractServerRequester
{
    private final Clip _clip;
    private final String _cameraId;

    /**
     * Stays null until a response with non-null bytes is handled; a later null result leaves
     * earlier bytes in place.
     */
    private byte[] _image;

    public GetClipPreviewRequester(final Clip clip, final String cameraId, final Host host)
    {
        super(host, "/nbc/surveillance/clip/preview");
        _clip = clip;
        _cameraId = cameraId;
    }

    public byte[] getImageBytes()
    {
        return _image;
    }

    protected void handleHttpResult(final HttpResult result) throws IOException
    {
        final byte[] bytes = result.getResult();
        if(bytes != null)
        {
            _image = bytes;
        }
    }

    @Override
    protected HttpHints decorateHttpHints(final HttpHints h) throws IOException
    {
        // The clip and camera parameters are added to the hints the base class has already
        // prepared.
        final HttpHints hints = super.decorateHttpHints(h);
        hints.addParameter("clip", Encoder.staticToXml(_clip));
        hints.addParameter("nbCameraID", _cameraId);

        return hints;
    }
}
