// Stand-in for the L4Proxy SDK utilities, which no registry serves: AES with a key derived from the
// given seed (SHA-256, first 16 bytes), text as hex. Files written by the vendor's own helper will
// not decrypt with it; the callers catch the exception.
package net.allato.L4Proxy.utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
    public static String encrypt(String seed, String cleartext) throws Exception {
        return toHex(cipher(Cipher.ENCRYPT_MODE, seed).doFinal(cleartext.getBytes("UTF-8")));
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(fromHex(encrypted.trim())), "UTF-8");
    }

    private static Cipher cipher(int mode, String seed) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c;
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static byte[] fromHex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
