/*
 * Gives audio code access to a device's reachability, microphone and speaker settings, and a
 * session id.
 */
package com.obmenix.isxc.surveillance.model.streaming;

import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbAudioOut;

public interface IDeviceAudioHelper {
	public boolean isDeviceAccessible();
	public NbAudioIn getDeviceMicrophoneSettings();
	public NbAudioOut getDeviceSpeakerSettings();	 
	public String getSessionId();
}
