/*
 * Encrypts and decrypts text with DES in ECB mode without cipher padding, keyed by an 8-character
 * string. encrypt turns the text into GB2312 bytes, appends NUL characters from getZeroPadding so
 * the length is a multiple of 8, then encrypts and Base64-encodes. decrypt Base64-decodes,
 * decrypts, reads the bytes as GB2312 and removes every NUL. Both return "" for null input, for a
 * key whose trimmed length is not 8, or for any caught exception, which is only printed.
 */
package com.braroria.android.utils;

import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * <b>用于字符串的加密和解密的类</b>
 *
 */
public class DES
{
	/**
	 * Used only for the key bytes; the text itself is encoded and decoded as GB2312.
	 */
	private static final String CHAR_SET = "UTF-8";
	/**
	 * With NoPadding, doFinal rejects input whose length is not a multiple of 8 bytes, so encrypt
	 * pads the text by hand.
	 */
	private static final String CIPHER_RULE = "DES/ECB/NoPadding";

	/**
	 * <b>功能：对字符串进行DES加密算法加密</b>
	 * <p>用DES对字符串进行直接加密，使用的是8位密码串key，得到加密后的字符串后转为Base64编码</p>
	 * @param originalStr 要加密的源字符串
	 * @param key 加密密钥key
	 * @return 加密后转为Base64编码的字符串，如果异常或失败或输入参数为null，则返回空字符串""
	 */
	public static String encrypt(String originalStr, String key) 
	{
		String result = "";
		
		if(originalStr == null || key == null) return result;
		// The check counts trimmed characters, while DESKeySpec receives the UTF-8 bytes of the
		// untrimmed key and uses only their first 8 bytes.
		if(key.trim().length() != 8) return result;
		
		try
		{
			//生成DESKeySpec对象
			DESKeySpec desKey = new DESKeySpec(key.getBytes(CHAR_SET));
			//创建密钥工厂
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			//生成密钥
			SecretKey secretKey = secretKeyFactory.generateSecret(desKey);
			//生成Cipher对象，指定其支持的DES算法
			Cipher cipher = Cipher.getInstance(CIPHER_RULE);
			//初始化Cipher对象，设置为加密模式
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			//执行加密操作
			byte[] encryptedData = Base64.encode(cipher.doFinal((originalStr + getZeroPadding(originalStr.getBytes("GB2312").length)).getBytes("GB2312")));
			
			if(encryptedData != null) result = new String(encryptedData);
		}
		catch(InvalidKeyException ike)
		{
			ike.printStackTrace();
		}
		catch(NoSuchAlgorithmException nsae)
		{
			nsae.printStackTrace();
		}
		catch(InvalidKeySpecException ikse)
		{
			ikse.printStackTrace();
		}
		catch(NoSuchPaddingException nspe)
		{
			nspe.printStackTrace();
		}
		catch(IllegalBlockSizeException ibse)
		{
			ibse.printStackTrace();
		}
		catch(BadPaddingException bpe)
		{
			bpe.printStackTrace();
		}
		catch(RuntimeException rte)
		{
			rte.printStackTrace();
		}
		catch(UnsupportedEncodingException uee)
		{
			uee.printStackTrace();
		}
		
		return result;
	}

	/**
	 * <b>功能：对字符串进行DES解密算法解密</b>
	 * <p>使用的是8位密码串key</p>
	 * @param encryptedStr 要解密的已转为Base64编码的字符串
	 * @param key 解密密钥key
	 * @return 解密后的字符串，如果异常或失败或输入参数为null，则返回空字符串""
	 */
	public static String decrypt(String encryptedStr, String key)
	{
		String result = "";
		
		if(encryptedStr == null || key == null) return result;
		if(key.trim().length() != 8) return result;

		try
		{
			//生成DESKeySpec对象
			DESKeySpec desKey = new DESKeySpec(key.getBytes(CHAR_SET));
			//创建密钥工厂
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			//生成密钥
			SecretKey secretKey = secretKeyFactory.generateSecret(desKey);
			//生成Cipher对象，指定其支持的DES算法
			Cipher cipher = Cipher.getInstance(CIPHER_RULE);
			//初始化Cipher对象，设置为解密模式
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			//执行解密操作
			byte[] descryptedData = cipher.doFinal(Base64.decode(encryptedStr.getBytes("GB2312")));
			
			if(descryptedData != null) result = new String(descryptedData, "GB2312");
		}
		catch(InvalidKeyException ike)
		{
			ike.printStackTrace();
		}
		catch(NoSuchAlgorithmException nsae)
		{
			nsae.printStackTrace();	
		}
		catch(InvalidKeySpecException ikse)
		{
			ikse.printStackTrace();		
		}
		catch(NoSuchPaddingException nspe)
		{
			nspe.printStackTrace();		
		}
		catch(IllegalBlockSizeException ibse)
		{
			ibse.printStackTrace();
		}
		catch(BadPaddingException bpe)
		{
			bpe.printStackTrace();	
		}
		catch(RuntimeException rte)
		{
			rte.printStackTrace();
		}
		catch(UnsupportedEncodingException uee)
		{
			uee.printStackTrace();		
		}
		
		// Removes the zero padding added by encrypt, along with any NUL that was part of the
		// original text.
		return result.replace("\0", "");
	}
	
	/** 
     * <b>功能：获取给定长度字节数需补零的字符串</b>
     * <p>获取给定的被处理字节字串的长度后计算出需补零的字节数，使长度为加密块字节数(8)的整数倍</p>
     * @param length 给定的被处理字节字串的长度
     * @return 需补零的字节数后的字符串,如无需补零则返回空字符串""
     */
    private static String getZeroPadding(int length)
    {
    	// Example: length 13 leaves remainder 5, so 8 - 5 = 3 NULs are returned; lengths 16 and 0
    	// leave remainder 0 and return "".
    	int bit = 8;
    	String zeroPadding = "";
    	StringBuffer zeroStr = new StringBuffer();
    	int missingNum = length % bit;
    	
    	if(missingNum > 0)
    	{
    		int zeroNum = bit - missingNum;
    		
	    	for(int i=0;i<zeroNum;i++)
	    	{
	    		zeroStr.append("\0");
	    	}
		    
		   zeroPadding = zeroStr.toString();
    	}
	   
	   return zeroPadding;
    }
}
