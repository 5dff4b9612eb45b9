package com.obmenix.isxc.surveillance.model.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.model.devices.BotAuthentication;
import com.netbotz.net.url.Http;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbAudioOut;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.surveillance.model.internal.requesters.AudioInfoRequester;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Bot;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import org.junit.jupiter.api.Test;
import org.xiph.speex.OggCrc;

import standin.TestClient;
import standin.client.StandInClient;
import standin.server.ApplianceAudio;
import standin.server.IsxServer;

/** The appliance's audio settings, listening to its microphone, talking through its speaker. */
class DeviceAudioTest {
	private static final int WINDOW = 15;

	private final StandInClient client = TestClient.get();
	private final SurveillanceDevice device = client.server.site.cameras.get("cam-1").getSurveillanceDevice();
	private final Host host = device.getBot().getHost();
	private final ApplianceAudio appliance = client.server.appliances.get(0).audio;

	@Test
	void readsTheSettingsWithTheCredentialsTheServerGives() {
		IDeviceAudioHelper helper = client.service.getAudioHelper(WINDOW, device);
		assertTrue(helper.isDeviceAccessible());
		String encId = device.getPod().getVarId();
		assertEquals(encId, helper.getDeviceMicrophoneSettings().getEncId());
		assertNotNull(helper.getDeviceMicrophoneSettings().getStreamURL());
		assertEquals(encId, helper.getDeviceSpeakerSettings().getEncId());

		// the helper took its credentials away again; none, or another appliance's, are refused
		assertFalse(read(null).isSuccess());
		BotAuthentication other = client.server.site.credentials.get("bot-2");
		assertFalse(read(List.of(new PasswordAuthentication(other.getUser(), other.getPassword().toCharArray())))
				.isSuccess());
	}

	@Test
	void readsTheSettingsAgainAfterAFailedRead() throws Exception {
		AtomicInteger failures = new AtomicInteger(1);
		HttpServer flaky = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// refuses the first read, then passes each on to the appliance
		flaky.createContext("/", exchange -> {
			int status = 503;
			byte[] answer = new byte[0];
			if (failures.getAndDecrement() <= 0) {
				HttpURLConnection read = (HttpURLConnection) host.createURL(exchange.getRequestURI().toString())
						.openConnection();
				read.setDoOutput(true);
				read.setRequestProperty("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
				read.getOutputStream().write(exchange.getRequestBody().readAllBytes());
				status = read.getResponseCode();
				answer = read.getInputStream().readAllBytes();
			}
			IsxServer.answer(exchange, status, answer);
			exchange.close();
		});
		flaky.start();
		Bot bot = device.getBot();
		SurveillanceDevice behindFlaky = new SurveillanceDevice(device.getCameraId(), device.getPod(), new Bot(bot.getId(),
				bot.getLabel(), new Host(flaky.getAddress().getHostString(), flaky.getAddress().getPort()), bot.getModel()),
				device.getCamera());
		try {
			IDeviceAudioHelper helper = client.service.getAudioHelper(WINDOW, behindFlaky);
			assertFalse(helper.isDeviceAccessible());
			assertTrue(helper.isDeviceAccessible());
		} finally {
			flaky.stop(0);
		}
	}

	private AudioInfoRequester read(List<PasswordAuthentication> auths) {
		AudioInfoRequester requester = new AudioInfoRequester(host, device.getPod().getVarId(), auths);
		requester.setForceAuthentication(true);
		requester.run();
		return requester;
	}

	@Test
	void playsTheMicrophoneStreamThroughTheSoundLine() throws Exception {
		assertTrue(AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, new AudioFormat(8000, 16, 1, true, false))),
				"no sound line: see README for ALSA's null device");
		NbAudioIn microphone = client.service.getAudioHelper(WINDOW, device).getDeviceMicrophoneSettings();
		HttpResult stream = Http.execute(new HttpHints(host.createURL(microphone.getStreamURL())));
		byte[] ogg = stream.getResult();
		stream.close();
		// the samples of the stream: the granule position of its last page
		long samples = ByteBuffer.wrap(ogg, new String(ogg, StandardCharsets.ISO_8859_1).lastIndexOf("OggS") + 6, 8)
				.order(ByteOrder.LITTLE_ENDIAN).getLong();

