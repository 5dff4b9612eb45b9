/* Stand-in for the NetBotz client library (com.netbotz): posts a variable query to an appliance and reads the VariableSet it answers, as XML. */
package com.netbotz.request;

import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpRequest;
import com.netbotz.net.url.HttpResult;
import com.netbotz.parser.VariableSet;
import com.netbotz.xfer.Encoder;
import com.obmenix.isxc.util.Host;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class VariableSetRequester extends AbstractServerRequester {
	public static final String PATH = "/variablequery";

	private final int version;
	private VariableSet variableSet;

	/**
	 * @param version
	 *            the query protocol version sent to the appliance
	 */
	protected VariableSetRequester(Host host, int version) {
		super(host, PATH);
		this.version = version;
	}

	protected abstract String getXMLQuery();

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		final byte[] query = getXMLQuery().getBytes(StandardCharsets.UTF_8);
		HttpHints decorated = new HttpHints(getHost().createURL(PATH + "?version=" + version));
		decorated.setHttpRequest(new HttpRequest() {
			public String getContentType() {
				return "text/xml";
			}

			public int getContentLength() {
				return query.length;
			}

			public void write(OutputStream out) throws IOException {
				out.write(query);
			}
		});
		return decorated;
	}

	@Override
	protected void handleHttpResult(HttpResult result) throws IOException {
		Object answer = Encoder.fromXml(new String(result.getResult(), StandardCharsets.UTF_8));
		variableSet = answer instanceof VariableSet ? (VariableSet) answer : null;
	}

	/** @return the first variable of the answer of the given type, or null */
	public <T> T getVariable(Class<T> type) {
		return variableSet == null ? null : variableSet.getVariable(type);
	}
}
