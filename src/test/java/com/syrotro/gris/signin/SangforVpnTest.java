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
import android.widget.ListView;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.service.LogoutVpnService;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.widget.switchbtn.SwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A server entry behind the SSL VPN gateway (the stand-in server is its host too). */
@RunWith(RobolectricTestRunner.class)
public class SangforVpnTest {
    private static final String PHONE = "13800000001";
    @Rule
    public final TestApp.Server stand = new TestApp.Server();


    private static void type(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** From the app's start: adds the VPN server entry on the server list screen, selects it, logs in. */
    private Activity loginThroughVpn(String vpnUser, String vpnPassword) throws Exception {
        Activity login = TestApp.startApp();
        TestApp.click(login, R.id.login_menu_bt);
        Activity list = TestApp.open(TestApp.nextStarted(login));
        TestApp.click(list, R.id.add_server_config_info_btn);
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).getNextStartedActivity();
        Activity detail = TestApp.open(add);
        type(detail, R.id.server_config_info_title, "VPN服务器", R.id.server_config_info_url, "http://127.0.0.1:18080/",
                R.id.server_config_info_vpn_url, "127.0.0.1", R.id.server_config_info_vpn_port, "18080",
                R.id.server_config_info_vpn_username, vpnUser, R.id.server_config_info_vpn_password, vpnPassword);
        ((SwitchButton) detail.findViewById(R.id.server_config_info_vpn_sb)).setChecked(true);
        TestApp.click(detail, R.id.save_server_config_info_btn);
        shadowOf(list).receiveResult(add, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        ListView entries = list.findViewById(R.id.server_config_info_lv);
        entries.performItemClick(null, entries.getCount() - 1, entries.getCount() - 1);
        assertTrue(list.isFinishing());
        TestApp.typeLogin(login, "zhangsan", "123456");
        return login;
    }

    /** The gateway asks for the SMS code: its dialog. */
    private static AlertDialog smsDialog() throws Exception {
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sang_vpn_sms_code_et) != null, 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void enter(AlertDialog sms, String code) {
        assertTrue(sms.isShowing());
        ((EditText) sms.findViewById(R.id.sang_vpn_sms_code_et)).setText(code);
        sms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void vpnWithSmsCodeReachesTheMainScreenAndLogsOutThroughTheService() throws Exception {
        Activity login = loginThroughVpn("vpnsms", "vpn123");
        enter(smsDialog(), stand.server.getState().lastSms(PHONE));
        Intent next = TestApp.nextStarted(login);
        assertEquals(MainFunctionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(stand.server.getState().vpnOnline("vpnsms"));

        ServiceController<LogoutVpnService> logout = Robolectric.buildService(LogoutVpnService.class).create().startCommand(0, 1);
        TestApp.idleUntil(() -> shadowOf(logout.get()).isStoppedBySelf(), 8000);
        assertTrue(shadowOf(logout.get()).isStoppedBySelf());
        assertFalse(stand.server.getState().vpnOnline("vpnsms"));
    }

    @Test
    public void resendCountsDownAndOnlyTheNewCodeOpens() throws Exception {
        loginThroughVpn("vpnsms", "vpn123");
        AlertDialog sms = smsDialog();
        String first = stand.server.getState().lastSms(PHONE);
        Button again = sms.findViewById(R.id.sang_vpn_sms_again_btn);
        again.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isEnabled());
        assertEquals("重新获取验证码(30)", again.getText().toString());
        TestApp.idleUntil(() -> !first.equals(stand.server.getState().lastSms(PHONE)), 8000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(again.isEnabled());
        assertEquals("重新获取验证码", again.getText().toString());

        enter(sms, first);
        TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null, 8000);
        assertEquals("vpn连接失败：短信验证码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongVpnPasswordGivesTheGatewaysText() throws Exception {
        Activity login = loginThroughVpn("vpnuser", "wrong");
        TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null, 8000);
        assertEquals("vpn连接失败：VPN用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
