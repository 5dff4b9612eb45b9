/*
 * Stand-in for the ISX Central server's surveillance requests: camera settings, live camera locks
 * and credentials, clip queries, clip tags, clip deletes and previews, and the pods' switch
 * sensors. Each answer is computed from the request and the Site data; changes stay in the Site.
 */
package standin.server;

import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.model.devices.BotAuthentication;
import com.netbotz.parser.VariableSet;
import com.netbotz.parser.datatype.UInt32Type;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.surveillance.model.CameraUser;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.ClipTag;
import com.netbotz.surveillance.model.Query;
import com.netbotz.surveillance.model.QueryClipSplit;
import com.netbotz.surveillance.model.QueryDate;
import com.netbotz.surveillance.model.QueryExpression;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.xfer.settings.SurveillanceLiveDevice;
import com.netbotz.xfer.Encoder;
import com.obmenix.isxc.util.IntList;
import com.obmenix.varlib.model.devices.Pod;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

final class ServerRequests {
	/** The older requester, that reads one set of credentials instead of a list. */
	private static final String OLDER_LIVE_CAMERA = "com.obmenix.isxc.surveillance.model.requesters.GetLiveCameraRequester";
	private static final long MINUTE = 60000;
	private static final byte[] NONE = new byte[0];

	private final Site site;
	/** The saved queries; no request here saves one. */
	private final List<Query> queries = new ArrayList<Query>();

	private ServerRequests(Site site) {
		this.site = site;
	}

	static void register(IsxServer server) {
		ServerRequests requests = new ServerRequests(server.site);
		// loads the JPEG writer now: the client waits a quarter of a second at most for a preview
		Pictures.jpeg("", 0, 1, 1);
		server.on("/nbc/compress/surveillance/camera/set", requests::setCameraSettings);
		server.on("/nbc/surveillance/live/lock", requests::lock);
		server.on("/nbc/surveillance/live/unlock", requests::unlock);
		server.on("/nbc/surveillance/query/run", requests::runQuery);
		server.on("/nbc/compress/surveillance/query/get", requests::getQueries);
		server.on("/nbc/compress/surveillance/tag/edit", requests::editTag);
		server.on("/nbc/compress/surveillance/tag/delete", requests::deleteTags);
		server.on("/nbc/compress/surveillance/clip/delete", requests::deleteClips);
		server.on("/nbc/surveillance/clip/preview", requests::preview);
		server.on("/nbc/compress/surveillance/live/camera", requests::liveCamera);
		server.on("/nbc/compress/surveillance/relayoutsensors/get", requests::switchSensors);
	}

	/** Stores the settings on each camera of `devices`; none when one is unknown. */
	private void setCameraSettings(IsxServer.Request request, HttpExchange exchange) throws IOException {
		Collection<SurveillanceDevice> devices = request.xml("devices");
		SurveillanceCameraSettings settings = request.xml("settings");
		synchronized (site) {
			for (SurveillanceDevice device : devices) {
				if (!site.cameras.containsKey(device.getCameraId())) {
					IsxServer.answer(exchange, 404, NONE);
					return;
				}
			}
			for (SurveillanceDevice device : devices) {
				site.cameras.get(device.getCameraId()).setSurveillanceCameraSettings(settings);
			}
		}
		IsxServer.answer(exchange, 200, NONE);
	}

	/** Locks the camera for the session and window, unless another one holds it. */
	private void lock(IsxServer.Request request, HttpExchange exchange) throws IOException {
		String cameraId = request.get("nbCameraID");
		String sessionId = request.get("sessionId");
		int windowId = Integer.parseInt(request.get("windowId"));
		if (!site.cameras.containsKey(cameraId)) {
			IsxServer.answer(exchange, 404, NONE);
			return;
		}
		CameraUser user = new CameraUser(cameraId, sessionId, site.userOfSession(sessionId),
				exchange.getRemoteAddress().getAddress().getHostAddress(), windowId, true);
		CameraUser holder = site.locks.putIfAbsent(cameraId, user);
		IsxServer.answer(exchange, holder == null || holds(holder, sessionId, windowId) ? 200 : 409, NONE);
	}

	/** Frees the camera when the session and window hold it. */
	private void unlock(IsxServer.Request request, HttpExchange exchange) throws IOException {
		String cameraId = request.get("nbCameraID");
		CameraUser holder = cameraId == null ? null : site.locks.get(cameraId);
		boolean freed = holder != null && holds(holder, request.get("sessionId"), Integer.parseInt(request.get("windowId")))
				&& site.locks.remove(cameraId, holder);
		IsxServer.answer(exchange, freed ? 200 : 409, NONE);
	}

