/*
 * Asks the server's thumbnail-refresh endpoint to refresh the live views of a set of devices. The
 * whole device collection is serialized to XML and sent as a single parameter.
 */
package com.obmenix.isxc.surveillance.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;
import java.util.Collection;

public class RefreshLiveViewRequester extends AbstractXmlServerRequester {
    private final Collection<SurveillanceDevice> devices;
    
    public RefreshLiveViewRequester(Collection<SurveillanceDevice> devices, Host host) {
        super(host, "/nbc/compress/surveillance/thumbnail/refresh", false);
        this.devices = devices;
    }

    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        HttpHints httpHints = super.decorateHttpHints(hints);
        // Despite the parameter name, the value is the XML of the full device collection, not a
        // single device ID.
        httpHints.addParameter("nbDeviceID", objectToXml(devices));
        return httpHints;
    }
}
