package com.obmenix.isxc.surveillance.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.surveillance.model.AudioChunk;
import com.netbotz.surveillance.model.AudioInfo;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.obmenix.isxc.clipplayer.player.AudioData;
import com.obmenix.isxc.clipplayer.player.Cache;
import com.obmenix.isxc.clipplayer.player.MovieData;
import com.obmenix.isxc.surveillance.model.internal.requesters.GetClipTimesRequester;
import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.util.LongList;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import standin.TestClient;
import standin.client.StandInClient;
import standin.server.IsxServer;
import standin.server.PlaybackRequests;
import standin.server.Site;

/** Loading a clip for playback, and its audio chunks. */
class ClipPlaybackTest {
	private final StandInClient client = TestClient.get();

	private SurveillanceCamera camera(String id) {
		return client.server.site.cameras.get(id);
	}

	private Clip clip(String cameraId, int index) {
		return client.server.site.clips.get(cameraId).get(index);
	}

	private ISurveillanceCacheLoader loader(String cameraId, boolean sizes, boolean signatures, Cache cache) {
		ISurveillanceCacheLoader loader = client.service
				.getSurveillanceCacheLoader(camera(cameraId).getSurveillanceDevice(), sizes, signatures);
		loader.setCache(cache);
		return loader;
	}

	private static byte[] audio(String cameraId, AudioInfo info) {
		return PlaybackRequests.audio(cameraId, info.getStartTime(), info.getDuration());
	}

