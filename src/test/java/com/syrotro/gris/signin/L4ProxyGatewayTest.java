package com.syrotro.gris.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.vpn.l4proxy.L4ProxyVpn;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.L4ProxyInitActivity;
import com.syrotro.gris.ui.activity.L4ProxyInitForCodeActivity;
import com.syrotro.gris.ui.activity.L4ProxyInitForGDTActivity;
import com.syrotro.gris.ui.activity.LoadingActitity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import net.allato.L4Proxy.L4ProxyArd;
import net.allato.L4Proxy.utils.AESEncryptor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class L4ProxyGatewayTest {
    @Rule
    public final TestApp.Server stand = new TestApp.Server();
    private File platform;

    @Before
    public void setUp() throws Exception {
        TestApp.grantPermissions();
        Field certDir = L4ProxyArd.class.getDeclaredField("certFilePath");
        certDir.setAccessible(true);
        platform = new File((String) certDir.get(null));
        new File(platform, "ipConfig.txt").delete();
        new File(platform, "person.p12").delete();
    }

    /** The gateway app's ipConfig.txt and the person's certificate in the certificate directory. */
    private void gatewayConfigured(String certificate) throws Exception {
        platform.mkdirs();
        try (InputStream cert = getClass().getResourceAsStream("/net/allato/L4Proxy/" + certificate)) {
            Files.copy(cert, new File(platform, "person.p12").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        JSONObject config = new JSONObject().put("vpnIp", "127.0.0.1").put("vpnPort", "443")
                .put("platIp", "127.0.0.1").put("platPort", "18080").put("cookie", "")
                .put("cerPass", new AESEncryptor().encrypt("111111"));
        Files.write(new File(platform, "ipConfig.txt").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String failureText(Class<? extends Activity> gateway) throws Exception {
        Activity screen = Robolectric.buildActivity(gateway).setup().get();
        TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null && screen.isFinishing(), 20000);
        assertTrue(screen.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void codeGatewayConnectsAndProxiesToTheConfiguredServer() throws Exception {
        gatewayConfigured("gateway.p12");
        Activity screen = Robolectric.buildActivity(L4ProxyInitForCodeActivity.class).setup().get();
        Intent next = TestApp.nextStarted(screen);
        assertEquals(LoadingActitity.class.getName(), next.getComponent().getClassName());
        try (InputStream in = new URL(L4ProxyVpn.getL4ProxyUrl() + "/grm/appv3/androidVersion.xml").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<"));
        }
    }

    @Test
    public void gatewaysWithoutConnectionSayConnectFailed() throws Exception {
        assertEquals("连接vpn失败", failureText(L4ProxyInitForCodeActivity.class));
        assertEquals("连接vpn失败", failureText(L4ProxyInitActivity.class));
        assertEquals("连接vpn失败", failureText(L4ProxyInitForGDTActivity.class));
    }

    /** Signs in through the gateway screen to the main screen as the certificate holder's account. */
    private void signsInAsGatewayAccount(Class<? extends Activity> gateway) throws Exception {
        gatewayConfigured("gateway.p12");
        Intent next = TestApp.nextStarted(Robolectric.buildActivity(gateway).setup().get());
        assertEquals(MainFunctionActivity.class.getName(), next.getComponent().getClassName());
        TestApp.open(next);
        assertEquals("gwadmin", LoginHandle.getUser().getLoginUserName());
    }

    @Test
    public void platformSignOnLogsInTheSubAccountWithTheLoginScreensKey() throws Exception {
        // the password the login screen sends for this account, and the gateway's, open with one server key
        assertTrue(TestApp.login("gwadmin", "admin") instanceof MainFunctionActivity);
        signsInAsGatewayAccount(L4ProxyInitActivity.class);
    }

    @Test
    public void gdtGatewaySignsInTheCertificatesTitle() throws Exception {
        signsInAsGatewayAccount(L4ProxyInitForGDTActivity.class);
    }

    @Test
    public void certificateOfNoKnownPersonGetsNoSignOnInfo() throws Exception {
        gatewayConfigured("outsider.p12");
        assertEquals("获取单点登录信息失败", failureText(L4ProxyInitActivity.class));
        assertEquals("登录失败", failureText(L4ProxyInitForGDTActivity.class));
    }
}