		Mixer mixer = AudioSystem.getMixer(null);
		Set<Line> watched = new HashSet<Line>();
		List<Long> played = new CopyOnWriteArrayList<Long>();
		List<Boolean> availability = new CopyOnWriteArrayList<Boolean>();
		AudioInStreamer streamer = new AudioInStreamer(host, availability::add);
		streamer.start(microphone);
		// the frames a line the player opened has played when it stops
		boolean stopped = client.runEventLoop(() -> {
			for (Line line : mixer.getSourceLines()) {
				if (watched.add(line)) {
					line.addLineListener(e -> {
						if (e.getType() == LineEvent.Type.STOP) {
							played.add(e.getFramePosition());
						}
					});
				}
			}
			return !played.isEmpty();
		}, 10000);
		streamer.dispose();
		assertTrue(stopped, "no sound line played the stream");
		assertEquals(List.of(), availability);
		assertTrue(samples > 0 && played.get(0) >= samples, played + " of " + samples);
	}

	/** stereo.ogg: `sox -n -r 44100 -c 2 -b 16 stereo.wav synth 0.2 sine 440 sine 660 vol 0.5`, `oggenc -q -1` */
	@Test
	void playsAStereoStreamToItsEnd() {
		List<AudioStreamPlayer.Event> events = new ArrayList<AudioStreamPlayer.Event>();
		new AudioStreamPlayer(events::add).start(getClass().getResourceAsStream("stereo.ogg"));
		assertEquals(AudioStreamPlayer.Event.COMPLETE, events.get(events.size() - 1).getType());
		assertTrue(events.get(events.size() - 2).getProgress() >= 8820, "all 8820 samples");
	}

	@Test
	void theNextStreamClosesTheLineAChainedStreamLeftOpen() throws Exception {
		ByteArrayOutputStream chain = new ByteArrayOutputStream();
		for (int i = 0; i < 2; i++) {
			chain.write(getClass().getResourceAsStream("stereo.ogg").readAllBytes());
		}
		Mixer mixer = AudioSystem.getMixer(null);
		int open = mixer.getSourceLines().length;
		AudioStreamPlayer player = new AudioStreamPlayer(null);
		player.start(new ByteArrayInputStream(chain.toByteArray())); // ends at the second stream's header
		player.start(getClass().getResourceAsStream("stereo.ogg"));
		assertEquals(open, mixer.getSourceLines().length);
	}

	/** @return the state of the worker in an AudioInStreamer's job, null when there is none */
	private static Thread.State streamerWorker() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().equals(AudioInStreamer.class.getName()) && frame.getMethodName().equals("doJob")) {
					return thread.getKey().getState();
				}
			}
		}
		return null;
	}

	@Test
	void aStreamerStoppedAndThenDisposedEnds() {
		NbAudioIn microphone = client.service.getAudioHelper(WINDOW, device).getDeviceMicrophoneSettings();
		AudioInStreamer streamer = new AudioInStreamer(host, available -> {});
		streamer.start(microphone);
		assertTrue(client.runEventLoop(() -> streamerWorker() != null, 5000));
		streamer.stop();
		assertTrue(client.runEventLoop(() -> streamerWorker() == Thread.State.WAITING, 5000));
		streamer.dispose();
		assertTrue(client.runEventLoop(() -> streamerWorker() == null, 5000));
	}

	@Test
	void reportsAStreamThatIsNotOggUnavailable() {
		NbAudioIn picture = new NbAudioIn("nbAudioIn_camera", device.getPod().getVarId(), "Camera",
				"/camera?uid=" + client.server.site.cameras.get("cam-1").getUid() + "&mode=VGA");
		List<Boolean> availability = new CopyOnWriteArrayList<Boolean>();
		AudioInStreamer streamer = new AudioInStreamer(host, availability::add);
		streamer.start(picture);
		client.runEventLoop(() -> !availability.isEmpty(), 10000);
		streamer.dispose();
		assertEquals(List.of(false), availability);
	}

	@Test
	void talksAnOggSpeexStreamToTheSpeaker() throws Exception {
		NbAudioOut speaker = client.service.getAudioHelper(WINDOW, device).getDeviceSpeakerSettings();
		BotAuthentication auth = client.service.getBotAuthentication(device, WINDOW);
		ServerConnectionData.getInstance().addCredentials(host,
				List.of(new PasswordAuthentication(auth.getUser(), auth.getPassword().toCharArray())));
		byte[] before = appliance.lastTalk();
		AudioOutStreamer streamer = new AudioOutStreamer(host);
		try {
			assertNull(streamer.start(speaker));
			client.runEventLoop(() -> false, 1000);
			assertTrue(streamer.isRecording());
			streamer.stop();
			assertTrue(client.runEventLoop(() -> appliance.lastTalk() != before, 10000));
		} finally {
			ServerConnectionData.getInstance().removeCredentials(host);
		}
		byte[] talk = appliance.lastTalk();
		List<byte[]> packets = oggPackets(talk);
		assertEquals("Speex   ", new String(packets.get(0), 0, 8, StandardCharsets.US_ASCII));
		assertTrue(packets.size() > 10);
		AudioInputStream speex = AudioSystem.getAudioInputStream(new ByteArrayInputStream(talk));
		AudioInputStream pcm = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, speex);
		assertEquals(16000, pcm.getFormat().getSampleRate());
		// a wideband frame of 320 samples per audio packet, after the header and comment packets
		assertTrue(pcm.readAllBytes().length >= 2 * 320 * (packets.size() - 2));
	}

	@Test
	void aTalkStoppedBeforeItsStreamBeginsSendsNoSound() throws Exception {
		CountDownLatch authenticating = new CountDownLatch(1);
		CountDownLatch stopped = new CountDownLatch(1);
		AtomicReference<byte[]> talk = new AtomicReference<byte[]>();
		HttpServer speaker = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		speaker.createContext("/audiooutspx", exchange -> {
			if (exchange.getRequestMethod().equals("GET")) {
				authenticating.countDown();
				try {
					stopped.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			} else {
				talk.set(exchange.getRequestBody().readAllBytes());
			}
			IsxServer.answer(exchange, 200, new byte[0]);
			exchange.close();
		});
		speaker.start();
		AudioOutStreamer streamer = new AudioOutStreamer(
				new Host(speaker.getAddress().getHostString(), speaker.getAddress().getPort()));
		try {
			assertNull(streamer.start(new NbAudioOut("nbAudioOut_1", "enc-1", "Speaker")));
			assertTrue(authenticating.await(10, TimeUnit.SECONDS));
			streamer.stop();
			stopped.countDown();
			assertTrue(client.runEventLoop(() -> talk.get() != null && !streamer.isRecording(), 10000));
		} finally {
			speaker.stop(0);
		}
		assertEquals(2, oggPackets(talk.get()).size(), "the header and the comment, no sound");
	}

	@Test
	void aTalkTheSpeakerRefusesStopsRecording() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<String>();
		HttpServer speaker = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		speaker.createContext("/audiooutspx", exchange -> {
			requests.add(exchange.getRequestMethod());
			exchange.getRequestBody().readAllBytes();
			IsxServer.answer(exchange, 401, new byte[0]);
			exchange.close();
		});
		speaker.start();
		AudioOutStreamer streamer = new AudioOutStreamer(
				new Host(speaker.getAddress().getHostString(), speaker.getAddress().getPort()));
		try {
			assertNull(streamer.start(new NbAudioOut("nbAudioOut_1", "enc-1", "Speaker")));
			assertTrue(client.runEventLoop(() -> !streamer.isRecording(), 5000));
		} finally {
			streamer.stop();
			speaker.stop(0);
		}
		assertEquals(List.of("GET"), requests);
	}

	/** @return the packets of an Ogg stream of one logical stream, after checking each page's CRC */
	private static List<byte[]> oggPackets(byte[] ogg) {
		List<byte[]> packets = new ArrayList<byte[]>();
		ByteBuffer packet = ByteBuffer.allocate(ogg.length);
		int at = 0;
		while (at < ogg.length) {
			assertEquals("OggS", new String(ogg, at, 4, StandardCharsets.US_ASCII));
			int segments = ogg[at + 26] & 0xFF;
			int length = 27 + segments;
			for (int i = 0; i < segments; i++) {
				length += ogg[at + 27 + i] & 0xFF;
			}
			byte[] page = Arrays.copyOfRange(ogg, at, at + length);
			int crc = ByteBuffer.wrap(page, 22, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			Arrays.fill(page, 22, 26, (byte) 0);
			assertEquals(crc, OggCrc.checksum(0, page, 0, page.length));
			int data = 27 + segments;
			for (int i = 0; i < segments; i++) {
				int lace = page[27 + i] & 0xFF;
				packet.put(page, data, lace);
				data += lace;
				if (lace < 255) {
					packets.add(Arrays.copyOf(packet.array(), packet.position()));
					packet.clear();
				}
			}
			at += length;
		}
		return packets;
	}
}
