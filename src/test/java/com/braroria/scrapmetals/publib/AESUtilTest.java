/*
 * Encrypts a text with the JDK's AES/ECB/PKCS5Padding under a 16-character key and Base64-encodes
 * it. It then checks that AESUtil.Decrypt restores the text and that another key throws
 * BadPaddingException from the padding check.
 */
package com.braroria.scrapmetals.publib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtilTest {

	@Test
	public void decryptsBase64AesWithTheSixteenCharacterKeyAndRefusesAnotherKey() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
		String sent = Base64.getEncoder().encodeToString(cipher.doFinal("李四 11010519491231002X".getBytes(StandardCharsets.UTF_8)));

		assertEquals("李四 11010519491231002X", AESUtil.Decrypt(sent, "0123456789abcdef"));
		try {
			AESUtil.Decrypt(sent, "fedcba9876543210");
			throw new AssertionError("decrypted with the wrong key");
		} catch (BadPaddingException expected) {
		}
	}
}
