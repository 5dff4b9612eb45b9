/* Stand-in for the NetBotz client library (com.netbotz): turns the model objects into the XML the server reads, and back (XStream). */
package com.netbotz.xfer;

import com.thoughtworks.xstream.XStream;

public class Encoder {
	private static final XStream XSTREAM = new XStream();

	static {
		XSTREAM.allowTypesByWildcard(new String[] { "com.netbotz.**", "com.obmenix.**", "java.**" });
	}

	public String toXml(Object object) {
		return staticToXml(object);
	}

	public static String staticToXml(Object object) {
		return XSTREAM.toXML(object);
	}

	public static Object fromXml(String xml) {
		return XSTREAM.fromXML(xml);
	}
}
