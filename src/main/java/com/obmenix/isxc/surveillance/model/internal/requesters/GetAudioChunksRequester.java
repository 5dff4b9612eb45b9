/*
 * Requests the audio chunks of one surveillance device for a list of times, sending both as XML
 * parameters, and gathers the AudioChunk objects the server writes back into a list that
 * getAudioChunks exposes.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.util.LongList;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.AudioChunk;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class GetAudioChunksRequester extends AbstractXmlServerRequester
{
    private final SurveillanceDevice _device;

    private final LongList _times;

    private final List<AudioChunk> _chunks;

    public GetAudioChunksRequester(SurveillanceDevice device, LongList times, Host host)
    {
        super(host, "/nbc/compress/surveillance/clip/audio");

        _device = device;
        _times = times;

        // Created once and only appended to, so getAudioChunks never returns null and, after a
        // response, holds the chunks in stream order.
        _chunks = new ArrayList<AudioChunk>();
    }

    public List<AudioChunk> getAudioChunks()
    {
        return _chunks;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints h) throws IOException
    {
        HttpHints hints = super.decorateHttpHints(h);

        hints.addParameter("device", objectToXml(_device));
        hints.addParameter("times", objectToXml(_times));

        return hints;
    }

    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException,
            IOException
    {
        // A null object marks the end of the chunk stream; each non-null object must be an
        // AudioChunk or the cast throws ClassCastException, and a stream that ends with no null
        // makes readObject throw an EOFException.
        Object obj = input.readObject();

        while (obj != null)
        {
            _chunks.add((AudioChunk) obj);
            obj = input.readObject();
        }
    }
}
