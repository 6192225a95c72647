// Stand-in for the ISCP SDK's native library (libiscp-android.so) and its dexmaker socket proxy, which
// can't be had on the JVM: a Robolectric shadow. connectIscpServer opens the secure channel when the
// client certificate (client.p12) was placed in the data directory and the server address answers;
// no socket proxy is built (dexmaker generates Dalvik code only), so connections go out unchanged.
package com.evtevia.epri.iscp;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ProxySocketImplFactory.class, isInAndroidSdk = false)
public class ShadowProxySocketImplFactory {

    @Implementation
    protected SocketImpl createSocketImpl() {
        return null;
    }

    @Implementation
    protected int connectIscpServer(String dataPath, String iscpServerAddress) {
        if (!new File(dataPath, "client.p12").isFile()) {
            return -2;
        }
        String[] hostPort = iscpServerAddress.split(":");
        try (Socket channel = new Socket()) {
            channel.connect(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 5000);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
