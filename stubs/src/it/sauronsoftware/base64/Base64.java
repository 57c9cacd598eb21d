/*
 * Stand-in for javabase64's Base64, which no registry here serves. Hands on to the platform's
 * java.util.Base64; text is encoded as UTF-8 unless a charset is named.
 */
package it.sauronsoftware.base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static String decode(String text, String charset) {
		return new String(decode(text.getBytes(StandardCharsets.US_ASCII)), Charset.forName(charset));
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
