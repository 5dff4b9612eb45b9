/*
 * Fetches the preview image of a clip from a given camera and keeps the raw response bytes. The
 * request carries the clip as XML, the camera id and an export flag.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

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
    private final boolean _isExport;

    /**
     * Stays null until a response with a non-null body arrives; a null body leaves any earlier
     * image in place.
     */
    private byte[] _image;

    public GetClipPreviewRequester(Clip clip, String cameraId, Host host, boolean isExport)
    {
        super(host, "/nbc/surveillance/clip/preview");

        _clip = clip;
        _cameraId = cameraId;
        _isExport = isExport;
    }

    public byte[] getImageBytes()
    {
        return _image;
    }

    @Override
    protected void handleHttpResult(HttpResult result) throws IOException
    {
        byte[] bytes = result.getResult();

        if (bytes != null)
        {
            _image = bytes;
        }
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints h) throws IOException
    {
        HttpHints hints = super.decorateHttpHints(h);

        // The clip is turned into XML with Encoder.staticToXml; the camera id and export flag go
        // as plain values.
        hints.addParameter("clip", Encoder.staticToXml(_clip));
        hints.addParameter("nbCameraID", _cameraId);
        hints.addParameter("isExport", _isExport);

        return hints;
    }
}
