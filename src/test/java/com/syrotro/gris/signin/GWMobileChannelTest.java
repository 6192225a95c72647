package com.syrotro.gris.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.evtevia.epri.iscp.ProxySocketImplFactory;
import com.evtevia.epri.iscp.ShadowProxySocketImplFactory;
import com.evtevia.epri.iscp.ShadowWebViewProxyService;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.GWMobileInitActivity;
import com.syrotro.gris.ui.activity.LoadingActitity;
import com.syrotro.gris.ui.activity.LoginActivity;
import com.syrotro.stub.server.WorkflowServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** The GW mobile entry opens its secure channel to the ISCP server (the setting points at this machine). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evtevia.epri.iscp",
        shadows = {ShadowProxySocketImplFactory.class, ShadowWebViewProxyService.class})
public class GWMobileChannelTest {
    private WorkflowServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // a fresh process: no channel yet
        ReflectionHelpers.setField(ProxySocketImplFactory.getInstance(), "mode", ProxySocketImplFactory.MODE_NONE);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void secureChannelContinuesToTheAppsStart() throws Exception {
        server = WorkflowServer.start(18080);
        Activity gw;
        // the ISCP server the setting names (127.0.0.1:18443) takes the channel
        try (ServerSocket iscp = new ServerSocket(18443, 50, InetAddress.getLoopbackAddress())) {
            gw = Robolectric.buildActivity(GWMobileInitActivity.class).setup().get();
            TestApp.idleUntil(() -> shadowOf(gw).peekNextStartedActivity() != null, 8000);
        }
        Intent next = TestApp.nextStarted(gw);
        assertEquals(LoadingActitity.class.getName(), next.getComponent().getClassName());
        Activity loading = TestApp.open(next);
        assertEquals(LoginActivity.class.getName(), TestApp.nextStarted(loading).getComponent().getClassName());
    }

    @Test
    public void unreachableServerSaysTheChannelFailed() throws Exception {
        Activity gw = Robolectric.buildActivity(GWMobileInitActivity.class).setup().get();
        TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null && gw.isFinishing(), 10000);
        assertEquals("建立安全连接失败", ShadowToast.getTextOfLatestToast());
        assertTrue(gw.isFinishing());
        assertEquals(null, shadowOf(gw).getNextStartedActivity());
    }
}
