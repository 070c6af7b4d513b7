/*
 * Encrypts a UTF-8 string with AES and returns one line of Base64 text, and reverses that. Both
 * directions build their cipher through getCipher, so they share one transformation and key
 * handling.
 */
package com.fc.lisence;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	/**
	 * @category AES加密，返回一行Base64编码的密文
	 */
	public static String Encrypt(String src, String key) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal(src.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * @category AES解密Base64编码的密文
	 */
	public static String Decrypt(String src, String key) throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
		byte[] decrypted = cipher.doFinal(Base64.decode(src, Base64.NO_WRAP));
		return new String(decrypted, "UTF-8");
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		// The key's UTF-8 bytes are used directly as the AES key, so they must total 16, 24 or 32
		// bytes or init throws.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher;
	}
}
