/*
 * Stand-in for the ISX Central server's clip playback paths: the picture times, sizes, audio pieces
 * and signatures of a camera's clips between two times, the stream of their pictures and audio, and
 * the audio chunks asked by time. Pictures and audio are computed from the camera and the times.
 */
package standin.server;

import com.netbotz.request.ServerDataTokens;
import com.netbotz.surveillance.model.AudioChunk;
import com.netbotz.surveillance.model.AudioInfo;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.util.IntList;
import com.obmenix.isxc.util.LongList;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class PlaybackRequests {
	/** Audio samples per millisecond: 8 kHz, 8-bit PCM. */
	private static final int SAMPLES_PER_MS = 8;

	private PlaybackRequests() {
	}

	static void register(IsxServer server) {
		Site site = server.site;
		server.on("/nbc/surveillance/clip/times", (request, exchange) -> times(site, request, exchange));
		server.on("/nbc/surveillance/clip/pictures", (request, exchange) -> pictures(site, request, exchange));
		server.on("/nbc/compress/surveillance/clip/audio", (request, exchange) -> chunks(site, request, exchange));
	}

	/** @return the camera's picture at the time, as the clip paths serve it */
	public static byte[] picture(SurveillanceCamera camera, long time) {
		return Pictures.jpeg(camera.getLabel(), time, 320, 240);
	}

	/** @return a camera's audio from the time for the duration: a tone whose pitch is the camera's */
	public static byte[] audio(String cameraId, long time, long duration) {
		double pitch = 300 + (cameraId.hashCode() & 0x1FF);
		byte[] samples = new byte[(int) duration * SAMPLES_PER_MS];
		for (int i = 0; i < samples.length; i++) {
			double seconds = (time * SAMPLES_PER_MS + i) / (1000.0 * SAMPLES_PER_MS);
			samples[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * pitch * seconds));
		}
		return samples;
	}

	private static SurveillanceCamera camera(Site site, IsxServer.Request request) {
		SurveillanceDevice device = request.xml("device");
		return site.cameras.get(device.getCameraId());
	}

	/** @return the times of the camera's pictures from start to stop, both included */
	private static List<Long> pictureTimes(Site site, SurveillanceCamera camera, long start, long stop) {
		List<Long> times = new ArrayList<Long>();
		for (Clip clip : site.clips.get(camera.getSurveillanceDevice().getCameraId())) {
			for (long t : Site.pictureTimes(clip)) {
				if (t >= start && t <= stop) {
					times.add(t);
				}
			}
		}
		return times;
	}

	/** @return the audio pieces of the camera's clips that overlap start to stop */
	private static List<AudioInfo> audioInfos(Site site, String cameraId, long start, long stop) {
		List<AudioInfo> infos = new ArrayList<AudioInfo>();
		for (Clip clip : site.clips.get(cameraId)) {
			if (clip.getStartTime() <= stop && clip.getStopTime() > start) {
				infos.addAll(Site.audioInfos(clip));
			}
		}
		return infos;
	}

	/** GetClipTimes: progress counts ended by -1 when signatures are asked, then times, sizes, audio, signatures. */
	private static void times(Site site, IsxServer.Request request, HttpExchange exchange)
			throws IOException, NoSuchAlgorithmException {
		SurveillanceCamera camera = camera(site, request);
		long start = Long.parseLong(request.get("start"));
		long stop = Long.parseLong(request.get("stop"));
		List<Long> times = pictureTimes(site, camera, start, stop);
		boolean sizes = Boolean.parseBoolean(request.get("loadSizes"));
		boolean signatures = Boolean.parseBoolean(request.get("loadSignatures"));
		LongList timeList = new LongList();
		IntList sizeList = sizes ? new IntList() : null;
		byte[][] signed = signatures ? new byte[times.size()][] : null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			for (int i = 0; i < times.size(); i++) {
				timeList.add(times.get(i));
				if (sizes || signatures) {
					byte[] picture = picture(camera, times.get(i));
					if (sizes) {
						sizeList.add(picture.length);
					}
					if (signatures) {
						signed[i] = MessageDigest.getInstance("SHA-256").digest(picture);
						out.writeInt(i + 1);
					}
				}
			}
			if (signatures) {
				out.writeInt(-1);
			}
			out.writeObject(timeList);
			out.writeObject(sizeList);
			out.writeObject(audioInfos(site, camera.getSurveillanceDevice().getCameraId(), start, stop));
			out.writeObject(signed);
		}
		IsxServer.answer(exchange, 200, bytes.toByteArray());
	}

	/** GetClipPictures: the pictures from start to stop, each audio piece asked before the first picture after it. */
	private static void pictures(Site site, IsxServer.Request request, HttpExchange exchange) throws IOException {
		SurveillanceCamera camera = camera(site, request);
		String cameraId = camera.getSurveillanceDevice().getCameraId();
		LongList audioTimes = request.xml("audioTimes");
		List<AudioInfo> pieces = new ArrayList<AudioInfo>();
		for (int i = 0; audioTimes != null && i < audioTimes.size(); i++) {
			AudioInfo piece = piece(site, cameraId, audioTimes.get(i));
			if (piece != null) {
				pieces.add(piece);
			}
		}
		pieces.sort((a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
		DataOutputStream out = new DataOutputStream(IsxServer.stream(exchange));
		int next = 0;
		for (long time : pictureTimes(site, camera, Long.parseLong(request.get("start")),
				Long.parseLong(request.get("stop")))) {
			for (; next < pieces.size() && pieces.get(next).getStartTime() <= time; next++) {
				audioFrame(out, cameraId, pieces.get(next));
			}
			frame(out, ServerDataTokens.TOKEN_BEGIN_IMAGE, time, picture(camera, time));
		}
		for (; next < pieces.size(); next++) {
			audioFrame(out, cameraId, pieces.get(next));
		}
		out.write(ServerDataTokens.TOKEN_END_SEQUENCE);
		out.close();
	}

	private static void audioFrame(DataOutputStream out, String cameraId, AudioInfo piece) throws IOException {
		frame(out, ServerDataTokens.TOKEN_BEGIN_AUDIO, piece.getStartTime(),
				audio(cameraId, piece.getStartTime(), piece.getDuration()));
	}

	private static void frame(DataOutputStream out, byte[] token, long time, byte[] data) throws IOException {
		out.write(token);
		out.writeLong(time);
		out.writeInt(data.length);
		out.write(data);
		out.write(ServerDataTokens.TOKEN_END_IMAGE);
		out.flush();
	}

	/** @return the piece of the camera's audio that starts at the time, or null */
	private static AudioInfo piece(Site site, String cameraId, long time) {
		for (AudioInfo info : audioInfos(site, cameraId, time, time)) {
			if (info.getStartTime() == time) {
				return info;
			}
		}
		return null;
	}

	/** GetAudioChunks: one chunk per time asked, without bytes where no audio starts then, then null. */
	private static void chunks(Site site, IsxServer.Request request, HttpExchange exchange) throws IOException {
		String cameraId = camera(site, request).getSurveillanceDevice().getCameraId();
		LongList times = request.xml("times");
		Object[] chunks = new Object[times.size() + 1];
		for (int i = 0; i < times.size(); i++) {
			AudioInfo piece = piece(site, cameraId, times.get(i));
			chunks[i] = new AudioChunk(times.get(i),
					piece == null ? null : audio(cameraId, piece.getStartTime(), piece.getDuration()));
		}
		IsxServer.answerObjects(exchange, chunks);
	}
}
