/*
 * MD5 hashing to lowercase hex. Both public methods go through encrypt, which hashes the UTF-8
 * bytes of the text and passes the 16-byte digest to bytes2HexStr.
 */
package com.braroria.scrapmetals.publib;

import android.text.TextUtils;

import java.security.MessageDigest;

public class MD5Utils {
	
	private static final String MD5_CHARSET = "UTF-8";

	/**
	 * MD5 加密
	 * 
	 * @param text
	 * @return MD5 String
	 * @throws Exception
	 */
	public static final String encrypt32(String text) throws Exception {
		return encrypt(text, MD5_CHARSET);
	}
	
	public static final String encrypt16(String text) throws Exception {
		// Keeps hex characters 8 through 23 of the 32-character digest. Empty or null text yields
		// "" from encrypt, and then this substring throws StringIndexOutOfBoundsException.
		return encrypt(text, MD5_CHARSET).substring(8, 24);
	}


	private static final String encrypt(String text, String charset)
			throws Exception {
		String md5Code = null;
		// TextUtils.isEmpty covers both null and "", so no hash is computed for either.
		if (TextUtils.isEmpty(text)) {
			md5Code = "";
		} else {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] bContent = text.getBytes(charset);
				md5.update(bContent);
				byte[] bResult = md5.digest();
				md5Code = bytes2HexStr(bResult);
			} catch (Exception e) {
				// Any failure, such as an unknown charset name, is rethrown as a plain Exception
				// that keeps only the message text.
				throw new Exception ("MD5加密错误," + e.getMessage());
			} 
		} 
		return md5Code;
	} 
	

	private static final String bytes2HexStr(byte[] bytes) {
		String ret = "";
		if (bytes == null) {
			ret = "";
		} else {
			int len = bytes.length;
			if (len > 0) { 
				StringBuilder hexStrBuilder = new StringBuilder();
				for (int i = 0; i < len; i++) { 
					// Masking with 0xFF turns the signed byte into 0–255; for example, byte -1
					// becomes 255 and then "ff".
					String hexStr = Integer.toHexString(bytes[i] & 0xFF);
					// Single digits are padded, so 0x0A becomes "0a" and every byte contributes
					// exactly two characters, giving 32 for an MD5 digest.
					if (hexStr.length() == 1) {
						hexStrBuilder.append("0");
					} 
					hexStrBuilder.append(hexStr);
				} 
				ret = hexStrBuilder.toString();
			} else { 
				ret = "";
			} 
		} 
		return ret;
	} 
}
