package com.braroria.scrapmetals.publib;

import it.sauronsoftware.base64.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) decryption of Base64 text, as sent by the ID recognition app.
 */
public class AESUtil {
	
	private static final String CHAR_SET = "UTF-8";

	/**
	 * @param src Base64 text of the cipher bytes
	 * @param key 16-character key
	 * @return the plain text
	 */
	public static String Decrypt(String src, String key) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(CHAR_SET), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return new String(cipher.doFinal(Base64.decode(src.getBytes(CHAR_SET))), CHAR_SET);
	}
}
