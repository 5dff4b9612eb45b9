/*
 * Fetches relay-output and sensor information for one device as a VariableSet. The request goes to
 * the host of the current server connection. The host given to the constructor is sent as an XML
 * parameter, along with the device ID. handleXmlResult stores the reply, and getVariableSet reads
 * it afterwards.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.parser.VariableSet;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SwitchSensorInfoRequester extends AbstractXmlServerRequester {
	private VariableSet           _varSet;
	private final Host			  _host;
	private final String			deviceId;

	public SwitchSensorInfoRequester(final Host host, final String deviceId) {
		super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/surveillance/relayoutsensors/get", true);
		_host = host;
		this.deviceId = deviceId;
	}

	public VariableSet getVariableSet() {
		return _varSet;
	}

	@Override
    protected HttpHints decorateHttpHints(final HttpHints hints) throws IOException {
        final HttpHints httpHints = super.decorateHttpHints(hints);
        httpHints.addParameter("host", objectToXml(_host));
        httpHints.addParameter("nbDeviceID", this.deviceId);
        return httpHints;

    }

    protected void handleXmlResult(final ObjectInputStream input) throws ClassNotFoundException, IOException
    {
      final Object o = input.readObject();
      // Any other object type leaves _varSet as it was, so getVariableSet returns null until a
      // VariableSet arrives.
      if ( o instanceof VariableSet )
        _varSet = (VariableSet)o;
    }

}
