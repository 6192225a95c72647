// Stand-in for the L4Proxy SDK utilities, which no registry serves: decrypts the certificate
// password kept in /sdcard/platform/ipConfig.txt. The vendor's built-in key is not known, so this
// uses CryptoHelper with a key of its own; a file made for the vendor SDK will not decrypt and
// L4ProxyConnectVPN reports failure.
package net.allato.L4Proxy.utils;

public class AESEncryptor {
    private static final String KEY = "L4ProxyIpConfig";

    public String encrypt(String text) throws Exception {
        return CryptoHelper.encrypt(KEY, text);
    }

    public String decrypt(String text) throws Exception {
        return CryptoHelper.decrypt(KEY, text);
    }
}
