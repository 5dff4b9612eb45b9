/*
 * Fetches the audio input, audio output and speaker-plug sensor variables for one enclosure ID
 * from a host's variable set. When both user and password are given, run first replaces any HTTP
 * credentials registered for the host and port, then lets the inherited run send the XML query
 * built by getXMLQuery. Afterwards the accessors pick variables out of the result by class through
 * getVariable, and isSuccess reports only whether the HTTP exchange succeeded.
 */
package com.obmenix.isxc.surveillance.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.Http;
import com.netbotz.parser.datatype.UInt32Type;
import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbAudioOut;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.request.VariableSetRequester;

public class AudioInfoRequester extends VariableSetRequester {
    /**
     * Enclosure ID inserted verbatim into each of the three type-class queries.
     */
    private final String _encId;
    private final String _user;
    /**
     * Password kept as a char array and turned into a String only when credentials are registered.
     */
    private final char[] _pwd;
    
    public AudioInfoRequester(Host host, String encId, String user, char[] pwd) {
        super(host, 3);
        _encId = encId;
        _user = user;
        _pwd = pwd;
    }
    
    /**
     * Provide authentication if users are specified.
     */
    public void run() {
        // add the appropriate authentication if user/pwd are set.
        if (_user != null && _pwd != null) {
            // Removing first means a second run, or another requester for the same host and port,
            // ends up with exactly these credentials rather than whichever were registered
            // earlier.
            Http.removeAuthentication(getHost().getHostString(), getHost().getPort());
            Http.addAuthentication(getHost().getHostString(), getHost().getPort(), "NetBotz Appliance", _user, new String(_pwd));
        }
        // Runs after the credentials step so the request goes out with them in place; with no user
        // or password it runs with whatever authentication is already registered.
        super.run();
    }
    
    public NbAudioIn getAudioIn() {
        return getVariable(NbAudioIn.class);
    }
    
    public NbAudioOut getAudioOut() {
        return getVariable(NbAudioOut.class);
    }
    
    /**
     * @return {@code true} if an audio speaker is connected, and {@code false} if no speakers are connected.
     */
    public boolean speakersConnected() {
        boolean speakersAreConnected = false;
        // No sensor variable in the result yields false rather than an error.
        final NbSensor nbSensor = getVariable(NbSensor.class);
        if (nbSensor != null) {
            // The cast assumes the sensor value is an unsigned 32-bit type; only the value 1
            // counts as connected, so 0, 2 or any other value gives false.
            final UInt32Type value = (UInt32Type) nbSensor.getValue();
            if (value.getValue() == 1L) {
                speakersAreConnected = true;
            }
        }

        return speakersAreConnected;
    }

    public boolean isSuccess() {
        return isHttpOk();
    }

    /**
     * Three queries share one result filter: nbAudioIn, nbAudioOut and nbSpeakerPlugSnr, each
     * restricted to variables whose nbEncID metadata equals _encId.
     */
    protected String getXMLQuery() {
        return "<variable-query><result-filter><incmeta slotid=\"nbEncID\"/><incmeta slotid=\"nbLabel\"/><incmeta slotid=\"nbEncFolderID\"/><incmeta slotid=\"nbAudioIntEnable\"/><incmeta slotid=\"nbAudioIntSupported\"/></result-filter><type-class-query class=\"nbAudioIn\"><metadata slotid=\"nbEncID\"><varid-val>"
                + _encId
                + "</varid-val></metadata></type-class-query><type-class-query class=\"nbAudioOut\"><metadata slotid=\"nbEncID\"><varid-val>"
                + _encId
                + "</varid-val></metadata></type-class-query><type-class-query class=\"nbSpeakerPlugSnr\"><metadata slotid=\"nbEncID\"><varid-val>"
                + _encId + "</varid-val></metadata></type-class-query></variable-query>";
    }
}
