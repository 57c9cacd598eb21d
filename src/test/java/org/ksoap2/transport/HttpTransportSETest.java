/*
 * Tests ksoap2's HttpTransportSE against a local HttpServer. serve binds a free loopback port,
 * records the last request body and SOAPAction header, and answers every request with the given
 * status and body inside a SOAP 1.1 envelope. envelope builds a .NET-style call carrying one
 * header element. One test reads a result and a nested object back, and the other a SOAP fault.
 */
package org.ksoap2.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HttpTransportSETest {
	private HttpServer server;
	private String request;
	private String action;

	private String serve(int status, String body) throws IOException {
		// Port 0 takes a free port, and the URL uses the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Written on the server's thread during call, and read after call returns.
			request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			action = exchange.getRequestHeaders().getFirst("SOAPAction");
			byte[] answer = ("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body
					+ "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/Services.asmx";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static SoapSerializationEnvelope envelope() {
		SoapObject call = new SoapObject("urn:t", "activeDevice").addProperty("imei", "138");
		Element header = new Element().createElement("urn:t", "deviceId");
		header.addChild(Node.TEXT, "138");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.headerOut = new Element[] { header };
		envelope.dotNet = true;
		envelope.setOutputSoapObject(call);
		return envelope;
	}

	@Test
	public void postsTheEnvelopeAndReadsTheResult() throws Exception {
		String url = serve(200, "<r:activeDeviceResponse xmlns:r=\"urn:t\"><r:activeDeviceResult>A$B$C</r:activeDeviceResult>"
				+ "<r:extra><r:inner>1</r:inner></r:extra></r:activeDeviceResponse>");
		SoapSerializationEnvelope envelope = envelope();

		// 5000 is the timeout in milliseconds.
		new HttpTransportSE(url, 5000).call("urn:t/activeDevice", envelope);

		SoapObject answer = (SoapObject) envelope.bodyIn;
		assertEquals("A$B$C", answer.getProperty(0).toString());
		// A nested element comes back as a SoapObject whose first property is its inner element's
		// text.
		assertEquals("1", ((SoapObject) answer.getProperty(1)).getProperty(0));
		// The transport sends the action wrapped in double quotes.
		assertEquals("\"urn:t/activeDevice\"", action);
		// (?s) lets . cross line breaks. The pattern requires the deviceId header value before the
		// Body and the imei value inside the activeDevice call.
		assertTrue(request, request.matches("(?s).*Header>.*deviceId[^>]*>138</.*Body>.*activeDevice[^>]*>.*imei[^>]*>138</.*"));
	}

	@Test
	public void aSoapFaultIsThrownWithItsText() throws Exception {
		// The fault is sent with status 500, and the transport is expected to raise its
		// faultstring as the IOException message.
		String url = serve(500, "<s:Fault><faultcode>s:Server</faultcode><faultstring>bad call</faultstring></s:Fault>");
		try {
			new HttpTransportSE(url, 5000).call("urn:t/activeDevice", envelope());
			throw new AssertionError("no fault");
		} catch (IOException e) {
			assertEquals("bad call", e.getMessage());
		}
	}
}
