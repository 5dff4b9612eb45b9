/*
 * Stand-in for a NetBotz appliance's audio: answers variable queries for its pods' microphone,
 * speaker and speaker plug sensor to the holders of the appliance's credentials, serves each
 * microphone as an Ogg Vorbis stream (tone.ogg), and takes the Ogg Speex stream a client talks
 * through a speaker, keeping the last one it received. tone.ogg was made once with
 * `sox -n -r 8000 -c 1 -b 16 tone.wav synth 1.5 sine 440 fade 0.05 1.5 0.05 vol 0.5` and
 * `oggenc -q -1 -o tone.ogg tone.wav`.
 */
package standin.server;

import com.netbotz.model.devices.BotAuthentication;
import com.netbotz.parser.VariableSet;
import com.netbotz.parser.datatype.UInt32Type;
import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbAudioOut;
import com.netbotz.parser.variable.NbVariable;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.request.VariableSetRequester;
import com.netbotz.xfer.Encoder;
import com.obmenix.varlib.model.devices.Pod;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ApplianceAudio {
	private static final String MICROPHONE = "/audioin/";
	private static final String SPEAKER = "/audiooutspx";

	private final Appliance appliance;
	/** Addresses of the clients that authenticated to talk and have not posted their stream yet. */
	private final Set<InetAddress> talkers = ConcurrentHashMap.newKeySet();
	private volatile byte[] lastTalk;

	ApplianceAudio(Appliance appliance) {
		this.appliance = appliance;
		appliance.on(VariableSetRequester.PATH, (request, exchange) -> variables(request, exchange));
		appliance.on(MICROPHONE, (request, exchange) -> microphone(exchange));
		appliance.on(SPEAKER, (request, exchange) -> speaker(request, exchange));
	}

	/** @return the last stream posted to a speaker, or null */
	public byte[] lastTalk() {
		return lastTalk;
	}

	/** Answers the variables of each class queried whose nbEncID is a pod of this appliance. */
	private void variables(IsxServer.Request request, HttpExchange exchange) throws Exception {
		if (!authorized(exchange)) {
			return;
		}
		NodeList classQueries = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(request.body)).getElementsByTagName("type-class-query");
		VariableSet variables = new VariableSet();
		for (int i = 0; i < classQueries.getLength(); i++) {
			Element classQuery = (Element) classQueries.item(i);
			NodeList encIds = classQuery.getElementsByTagName("varid-val");
			for (int j = 0; j < encIds.getLength(); j++) {
				String encId = encIds.item(j).getTextContent().trim();
				Pod pod = pod(p -> p.getVarId().equals(encId));
				NbVariable variable = pod == null ? null : variable(classQuery.getAttribute("class"), pod);
				if (variable != null) {
					variables.add(variable);
				}
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		IsxServer.answer(exchange, 200, Encoder.staticToXml(variables).getBytes(StandardCharsets.UTF_8));
	}

	/** @return the pod's variable of the class, null for a class the pods do not have */
	private static NbVariable variable(String typeClass, Pod pod) {
		String id = typeClass + "_" + pod.getId();
		switch (typeClass) {
		case "nbAudioIn":
			return new NbAudioIn(id, pod.getVarId(), pod.getLabel() + " Microphone", MICROPHONE + pod.getVarId() + ".ogg");
		case "nbAudioOut":
			return new NbAudioOut(id, pod.getVarId(), pod.getLabel() + " Speaker");
		case "nbSpeakerPlugSnr":
			// the pods here all have their speakers plugged in
			return new NbSensor(typeClass, id, pod.getVarId(), pod.getLabel() + " Speaker Plug", new UInt32Type(1));
		default:
			return null;
		}
	}

	/** /audioin/<pod var id>.ogg: the pod's microphone. */
	private void microphone(HttpExchange exchange) throws Exception {
		String name = exchange.getRequestURI().getPath().substring(MICROPHONE.length());
		if (pod(p -> name.equals(p.getVarId() + ".ogg")) == null) {
			IsxServer.answer(exchange, 404, new byte[0]);
			return;
		}
		try (InputStream tone = ApplianceAudio.class.getResourceAsStream("tone.ogg");
				OutputStream out = IsxServer.stream(exchange)) {
			tone.transferTo(out);
		}
	}

	/**
	 * GET /audiooutspx with the credentials lets the client's address talk once; POST
	 * /audiooutspx/<speaker id>.spx then brings the stream.
	 */
	private void speaker(IsxServer.Request request, HttpExchange exchange) throws Exception {
		InetAddress client = exchange.getRemoteAddress().getAddress();
		String path = exchange.getRequestURI().getPath();
		if (path.equals(SPEAKER)) {
			if (authorized(exchange)) {
				talkers.add(client);
				IsxServer.answer(exchange, 200, new byte[0]);
			}
		} else if (!talkers.remove(client)) {
			IsxServer.answer(exchange, 403, new byte[0]);
		} else if (pod(p -> path.equals(SPEAKER + "/" + variable("nbAudioOut", p).getId() + ".spx")) == null) {
			IsxServer.answer(exchange, 404, new byte[0]);
		} else {
			lastTalk = request.body;
			IsxServer.answer(exchange, 200, new byte[0]);
		}
	}

	/** @return the first pod of this appliance that passes the test, or null */
	private Pod pod(Predicate<Pod> test) {
		for (Pod pod : appliance.site.pods.values()) {
			if (appliance.botId.equals(appliance.site.podBots.get(pod.getId())) && test.test(pod)) {
				return pod;
			}
		}
		return null;
	}

	/** @return whether the request carries this appliance's credentials; answers 401 when not */
	private boolean authorized(HttpExchange exchange) throws Exception {
		BotAuthentication credentials = appliance.site.credentials.get(appliance.botId);
		String expected = "Basic " + Base64.getEncoder().encodeToString(
				(credentials.getUser() + ":" + credentials.getPassword()).getBytes(StandardCharsets.UTF_8));
		if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			return true;
		}
		exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"NetBotz Appliance\"");
		IsxServer.answer(exchange, 401, new byte[0]);
		return false;
	}
}
