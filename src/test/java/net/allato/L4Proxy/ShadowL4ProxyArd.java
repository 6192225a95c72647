// Stand-in for the L4Proxy gateway's native library (libL4Proxy.so), which can't be had on the JVM:
// a Robolectric shadow of L4ProxyArd's native part. The VPN handshake succeeds when the certificate
// directory exists and a certificate password is given; the proxy service listens on a free local
// port and forwards every connection to the address it was given. Certificates are not read.
package net.allato.L4Proxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = L4ProxyArd.class, isInAndroidSdk = false)
public class ShadowL4ProxyArd {

    @Implementation
    protected int nL4ProxyShakeHandsWithVPN(byte[] addrAndPort, int authPolicy, byte[] certPath,
            byte[] certPassword, byte[] algorithmType) {
        return new File(new String(certPath)).isDirectory() && certPassword.length > 0 ? 0 : -1;
    }

    @Implementation
    protected int nL4ProxyServiceRun(byte[] addrAndPort) {
        String[] target = new String(addrAndPort).split(":");
        try {
            ServerSocket local = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket app = local.accept();
                    Socket server = new Socket(target[0], Integer.parseInt(target[1]));
                    daemon(() -> pipe(app, server));
                    daemon(() -> pipe(server, app));
                }
            });
            return local.getLocalPort();
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected SubjectInfo nL4ProxyGetCertificateSubject(byte[] certPath) {
        return null;
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
                // the connection or the listener closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void pipe(Socket from, Socket to) throws IOException {
        InputStream in = from.getInputStream();
        OutputStream out = to.getOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            out.flush();
        }
        to.shutdownOutput();
    }
}
