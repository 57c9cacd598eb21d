/*
 * Stand-in for the trade-reporting server (SOAP service HDTY.SMBS.WebService at /Services.asmx),
 * which cannot be had here. It answers the four methods the app calls, over SOAP 1.1 on HTTP:
 *   syncDateTime                 the server time, yyyyMMddHHmmss
 *   activeDevice(imei)           companyId$Base64-GB2312(companyName)$imei, or "" when unknown
 *   uploadTradePerson(jsonPerson), uploadTradeGoods(jsonGoods)
 * Answers: "0" done, "3" already held, "1" bad format, "2" record of another company, "4" device
 * not registered, "5" device disabled, "9" failed. The SOAP header names the caller (deviceId);
 * every method but activeDevice needs a registered, enabled device. Uploads are kept in memory
 * with their Base64 fields decoded.
 *
 * Run: java stubs/server/smbs/SmbsServer.java PORT DEVICE=COMPANYID:COMPANYNAME ...
 * Uses the JDK alone.
 */
package smbs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class SmbsServer {
	public static final String NAMESPACE = "HDTY.SMBS.WebService";
	private static final String[] PERSON_TEXT = {"Name", "CardId", "Birthday", "HomeRegion", "HomeAddress", "NowAddress"};
	private static final String[] GOODS_TEXT = {"Name", "Spec", "Details", "ArrueUnit", "SuspectDetails", "Booker"};
	private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(null|true|false|-?[\\d.]+))");

	/** A registered device: its company and whether it may still report. */
	public static class Device {
		public final String companyId;
		public final String companyName;
		public volatile boolean enabled = true;

		Device(String companyId, String companyName) {
			this.companyId = companyId;
			this.companyName = companyName;
		}
	}

	public final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
	/** Uploaded sellers and goods by their Id, each with its fields decoded. */
	public final Map<String, Map<String, String>> persons = new ConcurrentHashMap<String, Map<String, String>>();
	public final Map<String, Map<String, String>> goods = new ConcurrentHashMap<String, Map<String, String>>();
	private final HttpServer server;

	public SmbsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Services.asmx", this::handle);
	}

	public static void main(String[] args) throws IOException {
		SmbsServer smbs = new SmbsServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] device = args[i].split("[=:]", 3);
			smbs.register(device[0], device[1], device[2]);
		}
		smbs.start();
		System.out.println("SMBS stand-in listening on 127.0.0.1:" + smbs.getPort() + "/Services.asmx");
	}

	public Device register(String deviceId, String companyId, String companyName) {
		Device device = new Device(companyId, companyName);
		devices.put(deviceId, device);
		return device;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(in);
			Element call = firstElement(request.getElementsByTagNameNS("*", "Body").item(0));
			String method = call.getLocalName();
			body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
					+ escape(answer(method, headerText(request, "deviceId"), firstElement(call))) + "</" + method
					+ "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault>";
		}
		byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private String answer(String method, String deviceId, Element parameter) {
		String value = parameter == null ? "" : parameter.getTextContent();
		if (method.equals("activeDevice")) {
			Device device = devices.get(value);
			if (device == null) {
				return "";
			}
			return device.enabled ? device.companyId + "$"
					+ Base64.getEncoder().encodeToString(device.companyName.getBytes(Charset.forName("GB2312"))) + "$" + value : "5";
		}
		Device device = deviceId == null ? null : devices.get(deviceId);
		if (device == null) {
			return "4";
		}
		if (!device.enabled) {
			return "5";
		}
		switch (method) {
		case "syncDateTime":
			return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		case "uploadTradePerson":
			return store(persons, readJson(value), PERSON_TEXT, device);
		case "uploadTradeGoods":
			return store(goods, readJson(value), GOODS_TEXT, device);
		default:
			return "9";
		}
	}

	private static String store(Map<String, Map<String, String>> records, Map<String, String> record, String[] textFields, Device device) {
		String id = record.get("Id");
		if (id == null || id.isEmpty()) {
			return "1";
		}
		try {
			for (String field : textFields) {
				if (record.get(field) != null) {
					record.put(field, new String(Base64.getDecoder().decode(record.get(field)), StandardCharsets.UTF_8));
				}
			}
		} catch (IllegalArgumentException e) {
			return "1";
		}
		if (!device.companyId.equals(record.get("CompanyId"))) {
			return "2";
		}
		return records.putIfAbsent(id, record) == null ? "0" : "3";
	}

	/** Reads the string, number and literal fields of a flat JSON object. */
	static Map<String, String> readJson(String json) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Matcher matcher = JSON_FIELD.matcher(json);
		while (matcher.find()) {
			fields.put(matcher.group(1), matcher.group(2) != null ? unescape(matcher.group(2)) : matcher.group(3));
		}
		return fields;
	}

	private static String unescape(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\\') {
				out.append(c);
				continue;
			}
			c = text.charAt(++i);
			switch (c) {
			case 'u':
				out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
				i += 4;
				break;
			case 'n':
				out.append('\n');
				break;
			case 't':
				out.append('\t');
				break;
			case 'r':
				out.append('\r');
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	private static String headerText(Document request, String name) {
		Node node = request.getElementsByTagNameNS(NAMESPACE, name).item(0);
		return node == null ? null : node.getTextContent();
	}

	private static Element firstElement(Node parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
