/*
 * Encrypts a string with an RSA public key embedded as Base64 X.509 text and returns the
 * ciphertext as Base64. encrypt picks and decodes the key, and rsaEncrypt builds the key and
 * encrypts with PKCS#1 v1.5 padding. The result is then Base64-encoded and turned back into a
 * UTF-8 string.
 */
package com.syrotro.gris.download;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class RsaEncryptor {

	private static RsaEncryptor instance = new RsaEncryptor();
	
	private static String publicKeyA = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDAAhh3EVxrH/oSO7ELLok0na17wu9L6bafU35JwcQZXk2dIKjrws5uq/YZf1GDl2728u433zc44jqZ+VPnz4j7P9nKefHzwr9+a9JbORBPdcfbyOF2diLOIBiCj0sayz0uOTY5iMam1j229sq5Rtnp8xTfkV7U4mOCd57ntt9ydQIDAQAB";
	private static String publicKeyB = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIq5zMK+aVeknwl0qFr12s/puRP/Ijbn7og85u0cESPQVGJf0rpxSALI9v0uCZqMTTcoVk4gtvacp1Vlv1JJexSuAv82F6P9KTDShTY8/R+ZLvye9DponJWxfsYFvB4i5X7sUALmjPRoHPOzL4DmLBhec2L33U/NQ5j4odwGT/GQIDAQAB";

	public static String encrypt(String text) throws Exception {
		String encryption = null;
		byte[] publicKeyBytes = null;
		String appIdentity = "syroTro";
		String identity = "syroTro";
		// The two identity literals match ignoring case, so key B is the one decoded.
		if ( identity.equalsIgnoreCase(appIdentity) ){
			publicKeyBytes = Base64.decodeBase64(publicKeyB.getBytes("utf-8"));
		}

		// Text whose UTF-8 bytes exceed what one block of this key holds makes the call throw, and
		// callers must handle the declared Exception.
		byte[] cipherData = rsaEncrypt(text.getBytes("UTF-8"), publicKeyBytes);
		// This single-argument encodeBase64 inserts no line breaks.
		byte[] encryptData = Base64.encodeBase64(cipherData);

		encryption = new String(encryptData, "utf-8");
		return encryption;
	}

    /**
     * Encrypts the whole input in one doFinal call. PKCS#1 padding is randomized, so the same text
     * gives different output on each call.
     */
    private static byte[] rsaEncrypt(byte[] plainTextData, byte[] publicKeyData) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyData);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey key = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] cipherData = cipher.doFinal(plainTextData);
        return cipherData;
    }
    
}
