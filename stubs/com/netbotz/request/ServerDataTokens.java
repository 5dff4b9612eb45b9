/* Stand-in for the NetBotz client library (com.netbotz): the markers that frame the binary picture, audio and user streams. */
package com.netbotz.request;

import java.nio.charset.StandardCharsets;

public final class ServerDataTokens {
	public static final byte[] TOKEN_BEGIN_IMAGE = "NB<IMG>\n".getBytes(StandardCharsets.US_ASCII);
	public static final byte[] TOKEN_END_IMAGE = "NB</IMG\n".getBytes(StandardCharsets.US_ASCII);
	public static final byte[] TOKEN_BEGIN_AUDIO = "NB<AUD>\n".getBytes(StandardCharsets.US_ASCII);
	public static final byte[] TOKEN_BEGIN_USERS = "NB<USR>\n".getBytes(StandardCharsets.US_ASCII);
	public static final byte[] TOKEN_END_SEQUENCE = "NB<END>\n".getBytes(StandardCharsets.US_ASCII);

	private ServerDataTokens() {
	}
}
