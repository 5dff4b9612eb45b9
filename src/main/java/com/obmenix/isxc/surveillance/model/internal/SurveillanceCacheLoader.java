/*
 * Loads clip data for one surveillance device into a clip player Cache. getClipData fetches
 * picture times, optional sizes, signatures and audio segment metadata on the calling thread. It
 * returns one MovieData per picture time and keeps the audio metadata and signatures for the other
 * accessors. getPictures then starts a picture request that takes this loader as its listener, so
 * pictures and audio reach the cache through pictureReceived and audioReceived. A new picture
 * request is not started while the previous one is still recorded.
 */
package com.obmenix.isxc.surveillance.model.internal;

import com.obmenix.isxc.clipplayer.player.AudioData;
import com.obmenix.isxc.clipplayer.player.Cache;
import com.obmenix.isxc.clipplayer.player.ClipDataListener;
import com.obmenix.isxc.clipplayer.player.IProgressCallback;
import com.obmenix.isxc.clipplayer.player.MovieData;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.surveillance.model.ISurveillanceCacheLoader;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.internal.requesters.GetClipPicturesRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.GetClipTimesRequester;
import com.obmenix.isxc.util.IntList;
import com.obmenix.isxc.util.LongList;
import com.netbotz.job.JobEvent;
import com.netbotz.surveillance.model.AudioChunk;
import com.netbotz.surveillance.model.AudioInfo;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.util.List;

import org.eclipse.ui.PlatformUI;

public class SurveillanceCacheLoader implements ClipDataListener, ISurveillanceCacheLoader
{

	/**
	 * Set through setCache; the picture and audio callbacks write into it, so it must be set
	 * before a picture request delivers data.
	 */
	private Cache _cache;

	private final SurveillanceDevice _sd;
	private final boolean _preloadSizes;
	private final boolean _getSignatures;
	/**
	 * Audio segment metadata from the last successful getClipData; null when none was loaded or
	 * the clip had no audio.
	 */
	private AudioData[] _audioData;
	private byte[][] _signatures;
	/**
	 * Non-null while a picture request is recorded; getPictures starts no new request until
	 * completion or stop clears it.
	 */
	private GetClipPicturesRequester _picRequester;
	private GetClipTimesRequester _timesRequester;

	public SurveillanceCacheLoader(final SurveillanceDevice sd,
			final boolean preloadSizes, final boolean getSignatures)
	{
		_sd = sd;
		_preloadSizes = preloadSizes;
		_getSignatures = getSignatures;
		_signatures = null;
	}

	@Override
	public void cleanUp()
	{
	}

	@Override
	public void pictureReceived(final byte[] data, final long indicator)
	{
		_cache.addPicture(indicator, data);
	}

	@Override
	public void audioReceived(final byte[] data, final long indicator)
	{
		_cache.addAudio(indicator, data);
	}

	@Override
	public void jobEvent(final JobEvent event)
	{
		// Clears the recorded request under the lock once the job reports done, letting
		// getPictures start another.
		if (event.isDone())
		{
			synchronized (this)
			{
				_picRequester = null;
			}
		}
	}

	public synchronized void stop()
	{
		if (_picRequester != null)
		{
			_picRequester.cancel();
			_picRequester = null;
		}
	}

	@Override
	public void setCache(final Cache cache)
	{
		_cache = cache;
	}

	@Override
	public MovieData[] getClipData(final long startTime, final long stopTime, final IProgressCallback progress)
	{
		MovieData[] movieData = null;
		// The times request runs on the calling thread and is kept in the field so
		// stopPictureRequest can cancel it.
		this._timesRequester = new GetClipTimesRequester(null,
				ServerConnectionData.getInstance().getHost());
		this._timesRequester.setSurveillanceDevice(_sd);
		this._timesRequester.setStartTime(startTime);
		this._timesRequester.setStopTime(stopTime);
		this._timesRequester.setLoadSizes(_preloadSizes);
		this._timesRequester.setLoadSignatures(_getSignatures);
		try
		{
			this._timesRequester.run();
			if (this._timesRequester.isSuccess())
			{
				final LongList timeList = this._timesRequester.getPictureTimes();
				final IntList sizeList = this._timesRequester.getPictureSizes();
				_signatures = this._timesRequester.getSignatures();
				// A null time list leaves the result null; an empty one gives a zero-length array.
				if (this._timesRequester.isSuccess() && timeList != null)
				{
					movieData = new MovieData[timeList.size()];
					if (timeList.size() > 0)
					{
						// Sizes are attached only when the size list has entries, and it is then
						// read at the same index as each time.
						if (sizeList != null && sizeList.size() > 0)
						{
							for (int i = 0; i < timeList.size(); i++)
							{
								movieData[i] = new MovieData(timeList.get(i));
								movieData[i].setSize(sizeList.get(i));
							}
						}
						else
						{
							for (int i = 0; i < timeList.size(); i++)
								movieData[i] = new MovieData(timeList.get(i));
						}
					}

					final List<AudioInfo> audio = this._timesRequester.getAudioInfo();
					// Audio metadata is replaced on each successful load, so an earlier clip's
					// segments never carry over.
					_audioData = null;
					if (!audio.isEmpty())
					{
						_audioData = new AudioData[audio.size()];
						for (int i = 0; i < audio.size(); i++)
						{
							final AudioInfo ainfo = audio.get(i);
							_audioData[i] = new AudioData(ainfo.getStartTime(), ainfo.getDuration());
						}
					}
				}
			}
		}
		catch (final Exception e)
		{
			Logger.getInstance().logError("Unable to load the clip times", e);
			// Any failure is logged and reported as null rather than a partial array.
			movieData = null;
		}
		return movieData;
	}

