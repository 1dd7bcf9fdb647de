/*
 * Decrypts Base64 text that was encrypted with DES in CBC mode and PKCS5 padding, using a
 * Base64-encoded key. de wraps de2Str, and any failure makes it print the stack trace and return
 * an empty string. The decoded key bytes serve as both the DES key and the IV.
 */
package com.obsatix.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ZZDEUtil {
	// DES 解密密钥（Base64）
	public static final String ZDKEY = "YOUR_DES_KEY_BASE64";

	public static String de(String s)
	{
		try {
			return de2Str(s,ZDKEY);
        } catch (Exception e) {
			e.printStackTrace();
			return "";
        }
	}
	private static String de2Str(String src,String key) throws Exception {

		byte[] desKey = Base64.decode(key,Base64.DEFAULT);
		// The same decoded bytes become the IV; DES/CBC requires an 8-byte IV, so init throws if
		// the key does not decode to exactly 8 bytes.
		IvParameterSpec iv = new IvParameterSpec(desKey);
		DESKeySpec desKeySpec = new DESKeySpec(desKey);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		//使用加密秘钥初始化解密操作
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

		//执行解密操作
		byte[] cleartext_decrypt = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));

		// Bytes are turned into text with the platform default charset.
		return new String(cleartext_decrypt);
	}

}
