/* Stand-in for the NetBotz client library (com.netbotz): one request to the ISX Central server or an appliance. */
package com.netbotz.request;

import com.netbotz.net.url.Http;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.obmenix.isxc.util.Host;

import java.io.IOException;

public abstract class AbstractServerRequester {
	private final Host host;
	private final String path;
	private boolean httpOk;
	private boolean forceAuthentication;
	private volatile HttpResult result;

	protected AbstractServerRequester(Host host, String path) {
		this.host = host;
		this.path = path;
	}

	public Host getHost() {
		return host;
	}

	/** Requests here always go straight to their host; the flag is kept for callers. */
	public void setRunDirect(boolean runDirect) {
	}

	/** Sends the credentials registered for the host with the first request. */
	public void setForceAuthentication(boolean forceAuthentication) {
		this.forceAuthentication = forceAuthentication;
	}

	public void run() {
		httpOk = false;
		try {
			HttpHints hints = decorateHttpHints(new HttpHints(host.createURL(path)));
			hints.setForceAuthentication(forceAuthentication);
			// names the requester, so that a server answers in the version of the protocol it speaks
			hints.addParameter("requester", getClass().getName());
			result = Http.execute(hints);
			httpOk = result.isSuccess();
			if (httpOk) {
				handleHttpResult(result);
			}
		} catch (IOException e) {
			httpOk = false;
		} finally {
			close();
		}
	}

	public boolean isHttpOk() {
		return httpOk;
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		return hints;
	}

	protected abstract void handleHttpResult(HttpResult result) throws IOException;

	public void cancel() {
		close();
	}

	public void close() {
		HttpResult r = result;
		if (r != null) {
			r.close();
		}
	}
}
