/*
 * Acts as a socket factory whose sockets are runtime-generated subclasses of the platform's plain
 * socket implementation, so every connect call goes through ConnectHandler. redirectConnect looks
 * up the destination in mappings and, on a hit, rewrites the call's arguments to the mapped port
 * before the real implementation runs; misses and all other methods pass straight through.
 * connectMulti refreshes bundled resource files in dataDir, asks native code to open the secure
 * channel, then starts WebViewProxyService and reports the outcome to the callback. dataDir must
 * be set through setup first because it is the dex cache directory. The mode field, which
 * WebViewProxyService reads, records whether the proxy is up.
 */
package com.evtevia.epri.iscp;

import android.util.Log;

import com.google.dexmaker.stock.ProxyBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.util.ArrayList;
import java.util.Arrays;

public class ProxySocketImplFactory implements SocketImplFactory {
	private static String TAG = "ProxySocketImplFactory";
    private static ProxySocketImplFactory INSTANCE = new ProxySocketImplFactory();

    static {
        // Loads the native library behind connectIscpServer when the class initializes, before any
        // instance is used.
        System.loadLibrary("iscp-android");
    }
	public static int MODE_NONE = 0;
	public static int MODE_PENDING = 1;
	public static int MODE_PROXY = 2;
	
	/**
	 * Starts at MODE_NONE; connectMulti sets MODE_PROXY only once both the native channel and the
	 * proxy service start, and after that both connect methods return 0 at once.
	 */
	private int mode = MODE_NONE;

    private ProxyCallback callback;
    /**
     * Searched in order by findMappedPort, so the first entry that matches an address and port
     * wins and a later duplicate is never used.
     */
    private ArrayList<AddressMapping> mappings = new ArrayList<AddressMapping>();

    private File dataDir;

    private ProxySocketImplFactory() {
    }

    public static synchronized ProxySocketImplFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Builds one socket implementation right away so the generated proxy class is made and cached
     * in dataDir up front; the returned object is discarded.
     */
    public void setup(File dataDir, ProxyCallback callback) {
        this.dataDir = dataDir;
        this.callback  = callback;
        createSocketImpl();
    }

