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

    /** From the app's start, with the VPN entry saved and selected as the settings screen does, logs in. */
    private Activity loginThroughVpn(String vpnUser, String vpnPassword) throws Exception {
        ServerConfigInfo entry = new ServerConfigInfo();
        entry.setHttpUrl("http://127.0.0.1:18080/");
        entry.setUseVpn(true);
        entry.setVpnHost("127.0.0.1");
        entry.setVpnPort("18080");
        entry.setVpnUserName(vpnUser);
        entry.setVpnPassword(vpnPassword);
        entry.setVpnType("sangVpn");
        entry.setSelect(true);
        new ServerConfigInfoCtl().add(entry);
        Activity login = TestApp.startApp();
        TestApp.typeLogin(login, "zhangsan", "123456");
        return login;
    }

    /** The gateway asks for the SMS code: its dialog. */
    private static AlertDialog smsDialog() throws Exception {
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
        Activity login = loginThroughVpn("vpnsms", "vpn123");
        enter(smsDialog(), server.getState().lastSms(PHONE));
        Intent next = TestApp.nextStarted(login);
        assertEquals(MainFunctionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.getState().vpnOnline("vpnsms"));

        ServiceController<LogoutVpnService> logout = Robolectric.buildService(LogoutVpnService.class).create().startCommand(0, 1);
        TestApp.idleUntil(() -> shadowOf(logout.get()).isStoppedBySelf(), 8000);
        assertTrue(shadowOf(logout.get()).isStoppedBySelf());
        assertFalse(server.getState().vpnOnline("vpnsms"));
    }

    @Test
    public void resendCountsDownAndOnlyTheNewCodeOpens() throws Exception {
        loginThroughVpn("vpnsms", "vpn123");
        AlertDialog sms = smsDialog();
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
        Activity login = loginThroughVpn("vpnuser", "wrong");
        TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null, 8000);
        assertEquals("vpn连接失败：VPN用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
