/*
 * Sends a logout request for one session ID to a thumbnail logout path on the given host, adding
 * that ID on top of the base class hints.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractServerRequester;

import java.io.IOException;

/**
 * Logs out a user from the server.
 */
public class LogoutUserRequester extends AbstractServerRequester {

	private final String _sessionId;

	public LogoutUserRequester(Host host, final String sessionId) {
		super(host, "/nbc/compress/surveillance/thumbnail/logout");
		this._sessionId = sessionId;
	}

	/** {@inheritDoc} */
	@Override
	protected HttpHints decorateHttpHints(final HttpHints h) throws IOException {
		final HttpHints hints = super.decorateHttpHints(h);
		// The session ID is the only parameter added, and the response is ignored because
		// handleHttpResult is overridden with an empty body.
		hints.addParameter("sessionId", _sessionId);
		return hints;
	}

	/** {@inheritDoc} */
	protected void handleHttpResult(final HttpResult result) throws IOException {
	}

}
