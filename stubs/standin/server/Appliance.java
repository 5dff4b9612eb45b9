/*
 * Stand-in for a NetBotz appliance: a plain HTTP server on this machine (any free port) that
 * serves its cameras' pictures at the size of the camera mode asked for, and its audio (ApplianceAudio).
 */
package standin.server;

import com.netbotz.camera.CameraMode;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.util.Host;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class Appliance {
	private final HttpServer http;
	private final Host host;
	public final ApplianceAudio audio;
	Site site;
	String botId;

	Appliance(String hostName) throws IOException {
		http = HttpServer.create(new InetSocketAddress(hostName, 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		host = new Host(hostName, http.getAddress().getPort());
		IsxServer.on(http, "/camera", (request, exchange) -> picture(request, exchange));
		audio = new ApplianceAudio(this);
		http.start();
	}

	void attach(Site site, String botId) {
		this.site = site;
		this.botId = botId;
	}

	public Host getHost() {
		return host;
	}

	void stop() {
		http.stop(0);
	}

	/** Registers a path of this appliance. */
	public void on(String path, IsxServer.Handler handler) {
		IsxServer.on(http, path, handler);
	}

	/** /camera?uid=..&mode=..: a picture of the camera now, at the mode's size. */
	private void picture(IsxServer.Request request, HttpExchange exchange) throws IOException {
		SurveillanceCamera camera = null;
		for (SurveillanceCamera c : site.cameras.values()) {
			if (c.getUid().equals(request.get("uid")) && c.getSurveillanceDevice().getBot().getId().equals(botId)) {
				camera = c;
			}
		}
		CameraMode mode = null;
		for (CameraMode m : ISurveillanceService.CAMERA_MODES) {
			if (m.getId().equals(request.get("mode"))) {
				mode = m;
			}
		}
		if (camera == null || mode == null) {
			IsxServer.answer(exchange, 404, new byte[0]);
		} else {
			IsxServer.answer(exchange, 200, Pictures.jpeg(camera.getLabel(), System.currentTimeMillis(),
					mode.getWidth(), mode.getHeight()));
		}
	}
}