	private static boolean holds(CameraUser user, String sessionId, int windowId) {
		return user.getSessionId().equals(sessionId) && user.getWindowId() == windowId;
	}

	/** Answers per device its pod id then the clips the query finds, and a closing null. */
	private void runQuery(IsxServer.Request request, HttpExchange exchange) throws IOException {
		Collection<SurveillanceDevice> devices = request.xml("devices");
		Query query = request.xml("query");
		List<Object> answer = new ArrayList<Object>();
		synchronized (site) {
			for (SurveillanceDevice device : devices) {
				answer.add(device.getPod().getId());
				for (Clip clip : site.clips.getOrDefault(device.getCameraId(), Collections.<Clip> emptyList())) {
					if (inDate(query.getDate(), clip) && found(query.getExpression(), clip.getTag())) {
						answer.addAll(split(query.getClipSplit(), clip));
					}
				}
			}
			answer.add(null);
			IsxServer.answerObjects(exchange, answer.toArray());
		}
	}

	/** @return whether the clip overlaps the date's range, or true when the date takes any time */
	private static boolean inDate(QueryDate date, Clip clip) {
		return date == null || date.getType() != QueryDate.TYPE_RANGE
				|| (clip.getStopTime() > date.getStartTime() && clip.getStartTime() < date.getStopTime());
	}

