/*
 * Stand-in for the ISX Central server's live camera path: opens a camera for live viewing by a
 * session and window and hands out the credentials of the camera's appliance.
 */
package standin.server;

import com.netbotz.model.devices.BotAuthentication;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.xfer.settings.SurveillanceLiveDevice;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;

final class LiveCameraRequests {
	/** Package of the newer requesters, which read the credentials as a list. */
	private static final String NEWER = "com.obmenix.isxc.surveillance.model.internal.requesters.";

	private LiveCameraRequests() {
	}

	static void register(IsxServer server) {
		server.on("/nbc/compress/surveillance/live/camera", (request, exchange) -> camera(server.site, request, exchange));
	}

	/** Answers the live device, then the appliance's credentials: a list for the newer requester, one for the older. */
	private static void camera(Site site, IsxServer.Request request, HttpExchange exchange) throws IOException {
		SurveillanceCamera camera = site.cameras.get(request.get("nbCameraID"));
		if (camera == null) {
			IsxServer.answer(exchange, 404, new byte[0]);
			return;
		}
		BotAuthentication credentials = site.credentials.get(camera.getSurveillanceDevice().getBot().getId());
		SurveillanceLiveDevice live = new SurveillanceLiveDevice(camera.getSurveillanceDevice().getCameraId(),
				request.get("sessionId"), Integer.parseInt(request.get("windowId")));
		IsxServer.answerObjects(exchange, live, request.get("requester").startsWith(NEWER)
				? Collections.singletonList(credentials) : credentials);
	}
}