	@Override
	public void getPictures(final long startTime, final long stopTime, final boolean wait)
	{
		if (_picRequester == null)
		{
			final GetClipPicturesRequester req = new GetClipPicturesRequester(this,
					ServerConnectionData.getInstance().getHost());
			req.setSurveillanceDevice(_sd);
			req.setStartTime(startTime);
			req.setStopTime(stopTime);
			// Without loaded audio metadata the request carries no audio times.
			if (_audioData != null)
			{
				final LongList startTimes = new LongList();
				for (int i = 0; i < _audioData.length; i++)
				{
					// Selects uncached segments that overlap the window. With start 1000 and stop
					// 2000, a segment at 900 lasting 200 is included, since 800 <= 900 and 2000 >=
					// 900. One at 700 lasting 200 is excluded, since 800 <= 700 fails.
					if (!_audioData[i].isInCache() &&
							((startTime - _audioData[i].getDuration()) <= _audioData[i].getTime()) &&
							(stopTime >= _audioData[i].getTime()))
					{
						startTimes.add(_audioData[i].getTime());
					}
				}
				req.setAudioTimes(startTimes);
			}

			_picRequester = req;
			// With wait, the request runs on the caller's thread and is cleared afterwards;
			// otherwise a new thread runs it and then reports completion through jobEvent.
			if (wait)
			{
				_picRequester.run();
				synchronized (this)
				{
					_picRequester = null;
				}
			}
			else
			{
				final Thread t = new Thread("GetClipPicturesRequester")
				{
					@Override
					public void run()
					{
						req.run();
						jobEvent(new JobEvent(req, true));
					}
				};
				t.start();
			}
		}
	}

	@Override
	public AudioData[] getAllAudio()
	{
		AudioData[] allAudio = null;
		if (_audioData != null)
		{
			allAudio = new AudioData[_audioData.length];
			final LongList startTimes = new LongList();
			for (int i = 0; i < _audioData.length; i++)
			{
				// Works on copies, so fetched audio bytes are stored only in the returned array
				// and _audioData stays as it was.
				allAudio[i] = new AudioData(_audioData[i]);
				if (!_audioData[i].isInCache())
					startTimes.add(_audioData[i].getTime());
			}

			if (startTimes.size() > 0)
			{
				final ISurveillanceService surveillanceService = (ISurveillanceService) PlatformUI.getWorkbench()
						.getService(ISurveillanceService.class);
				final List<AudioChunk> chunks = surveillanceService.getAudioChunks(_sd, startTimes);
				// Chunk i is matched to the i-th requested start time, so the service must return
				// chunks in the requested order; each copy whose time equals that start time
				// receives the bytes.
				for (int i = 0; i < chunks.size(); i++)
				{
					final long startTime = startTimes.get(i);
					for (int j = 0; j < _audioData.length; j++)
					{
						if (allAudio[j].getTime() == startTime)
						{
							final AudioChunk chunk = chunks.get(i);
							allAudio[j].setData(chunk.getBytes());
						}
					}
				}
			}
		}

		return allAudio;
	}

	@Override
	public AudioData[] getAudioData(final long startTime, final long stopTime)
	{
		// Returns the whole stored array regardless of the range, the same array instance each
		// time.
		return _audioData;
	}

	@Override
	public byte[][] getSignatures()
	{
		return _signatures;
	}

	@Override
	public void stopPictureRequest()
	{
		// Unlike stop, this cancels without clearing _picRequester, so getPictures stays blocked
		// until jobEvent clears it; it also cancels the last times request.
		synchronized (this)
		{
			if (_picRequester != null)
				_picRequester.cancel();
			if (this._timesRequester != null)
				this._timesRequester.cancel();
		}
	}
}