	/** @return whether the tag is the expression's tag, if it names one, and holds each of its words */
	private static boolean found(QueryExpression expression, ClipTag tag) {
		if (expression == null) {
			return true;
		}
		if (expression.getTagId() != -1 && (tag == null || tag.getId() != expression.getTagId())) {
			return false;
		}
		String text = Objects.toString(expression.getText(), "").trim().toLowerCase();
		if (text.isEmpty()) {
			return true;
		}
		if (tag == null) {
			return false;
		}
		String tagText = (Objects.toString(tag.getDescription(), "") + " " + tag.getKeywordsAsString()).toLowerCase();
		for (String word : text.split("\\s+")) {
			if (!tagText.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/** @return the clip whole, or in pieces of at most one minute for the minute split */
	private static List<Clip> split(QueryClipSplit split, Clip clip) {
		if (split == null || split.getType() != QueryClipSplit.TYPE_MINUTE) {
			return Collections.singletonList(clip);
		}
		List<Clip> pieces = new ArrayList<Clip>();
		for (long start = clip.getStartTime(); start < clip.getStopTime(); start += MINUTE) {
			long stop = Math.min(start + MINUTE, clip.getStopTime());
			Clip piece = new Clip(clip.getCameraId(), start, stop,
					(int) ((stop - start + Site.FRAME_INTERVAL - 1) / Site.FRAME_INTERVAL), clip.hasAudio(), clip.isSigned());
			piece.setTag(clip.getTag());
			pieces.add(piece);
		}
		return pieces;
	}

	/** Answers the saved queries and the keywords of the clips' tags. */
	private void getQueries(IsxServer.Request request, HttpExchange exchange) throws IOException {
		Set<String> keywords = new LinkedHashSet<String>();
		synchronized (site) {
			for (List<Clip> clips : site.clips.values()) {
				for (Clip clip : clips) {
					if (clip.getTag() != null) {
						keywords.addAll(clip.getTag().getKeywords());
					}
				}
			}
		}
		IsxServer.answerObjects(exchange, new ArrayList<Query>(queries), new ArrayList<String>(keywords));
	}

	/** Stores the tag on each device's clip that starts at the tag's start; a new tag gets an id. */
	private void editTag(IsxServer.Request request, HttpExchange exchange) throws IOException {
		Collection<SurveillanceDevice> devices = request.xml("devices");
		ClipTag tag = request.xml("tag");
		synchronized (site) {
			List<Clip> clips = new ArrayList<Clip>();
			for (SurveillanceDevice device : devices) {
				Clip clip = clip(device.getCameraId(), tag.getStartTime());
				if (clip == null) {
					IsxServer.answer(exchange, 404, NONE);
					return;
				}
				clips.add(clip);
			}
			if (tag.isNew()) {
				tag.setId(site.nextTagId());
			}
			for (Clip clip : clips) {
				clip.setTag(tag);
			}
		}
		IsxServer.answer(exchange, 200, NONE);
	}

	/** Takes the tags of the ids off their clips. */
	private void deleteTags(IsxServer.Request request, HttpExchange exchange) throws IOException {
		List<String> ids = request.all("tag");
		synchronized (site) {
			for (List<Clip> clips : site.clips.values()) {
				for (Clip clip : clips) {
					if (clip.getTag() != null && ids.contains(String.valueOf(clip.getTag().getId()))) {
						clip.setTag(null);
					}
				}
			}
		}
		IsxServer.answer(exchange, 200, NONE);
	}

	/** Removes the clips, all or none, and answers the ids of their tags. */
	private void deleteClips(IsxServer.Request request, HttpExchange exchange) throws IOException {
		IntList tags = new IntList();
		synchronized (site) {
			List<Clip> clips = new ArrayList<Clip>();
			for (String xml : request.all("clip")) {
				Clip asked = (Clip) Encoder.fromXml(xml);
				Clip clip = clip(asked.getCameraId(), asked.getStartTime());
				if (clip == null) {
					IsxServer.answer(exchange, 404, NONE);
					return;
				}
				clips.add(clip);
			}
			for (Clip clip : clips) {
				if (site.clips.get(clip.getCameraId()).remove(clip) && clip.getTag() != null) {
					tags.add(clip.getTag().getId());
				}
			}
		}
		IsxServer.answerObjects(exchange, tags);
	}

	/** Answers the first picture of the camera's clip. */
	private void preview(IsxServer.Request request, HttpExchange exchange) throws IOException {
		Clip asked = request.xml("clip");
		SurveillanceCamera camera = site.cameras.get(request.get("nbCameraID"));
		Clip clip;
		synchronized (site) {
			clip = camera == null ? null : clip(request.get("nbCameraID"), asked.getStartTime());
		}
		if (clip == null) {
			IsxServer.answer(exchange, 404, NONE);
		} else {
			IsxServer.answer(exchange, 200, Pictures.jpeg(camera.getLabel(), clip.getStartTime(), 320, 240));
		}
	}

	/** Answers the live camera of the session and window, then its appliance's credentials. */
	private void liveCamera(IsxServer.Request request, HttpExchange exchange) throws IOException {
		SurveillanceCamera camera = site.cameras.get(request.get("nbCameraID"));
		if (camera == null) {
			IsxServer.answer(exchange, 404, NONE);
			return;
		}
		SurveillanceLiveDevice live = new SurveillanceLiveDevice(request.get("nbCameraID"), request.get("sessionId"),
				Integer.parseInt(request.get("windowId")));
		BotAuthentication credentials = site.credentials.get(camera.getSurveillanceDevice().getBot().getId());
		IsxServer.answerObjects(exchange, live, OLDER_LIVE_CAMERA.equals(request.get("requester")) ? credentials
				: new ArrayList<BotAuthentication>(Collections.singletonList(credentials)));
	}

	/**
	 * Answers the pod's door switch and output relay; the relay is on while a session holds the
	 * pod's camera. An offline pod gives no values.
	 */
	private void switchSensors(IsxServer.Request request, HttpExchange exchange) throws IOException {
		Pod pod = site.pods.get(request.get("nbDeviceID"));
		if (pod == null) {
			IsxServer.answer(exchange, 404, NONE);
			return;
		}
		boolean online = !pod.getStatus().isOffline();
		SurveillanceCamera camera = site.cameraOfPod(pod.getId());
		boolean locked = camera != null && site.locks.containsKey(camera.getSurveillanceDevice().getCameraId());
		VariableSet sensors = new VariableSet();
		sensors.add(new NbSensor("nbDoorSwitch", "door_" + pod.getId(), pod.getVarId(), "Door Switch",
				online ? new UInt32Type(0) : null));
		sensors.add(new NbSensor("nbOutputRelay", "relay_" + pod.getId(), pod.getVarId(), "Output Relay",
				online ? new UInt32Type(locked ? 1 : 0) : null));
		IsxServer.answerObjects(exchange, sensors);
	}

	/** @return the camera's clip that starts at the time, or null */
	private Clip clip(String cameraId, long startTime) {
		for (Clip clip : site.clips.getOrDefault(cameraId, Collections.<Clip> emptyList())) {
			if (clip.getStartTime() == startTime) {
				return clip;
			}
		}
		return null;
	}
}
