package com.syrotro.gris.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.service.LogoutVpnService;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.stub.server.WorkflowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The selected server entry goes through the SSL VPN gateway (the stand-in server is its host too). */
@RunWith(RobolectricTestRunner.class)
public class SangforVpnTest {
    private static final String PHONE = "13800000001";
    private WorkflowServer server;

    @Before
    public void startServer() throws Exception {
        server = WorkflowServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server entry the settings screen saves and selects: workflow server behind the VPN. */
    private void vpnEntrySelected(String vpnUser, String vpnPassword) {
        ServerConfigInfo entry = new ServerConfigInfo();
        entry.setName("VPN服务器");
        entry.setHttpUrl("http://127.0.0.1:18080/");
        entry.setUseVpn(true);
        entry.setVpnHost("127.0.0.1");
        entry.setVpnPort("18080");
        entry.setVpnUserName(vpnUser);
        entry.setVpnPassword(vpnPassword);
        entry.setVpnType("sangVpn");
        entry.setSelect(true);
        new ServerConfigInfoCtl().add(entry);
    }

    /** From the app's start, logs in; the gateway asks for the SMS code: its dialog. */
    private AlertDialog loginUntilSmsAsked(Activity[] login) throws Exception {
        vpnEntrySelected("vpnsms", "vpn123");
        login[0] = TestApp.startApp();
        TestApp.typeLogin(login[0], "zhangsan", "123456");
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sang_vpn_sms_code_et) != null, 10000);
        AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sms.isShowing());
        return sms;
    }

    private static void enter(AlertDialog sms, String code) {
        ((EditText) sms.findViewById(R.id.sang_vpn_sms_code_et)).setText(code);
        sms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void vpnWithSmsCodeReachesTheMainScreenAndLogsOutThroughTheService() throws Exception {
        Activity[] login = new Activity[1];
        AlertDialog sms = loginUntilSmsAsked(login);
        enter(sms, server.getState().lastSms(PHONE));
        Intent next = TestApp.nextStarted(login[0]);
        assertEquals(MainFunctionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.getState().vpnOnline("vpnsms"));

        ServiceController<LogoutVpnService> logout = Robolectric.buildService(LogoutVpnService.class).create().startCommand(0, 1);
        TestApp.idleUntil(() -> shadowOf(logout.get()).isStoppedBySelf(), 8000);
        assertTrue(shadowOf(logout.get()).isStoppedBySelf());
        assertFalse(server.getState().vpnOnline("vpnsms"));
    }

    @Test
    public void resendCountsDownAndOnlyTheNewCodeOpens() throws Exception {
        Activity[] login = new Activity[1];
        AlertDialog sms = loginUntilSmsAsked(login);
        String first = server.getState().lastSms(PHONE);
        Button again = sms.findViewById(R.id.sang_vpn_sms_again_btn);
        again.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isEnabled());
        assertEquals("重新获取验证码(30)", again.getText().toString());
        TestApp.idleUntil(() -> !first.equals(server.getState().lastSms(PHONE)), 8000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(again.isEnabled());
        assertEquals("重新获取验证码", again.getText().toString());

        enter(sms, first);
        TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null, 8000);
        assertEquals("vpn连接失败：短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(server.getState().vpnOnline("vpnsms"));
    }

    @Test
    public void wrongVpnPasswordGivesTheGatewaysText() throws Exception {
        vpnEntrySelected("vpnuser", "wrong");
        Activity login = TestApp.startApp();
        TestApp.typeLogin(login, "zhangsan", "123456");
        TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null, 8000);
        assertEquals("vpn连接失败：VPN用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
