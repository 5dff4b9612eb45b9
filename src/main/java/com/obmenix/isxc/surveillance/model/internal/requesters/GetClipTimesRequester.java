/*
 * Requests the picture times of a device between a start time and a stop time, optionally with
 * sizes and signatures, and reads back times, sizes, audio info and signatures. Callers set the
 * device, the time window and the flags through the setters before the request runs, because
 * decorateHttpHints reads these fields when the request is built. handleXmlResult fills the result
 * fields that the getters return.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.clipplayer.player.IProgressCallback;
import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.util.IntList;
import com.obmenix.isxc.util.LongList;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.AudioInfo;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class GetClipTimesRequester extends AbstractXmlServerRequester
{
    /**
     * Until set, the device is null, both times are 0 and both flags are false, and these are the
     * values that get sent.
     */
    private SurveillanceDevice _device;

    private long _startTime;

    private long _stopTime;

    private boolean _loadSizes;

    private boolean _loadSignatures;

    private LongList _times;

    private IntList _sizes;

    private List<AudioInfo> _audio;

    private byte[][] _signatures;

    public GetClipTimesRequester(IProgressCallback progress, Host host)
    {
        super(host, "/nbc/surveillance/clip/times");
    }

    public void setSurveillanceDevice(SurveillanceDevice device)
    {
        _device = device;
    }

    public void setStartTime(long start)
    {
        _startTime = start;
    }

    public void setStopTime(long stop)
    {
        _stopTime = stop;
    }

    public void setLoadSignatures(boolean loadSignatures)
    {
        _loadSignatures = loadSignatures;
    }

    public LongList getPictureTimes()
    {
        return _times;
    }

    public IntList getPictureSizes()
    {
        return _sizes;
    }

    public List<AudioInfo> getAudioInfo()
    {
        return _audio;
    }

    public byte[][] getSignatures()
    {
        return _signatures;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints h) throws IOException
    {
        HttpHints hints = super.decorateHttpHints(h);

        hints.addParameter("device", objectToXml(_device));
        hints.addParameter("start", _startTime);
        hints.addParameter("stop", _stopTime);
        // Both flags are sent as the text true or false.
        hints.addParameter("loadSizes", Boolean.toString(_loadSizes));
        hints.addParameter("loadSignatures", Boolean.toString(_loadSignatures));

        return hints;
    }

    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException,
            IOException
    {
        try
        {
            if (_loadSignatures)
            {
                // With signatures requested, the stream starts with ints ended by -1; they are
                // read and dropped up to the marker, so 5, 9, -1 consumes three ints before the
                // objects begin.
                while (input.readInt() != -1)
                {
                }
            }

            // The read order, times, sizes, audio, then signatures, must match the order in which
            // the server writes them.
            _times = (LongList) input.readObject();
            _sizes = (IntList) input.readObject();
            _audio = (List) input.readObject();
            _signatures = (byte[][]) input.readObject();
        }
        catch (Exception e)
        {
            // Any failure, including a bad cast, reaches the caller as an IOException that wraps
            // the cause.
            throw new IOException(e);
        }

    }

    /**
     * Read by decorateHttpHints, so it must be called before the request is sent.
     */
    public void setLoadSizes(boolean sizes)
    {
        _loadSizes = sizes;
    }
}
