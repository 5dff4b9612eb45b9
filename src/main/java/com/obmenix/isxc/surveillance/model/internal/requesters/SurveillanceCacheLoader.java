/*
 * Feeds a clip player's cache for one surveillance device. getClipData runs a clip-times request
 * that turns picture times and optional sizes into MovieData and stores the audio ranges and
 * signatures. getPictures starts a picture request whose pictureReceived and audioReceived
 * callbacks write into the cache from setCache. getAllAudio fetches uncached audio through the
 * workbench surveillance service. Each getClipData call replaces the audio array and signatures,
 * and later calls read them. stop, stopPictureRequest and jobEvent use this object's lock to
 * cancel or forget the active picture request.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.clipplayer.player.AudioData;
import com.obmenix.isxc.clipplayer.player.Cache;
import com.obmenix.isxc.clipplayer.player.ClipDataListener;
import com.obmenix.isxc.clipplayer.player.ICacheLoader;
import com.obmenix.isxc.clipplayer.player.IProgressCallback;
import com.obmenix.isxc.clipplayer.player.MovieData;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.util.IntList;
import com.obmenix.isxc.util.LongList;
import com.netbotz.job.JobEvent;
import com.netbotz.surveillance.model.AudioChunk;
import com.netbotz.surveillance.model.AudioInfo;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.util.List;

import org.eclipse.ui.PlatformUI;

/**
 * Cache loader used by surveillance devices to load data into the cache.
 *
 */
public class SurveillanceCacheLoader implements ICacheLoader, ClipDataListener {

	private Cache _cache;
	private final SurveillanceDevice _sd;
	private final boolean _preloadSizes;
	private final boolean _getSignatures;
	private AudioData[] _audioData;
	private byte[][] _signatures;
	private GetClipPicturesRequester _picRequester;
	private GetClipTimesRequester _timesRequester;

	/**
	 * Constructor.
	 *
	 */
	public SurveillanceCacheLoader(final SurveillanceDevice sd, final boolean preloadSizes, final boolean getSignatures) {
		_sd = sd;
		_preloadSizes = preloadSizes;
		_getSignatures = getSignatures;
		_signatures = null;
	}

	/**
	 * Cleanup.
	 */
	public void cleanUp() {
	}

	/**
	 * Called by a clip data requester.
	 *
	 * @param data
	 * @param indicator
	 */
	@Override
	public void pictureReceived(final byte[] data, final long indicator) {
		// _cache is null until setCache runs, so setCache must be called before a picture request
		// delivers data.
		_cache.addPicture(indicator, data);
	}

	/**
	 * Called by a clip data requester.
	 *
	 * @param data
	 * @param indicator
	 */
	@Override
	public void audioReceived(final byte[] data, final long indicator) {
		_cache.addAudio(indicator, data);
	}

	/** {@inheritDoc} */
	public void jobEvent(final JobEvent event) {
		// Only a finished job clears the picture request, which lets the next getPictures call
		// start a new one.
		if (event.isDone()) {
			synchronized (this) {
				_picRequester = null;
			}
		}
	}

	public synchronized void stop() {
		if (_picRequester != null) {
			_picRequester.cancel();
			_picRequester = null;
		}
	}

	public void setCache(final Cache cache) {
		_cache = cache;
	}