	@Test
	void loadsAClipWithItsPicturesSignaturesAndAudio() throws Exception {
		Clip clip = clip("cam-2", 0);
		Cache cache = new Cache();
		ISurveillanceCacheLoader loader = loader("cam-2", true, true, cache);
		MovieData[] movie = loader.getClipData(clip.getStartTime(), clip.getStopTime(), null);
		List<Long> times = Site.pictureTimes(clip);
		assertEquals(times.size(), movie.length);
		loader.getPictures(clip.getStartTime(), clip.getStopTime(), true);
		assertEquals(times.size(), cache.getPictureCount());
		byte[][] signatures = loader.getSignatures();
		for (int i = 0; i < movie.length; i++) {
			byte[] picture = PlaybackRequests.picture(camera("cam-2"), times.get(i));
			assertEquals(times.get(i), movie[i].getTime());
			assertEquals(picture.length, movie[i].getSize());
			assertArrayEquals(picture, cache.getPicture(times.get(i)));
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(picture), signatures[i]);
		}
		List<AudioInfo> infos = Site.audioInfos(clip);
		AudioData[] audio = loader.getAllAudio();
		assertEquals(infos.size(), audio.length);
		for (int i = 0; i < infos.size(); i++) {
			assertEquals(infos.get(i).getStartTime(), audio[i].getTime());
			assertEquals(infos.get(i).getDuration(), audio[i].getDuration());
			assertArrayEquals(audio("cam-2", infos.get(i)), audio[i].getData());
			assertArrayEquals(audio("cam-2", infos.get(i)), cache.getAudio(infos.get(i).getStartTime()));
		}
	}

	@Test
	void givesOneAudioChunkPerTimeAskedInTheirOrder() {
		List<AudioInfo> infos = Site.audioInfos(clip("cam-1", 0));
		LongList times = new LongList();
		times.add(infos.get(2).getStartTime());
		times.add(infos.get(0).getStartTime());
		times.add(clip("cam-1", 1).getStartTime());
		List<AudioChunk> chunks = client.service.getAudioChunks(camera("cam-1").getSurveillanceDevice(), times);
		assertEquals(3, chunks.size());
		assertEquals(times.get(0), chunks.get(0).getTime());
		assertArrayEquals(audio("cam-1", infos.get(2)), chunks.get(0).getBytes());
		assertArrayEquals(audio("cam-1", infos.get(0)), chunks.get(1).getBytes());
		assertNull(chunks.get(2).getBytes(), "the second clip has no audio");
	}

	@Test
	void loadsOnlyWhatLiesBetweenTheTimes() {
		Clip clip = clip("cam-2", 1);
		long start = clip.getStartTime() + 6000;
		long stop = clip.getStartTime() + 8000;
		Cache cache = new Cache();
		ISurveillanceCacheLoader loader = loader("cam-2", false, false, cache);
		MovieData[] movie = loader.getClipData(start, stop, null);
		assertEquals(3, movie.length);
		assertEquals(start, movie[0].getTime());
		assertEquals(0, movie[0].getSize(), "sizes not asked for");
		assertNull(loader.getSignatures());
		List<AudioInfo> infos = Site.audioInfos(clip);
		assertEquals(infos.size(), loader.getAudioData(start, stop).length);
		loader.getPictures(start, stop, true);
		assertEquals(3, cache.getPictureCount());
		assertNull(cache.getAudio(infos.get(0).getStartTime()), "ends before the start");
		assertArrayEquals(audio("cam-2", infos.get(1)), cache.getAudio(infos.get(1).getStartTime()));
		assertNull(cache.getAudio(infos.get(2).getStartTime()), "starts after the stop");
		AudioData[] all = loader.getAllAudio();
		for (int i = 0; i < infos.size(); i++) {
			assertArrayEquals(audio("cam-2", infos.get(i)), all[i].getData());
		}

		Cache none = new Cache(); // the same loader, before any recording: nothing of the last clip stays
		loader.setCache(none);
		assertEquals(0, loader.getClipData(Site.RECORDING_START - 3600000, Site.RECORDING_START - 1, null).length);
		loader.getPictures(Site.RECORDING_START - 3600000, Site.RECORDING_START - 1, true);
		assertEquals(0, none.getPictureCount());
		assertNull(loader.getAllAudio());
	}

	@Test
	void clipTimesCutShortAreAFailure() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/nbc/surveillance/clip/times", exchange -> {
			IsxServer.answerObjects(exchange, new LongList()); // the times, without the sizes, audio and signatures
			exchange.close();
		});
		server.start();
		try {
			GetClipTimesRequester requester = new GetClipTimesRequester(null,
					new Host(server.getAddress().getHostString(), server.getAddress().getPort()));
			requester.setSurveillanceDevice(camera("cam-1").getSurveillanceDevice());
			requester.run();
			assertFalse(requester.isSuccess());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void stopPictureRequestEndsARunningLoad() throws Exception {
		Clip clip = clip("cam-1", 0);
		CountDownLatch received = new CountDownLatch(1);
		CountDownLatch resume = new CountDownLatch(1);
		Cache cache = new Cache() {
			@Override
			public void addPicture(long time, byte[] data) {
				super.addPicture(time, data);
				received.countDown();
				try {
					resume.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		ISurveillanceCacheLoader loader = loader("cam-1", false, false, cache);
		Thread loading = new Thread(() -> loader.getPictures(clip.getStartTime(), clip.getStopTime(), true));
		loading.start();
		assertTrue(received.await(5, TimeUnit.SECONDS));
		loader.stopPictureRequest();
		// the requester cancels on a thread of its own: let it close the stream first
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Cancel GetClipPictureRequester")) {
				thread.join(5000);
			}
		}
		resume.countDown();
		loading.join(5000);
		assertFalse(loading.isAlive());
		assertEquals(1, cache.getPictureCount());
		loader.getPictures(clip.getStartTime(), clip.getStopTime(), true);
		assertEquals(clip.getFrameCount(), cache.getPictureCount(), "the loader is free again");
	}

	@Test
	void aLoadNotWaitedForFillsTheCacheInTheBackgroundAndFreesTheLoader() throws Exception {
		Clip clip = clip("cam-1", 0);
		Cache cache = new Cache();
		ISurveillanceCacheLoader loader = loader("cam-1", false, false, cache);
		loader.getClipData(clip.getStartTime(), clip.getStopTime(), null);
		loader.getPictures(clip.getStartTime(), clip.getStopTime(), false);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("GetClipPicturesRequester")) {
				thread.join(5000);
			}
		}
		assertEquals(clip.getFrameCount(), cache.getPictureCount());
		for (AudioInfo info : Site.audioInfos(clip)) {
			assertArrayEquals(audio("cam-1", info), cache.getAudio(info.getStartTime()));
		}
		Cache next = new Cache();
		loader.setCache(next);
		loader.getPictures(clip.getStartTime(), clip.getStopTime(), true);
		assertEquals(clip.getFrameCount(), next.getPictureCount(), "the loader takes the next load");
	}
}
