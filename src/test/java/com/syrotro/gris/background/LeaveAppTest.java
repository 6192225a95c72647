package com.syrotro.gris.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.syrotro.android.tools.security.vpn.VpnHelper;
import com.syrotro.android.tools.security.vpn.VpnParams;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.service.LogoutVpnService;
import com.syrotro.gris.util.AppSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Leaving the app: the Home key stamps the session time; a double Back closes every screen, clears the session and logs out of the VPN. */
@RunWith(RobolectricTestRunner.class)
public class LeaveAppTest {
    @Rule
    public final TestApp.Server server = new TestApp.Server();
    private final Application app = RuntimeEnvironment.getApplication();


    @Test
    public void homeKeyStampsSessionAndDoubleBackExitsClearsSessionAndLogsOutVpn() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        assertEquals(0L, AppSession.startTime);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        TestApp.idleUntil(() -> AppSession.startTime > 0, 2000);
        assertTrue("the Home key stamps the session time", AppSession.startTime > 0);

        VpnParams params = new VpnParams();
        params.setVpnName(VpnHelper.SANG_VPN);
        VpnHelper.getInstance().initVpn(app, params);
        main.onBackPressed();
        main.onBackPressed();
        assertTrue("every screen is closed", main.isFinishing());
        TestApp.idleUntil(() -> AppSession.startTime == 0, 2000);
        assertEquals("the app-finish broadcast clears the session", 0L, AppSession.startTime);

        Intent logout = UrgeBillRemindTest.startedService(LogoutVpnService.class);
        LogoutVpnService service = Robolectric.buildService(LogoutVpnService.class, logout).create().startCommand(0, 1).get();
        TestApp.idleUntil(() -> shadowOf(service).isStoppedBySelf(), 3000);
        assertTrue("the VPN is logged out and the service stops", shadowOf(service).isStoppedBySelf());
    }
}