	public MovieData[] getClipData(final long startTime, final long stopTime, final IProgressCallback progress) {
		MovieData[] movieData = null;
		_timesRequester = new GetClipTimesRequester(null,ServerConnectionData.getInstance().getHost());
		_timesRequester.setSurveillanceDevice(_sd);
		_timesRequester.setStartTime(startTime);
		_timesRequester.setStopTime(stopTime);
		_timesRequester.setLoadSizes(_preloadSizes);
		_timesRequester.setLoadSignatures(_getSignatures);
		try {
			_timesRequester.run();
			if (_timesRequester.isSuccess()) {
				LongList timeList = _timesRequester.getPictureTimes();
				final IntList sizeList = _timesRequester.getPictureSizes();
				_signatures = _timesRequester.getSignatures();

				// If the request fails or returns no time list, movieData stays null; an empty
				// time list gives an empty array instead.
				if (_timesRequester.isSuccess() && timeList != null) {
					movieData = new MovieData[timeList.size()];
					if (timeList.size() > 0) {
						// Sizes are read at the same index as times, so a non-empty size list must
						// be at least as long as the time list.
						if (sizeList != null && sizeList.size() > 0) {
							for (int i = 0; i < timeList.size(); i++) {
								movieData[i] = new MovieData(timeList.get(i));
								movieData[i].setSize(sizeList.get(i));
							}
						} else {
							for (int i = 0; i < timeList.size(); i++) {
								movieData[i] = new MovieData(timeList.get(i));
							}
						}
					}

					final List<AudioInfo> audio = _timesRequester.getAudioInfo();
					// Audio from an earlier call is dropped first, so a call with no audio leaves
					// _audioData null rather than stale.
					_audioData = null;
					if (!audio.isEmpty()) {
						_audioData = new AudioData[audio.size()];
						for (int i = 0; i < audio.size(); i++) {
							AudioInfo ainfo = audio.get(i);
							_audioData[i] = new AudioData(ainfo.getStartTime(), ainfo.getDuration());
						}
					}
				}
			}
		} catch (final Exception e) {
			// Any exception is logged and becomes a null result, even if some movie data was
			// already built.
			Logger.getInstance().logError("Unable to load the clip times", e);
			movieData = null;
		}

		return movieData;
	}

	public void getPictures(final long startTime, final long stopTime, final boolean wait) {
		if (_picRequester == null) {
			GetClipPicturesRequester req = new GetClipPicturesRequester(this,ServerConnectionData.getInstance().getHost());
			req.setSurveillanceDevice(_sd);
			req.setStartTime(startTime);
			req.setStopTime(stopTime);
			if (_audioData != null) {
				final LongList startTimes = new LongList();
				for (int i = 0; i < _audioData.length; i++) {
					if (!_audioData[i].isInCache()) {
						// A clip is requested when it starts no later than stopTime and no earlier
						// than one duration before startTime. With startTime 1000 and duration
						// 300, a clip at 800 qualifies (700 <= 800) but one at 600 does not.
						if (startTime - _audioData[i].getDuration() <= _audioData[i].getTime() && stopTime >= _audioData[i].getTime()) {
							startTimes.add(_audioData[i].getTime());
						}
					}
				}
				req.setAudioTimes(startTimes);
			}
			_picRequester = req;
			// With wait set, the request runs on this thread and is cleared under the lock once it
			// returns.
			if (wait) {
				_picRequester.run();
				synchronized (this) {
					_picRequester = null;
				}
			}
		}
	}

	public AudioData[] getAllAudio() {
		AudioData[] allAudio = null;
		if (_audioData != null) {
			allAudio = new AudioData[_audioData.length];
			final LongList startTimes = new LongList();

			for (int i = 0; i < _audioData.length; i++) {
				// Callers get copies, and chunk data is set on those copies by matching start
				// times.
				allAudio[i] = new AudioData(_audioData[i]);
				if (!_audioData[i].isInCache()) {
					startTimes.add(_audioData[i].getTime());
				}
			}
			if (startTimes.size() > 0) {
				final ISurveillanceService surveillanceService = (ISurveillanceService) PlatformUI.getWorkbench().getService(ISurveillanceService.class);
				final List<AudioChunk> chunks = surveillanceService.getAudioChunks(_sd, startTimes);

				for (int i =0; i < chunks.size(); i++) {
					// Chunk i is paired with startTimes entry i, so the service's list must come
					// back in request order.
					long startTime = startTimes.get(i);
					for (int j = 0; j < _audioData.length; j++) {
						if (allAudio[j].getTime() == startTime) {
							AudioChunk chunk = chunks.get(i);
							allAudio[j].setData(chunk.getBytes());
						}
					}
				}
			}
		}
		return allAudio;
	}

	public AudioData[] getAudioData(final long startTime, final long stopTime) {
		return _audioData;
	}

	public byte[][] getSignatures() {
		return _signatures;
	}

	public void stopPictureRequest() {
		synchronized (this) {
			// Both requests are cancelled but their references are kept, unlike stop, which also
			// clears the picture request.
			if (_picRequester != null) {
				_picRequester.cancel();
			}
			if(_timesRequester != null) {
				_timesRequester.cancel();
			}
		}

	}
}
