/*
 * Stand-in for the ISX Central server's live thumbnail paths: a thumbnail login opens a session
 * that streams a picture of each camera asked for about every second, and the camera users each
 * round, until the session logs out or the client goes; a refresh sends the cameras named a
 * picture at once.
 */
package standin.server;

import com.netbotz.request.ServerDataTokens;
import com.netbotz.surveillance.model.CameraUser;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.sun.net.httpserver.HttpExchange;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class LiveRequests {
	/** Time between two rounds of a session's pictures. */
	private static final long ROUND = 1000;
	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;

	private final Site site;
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	/** One thumbnail stream. */
	private static class Session {
		final String id;
		final String user;
		final String clientHost;
		final List<String> cameras;
		/** Cameras to send a picture of at once; an empty id wakes the stream to end. */
		final BlockingQueue<String> asked = new LinkedBlockingQueue<String>();
		volatile boolean open = true;

		Session(String id, String user, String clientHost, List<String> cameras) {
			this.id = id;
			this.user = user;
			this.clientHost = clientHost;
			this.cameras = cameras;
		}
	}

	private LiveRequests(Site site) {
		this.site = site;
	}

	static LiveRequests register(IsxServer server) {
		LiveRequests live = new LiveRequests(server.site);
		server.on("/nbc/surveillance/thumbnail/login", live::login);
		server.on("/nbc/compress/surveillance/thumbnail/logout", live::logout);
		server.on("/nbc/compress/surveillance/thumbnail/refresh", live::refresh);
		return live;
	}

	/** @return the ids of the thumbnail sessions streaming now */
	public Set<String> sessionIds() {
		return sessions.keySet();
	}

	/**
	 * Streams the cameras of a session. Its id is the id of the client's login session, "_" and a
	 * counter; the user is the one of that login.
	 */
	private void login(IsxServer.Request request, HttpExchange exchange) throws IOException, InterruptedException {
		String id = request.get("sessionId");
		String user = id == null || id.indexOf('_') < 0 ? null : site.sessions.get(id.substring(0, id.lastIndexOf('_')));
		if (user == null) {
			IsxServer.answer(exchange, 403, new byte[0]);
			return;
		}
		Session session = new Session(id, user, exchange.getRemoteAddress().getAddress().getHostAddress(),
				new ArrayList<String>(request.all("nbCameraID")));
		sessions.put(id, session);
		try (DataOutputStream out = new DataOutputStream(IsxServer.stream(exchange))) {
			long next = 0;
			while (session.open) {
				long now = System.currentTimeMillis();
				if (now >= next) {
					for (String cameraId : session.cameras) {
						picture(out, cameraId);
					}
					users(out, session);
					next = now + ROUND;
				} else {
					String cameraId = session.asked.poll(next - now, TimeUnit.MILLISECONDS);
					if (cameraId != null && session.open) {
						picture(out, cameraId);
					}
				}
				out.flush();
			}
		} catch (IOException e) {
			// the client went
		} finally {
			sessions.remove(id, session);
		}
	}

	private void picture(DataOutputStream out, String cameraId) throws IOException {
		SurveillanceCamera camera = site.cameras.get(cameraId);
		if (camera == null) {
			return;
		}
		long time = System.currentTimeMillis();
		byte[] guid = cameraId.getBytes(StandardCharsets.UTF_8);
		byte[] jpeg = Pictures.jpeg(camera.getLabel(), time, WIDTH, HEIGHT);
		out.write(ServerDataTokens.TOKEN_BEGIN_IMAGE);
		out.writeLong(time);
		out.writeInt(guid.length);
		out.write(guid);
		out.writeInt(WIDTH);
		out.writeInt(jpeg.length);
		out.write(jpeg);
		out.writeBoolean(false);
		out.write(ServerDataTokens.TOKEN_END_IMAGE);
	}

	/** Writes the users of the session's cameras: the lock holders and the session itself. */
	private void users(DataOutputStream out, Session session) throws IOException {
		List<CameraUser> users = new ArrayList<CameraUser>();
		for (String cameraId : session.cameras) {
			CameraUser lock = site.locks.get(cameraId);
			if (lock != null) {
				users.add(lock);
			}
			users.add(new CameraUser(cameraId, session.id, session.user, session.clientHost, 0, false));
		}
		out.write(ServerDataTokens.TOKEN_BEGIN_USERS);
		out.writeInt(users.size());
		for (CameraUser user : users) {
			out.writeUTF(user.getCameraId());
			out.writeUTF(Objects.toString(user.getSessionId(), ""));
			out.writeUTF(Objects.toString(user.getUser(), ""));
			out.writeUTF(Objects.toString(user.getClientHost(), ""));
			out.writeInt(user.getWindowId());
			out.writeBoolean(user.isLocked());
		}
		out.write(ServerDataTokens.TOKEN_END_IMAGE);
	}

	/** Ends the stream of the session. */
	private void logout(IsxServer.Request request, HttpExchange exchange) throws IOException {
		Session session = sessions.get(String.valueOf(request.get("sessionId")));
		if (session != null) {
			session.open = false;
			session.asked.add("");
		}
		IsxServer.answer(exchange, session == null ? 404 : 200, new byte[0]);
	}

	/** Sends the cameras of the devices a picture at once, in each session that streams them. */
	private void refresh(IsxServer.Request request, HttpExchange exchange) throws IOException {
		Collection<SurveillanceDevice> devices = request.xml("nbDeviceID");
		if (devices == null) {
			IsxServer.answer(exchange, 400, new byte[0]);
			return;
		}
		for (SurveillanceDevice device : devices) {
			for (Session session : sessions.values()) {
				if (session.cameras.contains(device.getCameraId())) {
					session.asked.add(device.getCameraId());
				}
			}
		}
		IsxServer.answer(exchange, 200, new byte[0]);
	}
}
