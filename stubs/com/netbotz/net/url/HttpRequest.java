/* Stand-in for the NetBotz client library (com.netbotz): a request body written by the caller. */
package com.netbotz.net.url;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpRequest {
	String getContentType();

	/** @return the body length, or -1 when it is streamed */
	int getContentLength();

	void write(OutputStream out) throws IOException;
}
