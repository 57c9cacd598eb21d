/*
 * Stand-in for ksoap2's SoapEnvelope, which no registry here serves. Written for this project from
 * its callers: a SOAP 1.1 envelope with outgoing header elements, outgoing body and incoming body.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
