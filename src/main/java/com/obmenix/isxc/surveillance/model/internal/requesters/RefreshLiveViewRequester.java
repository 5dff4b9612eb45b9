/*
 * Requests a refresh of the live thumbnail view for a set of devices by serialising the whole
 * device collection to XML and sending it as one nbDeviceID parameter.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;
import java.util.Collection;

public class RefreshLiveViewRequester extends AbstractXmlServerRequester {
	private final Collection<SurveillanceDevice> devices;

	public RefreshLiveViewRequester(final Collection<SurveillanceDevice> cams, Host host) {
        super(host, "/nbc/compress/surveillance/thumbnail/refresh", false);
		// Only the reference is stored, so changes the caller makes to the collection before
		// sending end up in the XML.
		devices = cams;
	}

	@Override
	protected HttpHints decorateHttpHints(final HttpHints hints) throws IOException {
		final HttpHints httpHints = super.decorateHttpHints(hints);
		httpHints.addParameter("nbDeviceID", objectToXml(devices));
		return httpHints;
	}

}
