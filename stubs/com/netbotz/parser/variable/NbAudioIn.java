/* Stand-in for the NetBotz client library (com.netbotz): the microphone of an appliance. */
package com.netbotz.parser.variable;

public class NbAudioIn extends NbVariable {
	private static final long serialVersionUID = 1L;
	private final String streamURL;

	public NbAudioIn(String id, String encId, String label, String streamURL) {
		super("nbAudioIn", id, encId, label);
		this.streamURL = streamURL;
	}

	/** @return the path of the Ogg Vorbis stream on the appliance */
	public String getStreamURL() {
		return streamURL;
	}
}
