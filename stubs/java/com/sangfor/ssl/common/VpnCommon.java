// Stand-in for the Sangfor SSL VPN SDK, which no registry serves: packs a dotted IPv4 address
// into a long (first octet highest).
package com.sangfor.ssl.common;

public class VpnCommon {
    public static long ipToLong(String ip) {
        long result = 0;
        String[] parts = ip.trim().split("\\.");
        for (String part : parts) {
            result = (result << 8) | (Long.parseLong(part) & 0xff);
        }
        return result;
    }
}
