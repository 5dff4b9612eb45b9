package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.clipplayer.player.ClipDataListener;
import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.util.LongList;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractServerRequester;
import com.netbotz.request.ServerDataTokens;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.xfer.Encoder;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Streams the pictures and audio of one device between the start and stop times, passing each
 * frame to the listener as it is read.
 */
public class GetClipPicturesRequester extends AbstractServerRequester
{
    private static final byte[] ZERO_LENGTH_ARRAY = new byte[0];

    private final ClipDataListener _listener;

    /**
     * Atomic because cancel() sets it on another thread while the read loop checks it.
     */
    private final AtomicBoolean _done;

    private SurveillanceDevice _device;

    private long _start;

    private long _stop;

    private LongList _audioTimes;

    public GetClipPicturesRequester(ClipDataListener listener, Host host)
    {
        super(host, "/nbc/surveillance/clip/pictures");

        _listener = listener;

        _done = new AtomicBoolean();
    }

    public void setSurveillanceDevice(SurveillanceDevice device)
    {
        _device = device;
    }

    public void setStartTime(long start)
    {
        _start = start;
    }

    public void setStopTime(long stop)
    {
        _stop = stop;
    }

    public void setAudioTimes(LongList startTimes)
    {
        _audioTimes = startTimes;
    }

    @Override
    public void cancel()
    {
        // close() runs on its own thread so the caller is not held up by it. The loop then stops
        // at its next check of _done.
        Thread t = new Thread("Cancel GetClipPictureRequester")
        {
            @Override
            public void run()
            {
                close();

                _done.set(true);
            }
        };

        t.start();
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints h) throws IOException
    {
        Encoder encoder = new Encoder();
        HttpHints hints = super.decorateHttpHints(h);

        hints.addParameter("device", encoder.toXml(_device));
        hints.addParameter("start", _start);
        hints.addParameter("stop", _stop);
        hints.addParameter("audioTimes", encoder.toXml(_audioTimes));

        return hints;
    }

    @Override
    protected final void handleHttpResult(HttpResult result) throws IOException
    {
        DataInputStream input = new DataInputStream(result.getInputStream());
        // All header tokens are compared against this buffer. A token of a different length than
        // TOKEN_BEGIN_IMAGE can never match it.
        byte[] header = new byte[ServerDataTokens.TOKEN_BEGIN_IMAGE.length];
        byte[] trailer = new byte[ServerDataTokens.TOKEN_END_IMAGE.length];

        // Frame layout: header token, 8-byte time, 4-byte size, size bytes of payload, then
        // trailer token. A stream that ends mid-frame makes readFully throw EOFException.
        while (!_done.get())
        {
            long time = 0;
            byte[] data = null;
            int size = 0;

            input.readFully(header);

            // The end-sequence token stops the loop without reading any frame body.
            if (Arrays.equals(header, ServerDataTokens.TOKEN_END_SEQUENCE))
            {
                _done.set(true);
            }

            if (!_done.get())
            {
                time = input.readLong();
            }

            if (!_done.get())
            {
                size = input.readInt();

                if (!_done.get())
                {
                    // Sizes 1 to 999,999 get a fresh buffer and 0 gets the shared empty array. A
                    // negative size or one of 1,000,000 or more leaves data null, so no payload is
                    // read for that frame.
                    if (size > 0 && size < 1000000)
                    {
                        data = new byte[size];
                    }
                    else if (size == 0)
                    {
                        data = ZERO_LENGTH_ARRAY;
                    }
                }
            }

            if (!_done.get() && data != null)
            {
                input.readFully(data);
            }

            if (!_done.get())
            {
                // The trailer is consumed but its content is not checked.
                input.readFully(trailer);
            }

            if (Arrays.equals(header, ServerDataTokens.TOKEN_BEGIN_IMAGE))
            {
                // A picture is delivered only with a non-zero time and non-null data. A frame with
                // time 0 is dropped.
                if (_listener != null && time != 0 && !_done.get() && data != null)
                {
                    _listener.pictureReceived(data, time);
                }
            }
            else if (Arrays.equals(header, ServerDataTokens.TOKEN_BEGIN_AUDIO))
            {
                // Audio is delivered even when data is null or the time is 0.
                if (_listener != null && !_done.get())
                {
                    _listener.audioReceived(data, time);
                }
            }
            else
            {
                // An unknown header ends the stream.
                _done.set(true);
            }
        }
    }
}
