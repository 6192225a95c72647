package com.syrotro.gris.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evtevia.epri.iscp.ProxySocketImplFactory;
import com.evtevia.epri.iscp.WebViewProxyService;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.GWMobileInitActivity;
import com.syrotro.gris.ui.activity.LoadingActitity;
import com.syrotro.gris.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The GW mobile entry's secure channel to the ISCP server its setting names (127.0.0.1:18443). */
@RunWith(RobolectricTestRunner.class)
public class GWMobileChannelTest {
    @Rule
    public final TestApp.Server stand = new TestApp.Server();

    @Before
    public void freshProcess() {
        TestApp.grantPermissions();
        ReflectionHelpers.setField(ProxySocketImplFactory.getInstance(), "mode", ProxySocketImplFactory.MODE_NONE);
    }

    @Test
    public void secureChannelContinuesToTheAppsStart() throws Exception {
        Intent next;
        try (ServerSocket iscp = new ServerSocket(18443, 50, InetAddress.getLoopbackAddress())) {
            next = TestApp.nextStarted(Robolectric.buildActivity(GWMobileInitActivity.class).setup().get());
        }
        assertEquals(LoadingActitity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), TestApp.nextStarted(TestApp.open(next)).getComponent().getClassName());
    }

    @Test
    public void unreachableServerSaysTheChannelFailed() throws Exception {
        Activity gw = Robolectric.buildActivity(GWMobileInitActivity.class).setup().get();
        TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null && gw.isFinishing(), 10000);
        assertEquals("建立安全连接失败", ShadowToast.getTextOfLatestToast());
        assertTrue(gw.isFinishing());
        assertEquals(null, shadowOf(gw).getNextStartedActivity());
    }

    /** The local web proxy fails to start. */
    @Implements(value = WebViewProxyService.class, isInAndroidSdk = false)
    public static class ShadowFailingProxyService {
        @Implementation
        protected int polipoproxyStart() {
            return -1;
        }
    }

    @Test
    @Config(shadows = ShadowFailingProxyService.class)
    public void channelWhoseProxyFailsToStartIsNotTakenAsOpen() throws Exception {
        // The proxy service is a singleton: one built under this test's shadow stands in for this test.
        Object service = ReflectionHelpers.getStaticField(WebViewProxyService.class, "INSTANCE");
        ReflectionHelpers.setStaticField(WebViewProxyService.class, "INSTANCE", ReflectionHelpers.callConstructor(WebViewProxyService.class));
        ProxySocketImplFactory factory = ProxySocketImplFactory.getInstance();
        factory.setup(RuntimeEnvironment.getApplication().getDir("iscp-sdk-cache", 0), null);
        try (ServerSocket iscp = new ServerSocket(18443, 50, InetAddress.getLoopbackAddress())) {
            assertEquals(-1, factory.connect("127.0.0.1", 18443));
            assertEquals(-1, factory.connect("127.0.0.1", 18443));
        } finally {
            ReflectionHelpers.setStaticField(WebViewProxyService.class, "INSTANCE", service);
        }
    }
}
