/* Stand-in for the NetBotz client library (com.netbotz): a request whose parameters are XML and whose answer is a stream of serialized objects. */
package com.netbotz.request;

import com.netbotz.net.url.HttpResult;
import com.netbotz.xfer.Encoder;
import com.obmenix.isxc.util.Host;

import java.io.IOException;
import java.io.ObjectInputStream;

public abstract class AbstractXmlServerRequester extends AbstractServerRequester {
	private final boolean readsAnswer;
	private boolean success;

	protected AbstractXmlServerRequester(Host host, String path) {
		this(host, path, true);
	}

	/**
	 * @param readsAnswer
	 *            whether the answer holds objects for handleXmlResult
	 */
	protected AbstractXmlServerRequester(Host host, String path, boolean readsAnswer) {
		super(host, path);
		this.readsAnswer = readsAnswer;
	}

	@Override
	public void run() {
		success = false;
		super.run();
		if (!readsAnswer) {
			success = isHttpOk();
		}
	}

	@Override
	protected void handleHttpResult(HttpResult result) throws IOException {
		if (readsAnswer) {
			try (ObjectInputStream input = new ObjectInputStream(result.getInputStream())) {
				handleXmlResult(input);
				success = true;
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		}
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
	}

	public boolean isSuccess() {
		return success;
	}

	protected String objectToXml(Object object) {
		return Encoder.staticToXml(object);
	}
}
