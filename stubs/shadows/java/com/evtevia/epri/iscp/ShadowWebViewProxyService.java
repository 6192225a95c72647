// Stand-in for the ISCP SDK's local web proxy (libProxyService.so), which can't be had on the JVM:
// a Robolectric shadow whose proxy start succeeds; nothing is routed through it here.
package com.evtevia.epri.iscp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WebViewProxyService.class, isInAndroidSdk = false)
public class ShadowWebViewProxyService {

    @Implementation
    protected int polipoproxyStart() {
        return 0;
    }
}
