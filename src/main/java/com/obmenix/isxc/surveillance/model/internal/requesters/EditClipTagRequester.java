/*
 * Sends a clip tag, together with the devices it applies to, to the tag-edit endpoint, each
 * serialized to XML as a single parameter.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.ClipTag;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;
import java.util.Collection;

public class EditClipTagRequester extends AbstractXmlServerRequester
{
    private final Collection<SurveillanceDevice> _devices;
    private final ClipTag _tag;

    public EditClipTagRequester(Collection<SurveillanceDevice> devices, ClipTag tag, Host host)
    {
        super(host, "/nbc/compress/surveillance/tag/edit", false);

        _devices = devices;
        _tag = tag;

        // A new tag may target several devices, but an existing tag may target at most one: two
        // devices with an existing tag throw here, while two devices with a new tag are accepted.
        if (devices.size() > 1 && !tag.isNew())
        {
            throw new IllegalArgumentException("Cannot edit a tag for multiple devices");
        }
    }

    public ClipTag getClipTag()
    {
        return _tag;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints h) throws IOException
    {
        HttpHints hints = super.decorateHttpHints(h);

        // The whole device collection goes as one XML parameter, not one parameter per device.
        hints.addParameter("devices", objectToXml(_devices));
        hints.addParameter("tag", objectToXml(_tag));

        return hints;
    }
}
