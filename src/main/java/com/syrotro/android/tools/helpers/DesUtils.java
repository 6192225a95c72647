/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Both methods build the key the same way and share one static IV, so decrypt
 * reverses encrypt only when given the same key.
 */
package com.syrotro.android.tools.helpers;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;

public class DesUtils {
	
	/**
	 * A fixed 8-byte IV used by both methods; changing it makes earlier ciphertext undecryptable.
	 */
	private static byte[] iv = {1,2,3,4,5,6,7,8};
	
	/**
	 * 加密
	 */
	public static String encrypt(String data, String key) throws Exception {
		IvParameterSpec zeroIv = new IvParameterSpec(iv);

		// DESKeySpec uses the first 8 bytes of the key's default-charset encoding and throws
		// InvalidKeyException if there are fewer.
		DESKeySpec dks = new DESKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, zeroIv);
		// The plain text is encoded with the platform default charset before encryption.
		byte[] encryptedData = cipher.doFinal(data.getBytes());

		return new String(Base64.encodeBase64(encryptedData));
	}

	/**
	 * 解密
	 */
	public static String decrypt(String data, String key) throws Exception {
		IvParameterSpec zeroIv = new IvParameterSpec(iv);

		DESKeySpec dks = new DESKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, zeroIv);
		// Base64 is decoded first. A wrong key or corrupt input can fail in doFinal with a padding
		// error, and the plain bytes are turned back into text with the default charset.
		byte[] decryptedData = cipher
				.doFinal(Base64.decodeBase64(data.getBytes("UTF-8")));

		return new String(decryptedData);
	}

}