    @Override
    public SocketImpl createSocketImpl() {
        // Stays null if class generation fails, so the caller gets null rather than an exception.
        SocketImpl socketImpl = null;
        Log.d(TAG, "#createSocketImpl");
        try {
            // Loads java.net.PlainSocketImpl by name because it is not public API, then subclasses
            // it so that every call lands in ConnectHandler.invoke.
            socketImpl = (SocketImpl) ProxyBuilder
                    .forClass(Class.forName("java.net.PlainSocketImpl"))
                    .dexCache(dataDir)
                    .handler(new ConnectHandler())
                    .build();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return socketImpl;
    }

    private class ConnectHandler implements InvocationHandler {

        public ConnectHandler() {
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // Go directly to the parent class (aka
            // "super") unless we're wrapping connect()
            Log.d(TAG, "invoke: method=" + method);
            // Dispatches on the name alone, so every connect overload, whether it takes an
            // InetAddress, a SocketAddress or a host String first, ends up here.
            if ("connect".equals(method.getName())) {
                return redirectConnect(proxy, method, args);
            } else {
                return ProxyBuilder.callSuper(proxy, method, args);
            }
        }

        private Object redirectConnect(Object proxy, Method method,
                                       Object[] args) throws Throwable {
            InetAddress addr;
            int port;

            // Reads the target from whichever of the three argument shapes arrived; the String
            // branch resolves the host name, which throws UnknownHostException if it cannot be
            // resolved.
            if (args[0] instanceof InetAddress) {
                addr = (InetAddress) args[0];
                port = (Integer) args[1];
            } else if (args[0] instanceof SocketAddress) {
                InetSocketAddress iaddr = (InetSocketAddress) args[0];
                addr = iaddr.getAddress();
                port = iaddr.getPort();
            } else {
                addr = InetAddress.getByName((String) args[0]);
                port = (Integer) args[1];
            }

            // No mapping for this address: connect without redirecting.
            int mappedPort = findMappedPort(addr, port);
            // Example: if a rule maps this address and port 443 to 8123, connect(addr, 443) is
            // rewritten to port 8123, while connect(addr, 80) gets -1 and proceeds unchanged.
            if (mappedPort < 0) {
                return ProxyBuilder.callSuper(proxy, method, args);
            }
            // Redirect to the mapped port on the loopback address.
            if (args[0] instanceof InetAddress) {
                // args is changed in place and keeps its original shape, so callSuper still
                // reaches the overload that was invoked.
                args[0] = InetAddress.getByName("");
                args[1] = mappedPort;
            } else if (args[0] instanceof SocketAddress) {
                args[0] = new InetSocketAddress("", mappedPort);
            } else {
                args[0] = "";
                args[1] = mappedPort;
            }
            return ProxyBuilder.callSuper(proxy, method, args);
        }
    }

    /**
     * Linear scan that needs InetAddress.equals and an exact port match; it returns -1 for an
     * empty list or when nothing matches.
     */
    public int findMappedPort(InetAddress addr, int port) {
        for (AddressMapping mapping : mappings) {
            if (mapping.address.equals(addr) && port == mapping.port) {
                return mapping.mappedPort;
            }
        }
        return -1;
    }

    public int connect(String host, int port) {
    	// Once the proxy is up, success is returned without reconnecting.
    	if (mode == MODE_PROXY){
    		return 0;
    	}
    	Log.d(TAG, "to native connect");
    	// Joins host and port as host:port, so host h with port 443 becomes h:443, the form
    	// connectMulti passes to native code.
    	return connectMulti(host + ":" + port);
    }
    
    /**
     * Synchronized so that concurrent callers cannot both open the native channel; this mode check
     * repeats connect's unlocked check inside the lock.
     */
    public synchronized int connectMulti(String serverAddress) {
    	if (mode == MODE_PROXY){
    		return 0;
    	}
        Log.d(TAG, "#multiConnectIscpServer");
        prepareFile("");
        // client.p12 is refreshed from the bundled resource before the native call reads the data
        // directory.
        prepareFile("client.p12");

        String path = new File(dataDir, "").getAbsolutePath();
        Log.d(TAG, "to native multiConnect");
        int result = connectIscpServer(path, serverAddress);
        if (result == 0) {
            // Mode is set before startProxy because startProxy refuses to start without
            // MODE_PROXY; it is reset on failure so that a later call can retry.
            mode = MODE_PROXY;
            result = WebViewProxyService.getInstance().startProxy(INSTANCE);
            Log.d(TAG, "#webViewProxyServiceStart :" + result);
            if (result != 0) {
                mode = MODE_NONE;
            }
        }
        // The callback gets the final result: a native failure code, the proxy start result, or 0.
        if (callback != null) {
            callback.onProxyResult(result);
        }
        return result;
    }

    public int getMode() {
    	return mode;
    }
    
    /**
     * Compares the file in dataDir with the same-named class resource in 4096-byte chunks and
     * rewrites it when it is missing or any chunk differs; a matching file is left alone.
     */
    private void prepareFile(String f) {
    	Log.d(TAG, "#prepareFile");
        File targetFile = new File(dataDir, f);

        boolean reWrite = true;

        if (targetFile.exists()) {
            reWrite = false;
            try {
                InputStream inputStream = getClass().getResourceAsStream(f);
                FileInputStream fileInputStream = new FileInputStream(
                        targetFile);

                byte[] buf1 = new byte[4096];
                byte[] buf2 = new byte[4096];

                int len1;
                int len2;

                while (true) {
                    len1 = inputStream.read(buf1);
                    len2 = fileInputStream.read(buf2);

                    // Stops when neither stream returns bytes; a length mismatch, including one
                    // stream ending first, counts as a change.
                    if (len1 > 0 || len2 > 0) {
                        if (len1 != len2 || !Arrays.equals(buf1, buf2)) {
                            reWrite = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }

                fileInputStream.close();
                if (reWrite) {
                    // Delete the outdated copy before writing the bundled resource.
                    File newTargetFile = new File(dataDir, f);
                    // Even if the delete fails, the write below opens the same path, and
                    // FileOutputStream truncates it.
                    boolean deleted = newTargetFile.delete();
                    if (!deleted) {
                        Log.e(TAG, "Can't delete old '" + f + "' file.");
                    }
                }

            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage());
                ex.printStackTrace();
            }
        }

        // IO errors are logged and swallowed, so the caller goes on even if the copy is
        // incomplete.
        if (reWrite) {
            try {
                InputStream inputStream = getClass().getResourceAsStream(f);
                FileOutputStream fileOutputStream = new FileOutputStream(
                        targetFile);

                byte[] buffer = new byte[4096];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
                fileOutputStream.close();
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Native entry point that takes the data directory path and a host:port string and returns 0
     * on success.
     */
    private native int connectIscpServer(String dataPath, String iscpServerAddress);
}
