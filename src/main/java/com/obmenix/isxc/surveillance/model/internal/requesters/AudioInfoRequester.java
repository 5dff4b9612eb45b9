/*
 * Fetches the audio input, audio output and speaker-plug sensor variables of one enclosure through
 * an XML variable query. run registers any supplied credentials for the host with the shared
 * ServerConnectionData, performs the inherited request, and then removes the credentials for that
 * host. After run, the getters read the matching variables from the inherited result, and
 * speakersConnected turns the sensor value into a yes/no answer.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.util.Host;
import com.netbotz.parser.datatype.UInt32Type;
import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbAudioOut;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.request.VariableSetRequester;

import java.net.PasswordAuthentication;
import java.util.List;

public class AudioInfoRequester extends VariableSetRequester
{
    private final String _encId;
    private final List<PasswordAuthentication> _auths;

    public AudioInfoRequester(Host host, String encId, List<PasswordAuthentication> auths)
    {
        super(host, 3);

        _encId = encId;
        _auths = auths;
    }

    @Override
    public void run()
    {
        // When auths is null nothing is added, yet removeCredentials in the finally block still
        // runs for the host.
        if (_auths != null)
        {
            ServerConnectionData.getInstance().addCredentials(getHost(), _auths);
        }

        try
        {
            super.run();
        }
        finally
        {
            // Runs even when super.run throws, so the credentials are registered only while the
            // request is running.
            ServerConnectionData.getInstance().removeCredentials(getHost());
        }
    }

    public NbAudioIn getAudioIn()
    {
        return getVariable(NbAudioIn.class);
    }

    public NbAudioOut getAudioOut()
    {
        return getVariable(NbAudioOut.class);
    }

    public boolean speakersConnected()
    {
        boolean speakersAreConnected = false;

        // The speaker-plug sensor is the only NbSensor this query asks for; when it is absent the
        // speakers count as not connected.
        NbSensor sensor = getVariable(NbSensor.class);
        if (sensor != null)
        {
            // Expects a UInt32Type value; only exactly 1 counts as connected, so 0 or 2 both give
            // false.
            UInt32Type value = (UInt32Type) sensor.getValue();
            if (value.getValue() == 1)
            {
                speakersAreConnected = true;
            }
        }

        return speakersAreConnected;
    }

    public boolean isSuccess()
    {
        // Reflects only the HTTP status, not whether any audio variable was returned.
        return isHttpOk();
    }

    @Override
    protected String getXMLQuery()
    {
        // The result filter asks for five metadata slots, and three type-class queries, for audio
        // in, audio out and the speaker-plug sensor, each match variables whose nbEncID equals
        // _encId.
        return "<variable-query>" + "<result-filter>" + "<incmeta slotid=\"nbEncID\"/>"
                + "<incmeta slotid=\"nbLabel\"/>" + "<incmeta slotid=\"nbEncFolderID\"/>"
                + "<incmeta slotid=\"nbAudioIntEnable\"/>"
                + "<incmeta slotid=\"nbAudioIntSupported\"/>" + "</result-filter>"
                + "<type-class-query class=\"nbAudioIn\">" + "<metadata slotid=\"nbEncID\">"
                + "<varid-val>" + _encId + "</varid-val>" + "</metadata>"
                + "</type-class-query>" + "<type-class-query class=\"nbAudioOut\">"
                + "<metadata slotid=\"nbEncID\">" + "<varid-val>" + _encId + "</varid-val>"
                + "</metadata>" + "</type-class-query>"
                + "<type-class-query class=\"nbSpeakerPlugSnr\">"
                + "<metadata slotid=\"nbEncID\">" + "<varid-val>" + _encId + "</varid-val>"
                + "</metadata>" + "</type-class-query>" + "</variable-query>";
    }
}
