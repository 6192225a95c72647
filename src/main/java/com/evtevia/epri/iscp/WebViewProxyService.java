/*
 * Starts the native proxy at most once, gated by the factory's mode: it runs only when the secure
 * channel is up, and calls made while it is running return 0.
 */
package com.evtevia.epri.iscp;

public class WebViewProxyService {
	static {
		System.loadLibrary("ProxyService");
	}

	public static int STATE_STARTING = 1;
	public static int STATE_RUNNING = 2;
	public static int STATE_STOPPED = 0;
	private static WebViewProxyService INSTANCE = new WebViewProxyService();

	private int state = STATE_STOPPED;

	private WebViewProxyService() {
	}

	public static synchronized WebViewProxyService getInstance() {
		return INSTANCE;
	}

	public synchronized int startProxy(ProxySocketImplFactory proxyFactory) {
		int result;
		// Any mode other than MODE_PROXY marks the service stopped and returns -1 without calling
		// native code.
		if (proxyFactory.getMode() == ProxySocketImplFactory.MODE_PROXY) {
			if (state == STATE_RUNNING) {
				result = 0;
			} else {
				state = STATE_STARTING;
				result = polipoproxyStart();
				if (result == 0) {
					state = STATE_RUNNING;
				} else {
					state = STATE_STOPPED;
				}
			}
		} else {
			state = STATE_STOPPED;
			result = -1;
		}

		return result;
	}

	private native int polipoproxyStart();
}
