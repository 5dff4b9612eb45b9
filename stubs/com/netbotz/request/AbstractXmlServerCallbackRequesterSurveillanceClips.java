/* Stand-in for the NetBotz client library (com.netbotz): the callback requester that surveillance clip queries use. */
package com.netbotz.request;

import com.obmenix.isxc.util.Host;

public abstract class AbstractXmlServerCallbackRequesterSurveillanceClips extends AbstractXmlServerCallbackRequester {
	protected AbstractXmlServerCallbackRequesterSurveillanceClips(Host host, String path, Object callbackHandler) {
		super(host, path, callbackHandler);
	}
}
