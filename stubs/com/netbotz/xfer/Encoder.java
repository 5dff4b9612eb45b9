/* Stand-in for the NetBotz client library (com.netbotz): turns the model objects into the XML the server reads, and back (XStream). */
package com.netbotz.xfer;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;

import java.util.ArrayList;
import java.util.Collection;

public class Encoder {
	private static final XStream XSTREAM = new XStream();

	static {
		XSTREAM.allowTypesByWildcard(new String[] { "com.netbotz.**", "com.obmenix.**", "java.**" });
		// other collections, such as a map's values, travel as their elements and come back as a list
		XSTREAM.registerConverter(new CollectionConverter(XSTREAM.getMapper(), ArrayList.class) {
			@Override
			@SuppressWarnings("rawtypes")
			public boolean canConvert(Class type) {
				return type != null && Collection.class.isAssignableFrom(type);
			}
		}, XStream.PRIORITY_LOW);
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
