package com.evtevia.epri.iscp;

public interface ProxyCallback {
    /** The secure channel's set-up result: 0 when it is up, else the failure code. */
    void onProxyResult(int result);
}
