/*
 * Reads a device's microphone and speaker settings in two steps. A GetLiveCameraRequester sent to
 * the server host yields the device's credentials, then an AudioInfoRequester built from them runs
 * against the device's bot host. A successful AudioInfoRequester is kept and reused; until one
 * succeeds, each accessor repeats both requests. Session id, user, server host and client address
 * are fixed when the helper is constructed.
 */
package com.obmenix.isxc.surveillance.model.internal;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.surveillance.model.SessionUtils;
import com.obmenix.isxc.surveillance.model.internal.requesters.AudioInfoRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.GetLiveCameraRequester;
import com.obmenix.isxc.surveillance.model.streaming.IDeviceAudioHelper;
import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.util.IPAddress;
import com.obmenix.varlib.model.usergroup.IUser;
import com.netbotz.model.devices.BotAuthentication;
import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbAudioOut;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.List;

public class DeviceAudioHelper implements IDeviceAudioHelper {
	private final Host host;
	private final SurveillanceDevice device;
	private final String sessionId;
	private final IUser user;
	private final int viewPartId;
	private String clientHost;
	private AudioInfoRequester audioInfoRequester;
	
	public DeviceAudioHelper(int viewPartId, SurveillanceDevice device) {
		super();
		this.viewPartId = viewPartId;
		this.device = device;
		host = ServerConnectionData.getInstance().getHost();
		sessionId = SessionUtils.newSessionId();
		user = ServerConnectionData.getInstance().getUser();
		// Falls back to the LAN address when no local host address is found.
		clientHost = IPAddress.getLocalHost();
		if (clientHost == null) {
			clientHost = IPAddress.getLANAddress();
		}
	}
	
	@Override
	public boolean isDeviceAccessible() {
		// This may run network requests, and a later call retries them if this one failed.
		final AudioInfoRequester aquired = aquireAudioInfoRequester();
		return aquired != null;
	}
	
	@Override
	public NbAudioIn getDeviceMicrophoneSettings() {
		// Both settings accessors dereference the result directly, so they need isDeviceAccessible
		// to have returned true; otherwise a failed acquisition throws a NullPointerException.
		return aquireAudioInfoRequester().getAudioIn();
	}
	
	@Override
	public NbAudioOut getDeviceSpeakerSettings() {
		return aquireAudioInfoRequester().getAudioOut();
	}

	protected AudioInfoRequester aquireAudioInfoRequester() {
		if (audioInfoRequester == null || !audioInfoRequester.isSuccess()) {
			final GetLiveCameraRequester requester = new GetLiveCameraRequester(host, device, sessionId, user,
					clientHost, viewPartId);
			requester.run();
			// When the live camera request fails, any earlier unsuccessful audio requester is kept
			// and the method returns null.
			if (requester.isSuccess()) {
				audioInfoRequester = createAudioInfoRequester(requester.getBotAuthentication());
				audioInfoRequester.run();
			} 
		}
		return audioInfoRequester != null && audioInfoRequester.isSuccess() ? audioInfoRequester : null;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Creates a requester that reads the audio settings directly from the
	 * device using the given credentials.
	 *
	 * @param botAuthentication
	 * @return
	 */
	private AudioInfoRequester createAudioInfoRequester(final List<BotAuthentication> botAuthentication) {
		final Host host = device.getBot().getHost();
		// A null credential list becomes an empty one; each entry becomes a PasswordAuthentication
		// with its password as a char array.
		final List<PasswordAuthentication> auths = new ArrayList<>(botAuthentication == null ? 0
				: botAuthentication.size());
		if (botAuthentication != null) {
			for (final BotAuthentication botAuth : botAuthentication) {
				auths.add(new PasswordAuthentication(botAuth.getUser(), botAuth.getPassword().toCharArray()));
			}
		}
		final AudioInfoRequester air = new AudioInfoRequester(host, device.getPod().getVarId(), auths);
		air.setRunDirect(true);
		air.setForceAuthentication(true);
		return air;
	}
}
