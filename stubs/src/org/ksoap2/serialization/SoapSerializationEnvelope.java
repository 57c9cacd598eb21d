/*
 * Stand-in for ksoap2's SoapSerializationEnvelope, which no registry here serves. Written for this
 * project from its callers: it writes the request envelope (header elements through kxml2's kdom,
 * body as a SoapObject whose properties are written as child elements, in the method's namespace
 * when dotNet is set) and reads the response body back into SoapObjects and text.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element element : headerOut) {
				element.write(writer);
			}
		}
		writer.endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		writeObject(writer, (SoapObject) bodyOut);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	private void writeObject(XmlSerializer writer, SoapObject object) throws IOException {
		writer.startTag(object.namespace, object.name);
		for (PropertyInfo property : object.properties) {
			if (property.value instanceof SoapObject) {
				writeObject(writer, (SoapObject) property.value);
			} else {
				String namespace = dotNet ? object.namespace : "";
				writer.startTag(namespace, property.name);
				writer.text(String.valueOf(property.value));
				writer.endTag(namespace, property.name);
			}
		}
		writer.endTag(object.namespace, object.name);
	}

	/**
	 * Reads Envelope/Body into bodyIn. A SOAP fault is thrown as an IOException with its
	 * faultstring.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (parser.getName().equals("Header")) {
			readElement(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		parser.nextTag();
		String namespace = parser.getNamespace();
		String name = parser.getName();
		Object body = readElement(parser);
		if (name.equals("Fault")) {
			throw new IOException(String.valueOf(((SoapObject) body).getProperty(1)));
		}
		bodyIn = body instanceof SoapObject ? body : new SoapObject(namespace, name);
	}

	/**
	 * Reads the element the parser stands on: a SoapObject when it has child elements, else its
	 * text.
	 */
	private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		for (int type = parser.next(); type != XmlPullParser.END_TAG; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				object.addProperty(name, readElement(parser));
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return object.properties.isEmpty() ? text.toString() : object;
	}
}
