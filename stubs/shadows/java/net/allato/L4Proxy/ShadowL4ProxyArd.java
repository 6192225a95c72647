// Stand-in for the L4Proxy gateway's native library (libL4Proxy.so), which can't be had on the JVM:
// a Robolectric shadow of L4ProxyArd's native part. The VPN handshake succeeds when the certificate
// directory holds a PKCS#12 certificate that opens with the given password; the proxy service listens
// on a free local port and forwards every connection to the address it was given; the certificate
// subject is the subject DN of that certificate.
package net.allato.L4Proxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = L4ProxyArd.class, isInAndroidSdk = false)
public class ShadowL4ProxyArd {

    /** The password the last handshake opened the certificate with, kept as the native side keeps it. */
    private static char[] openedWith;

    @Implementation
    protected int nL4ProxyShakeHandsWithVPN(byte[] addrAndPort, int authPolicy, byte[] certPath,
            byte[] certPassword, byte[] algorithmType) {
        openedWith = new String(certPassword).toCharArray();
        return certificate(certPath) != null ? 0 : -1;
    }

    /** The certificate of the first .p12 file in the directory, or null when none opens. */
    private static X509Certificate certificate(byte[] certPath) {
        File[] files = new File(new String(certPath)).listFiles((dir, name) -> name.endsWith(".p12"));
        if (files == null || files.length == 0 || openedWith == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(files[0])) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, openedWith);
            return (X509Certificate) store.getCertificate(store.aliases().nextElement());
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }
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
        X509Certificate cert = certificate(certPath);
        if (cert == null) {
            return null;
        }
        SubjectInfo info = new SubjectInfo();
        info.bDN = cert.getSubjectX500Principal().toString().getBytes(StandardCharsets.UTF_8);
        return info;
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
