/* Stand-in for the NetBotz client library (com.netbotz): the speaker output of an appliance. */
package com.netbotz.parser.variable;

public class NbAudioOut extends NbVariable {
	private static final long serialVersionUID = 1L;

	public NbAudioOut(String id, String encId, String label) {
		super("nbAudioOut", id, encId, label);
	}
}
