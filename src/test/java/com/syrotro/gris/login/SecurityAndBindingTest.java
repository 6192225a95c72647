package com.syrotro.gris.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.zxing.scan.ScanActivity;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the security check before login, and binding this phone to a user. */
public class SecurityAndBindingTest extends LoginTestBase {

    @Test
    public void lockedDeviceIsRefusedAndTheAppExits() throws Exception {
        phoneId("DEV-LOCKED-99");
        Activity login = TestApp.startApp();
        TestApp.typeLogin(login, "zhangsan", "123456");
        answerDialog("您的设备无权限操作本系统", OK);
        assertTrue(login.isFinishing());
        assertNull(LoginHandle.getUser());
    }

    /** Scans the code on the scan screen the app opened, and hands the result back. */
    private static void scan(Activity login, String code) throws Exception {
        Intent scanIntent = TestApp.nextStarted(login);
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(code);
        form.getChildAt(2).performClick();
        shadowOf(login).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    @Test
    public void unboundDeviceIsOfferedBindingAndThenLogsIn() throws Exception {
        Activity login = TestApp.startApp();
        TestApp.typeLogin(login, "lisi", "123456");
        answerDialog("该设备没有绑定此用户", OK);
        scan(login, server.getState().bindingCode("lisi", "http://127.0.0.1:18080/"));
        ShadowToast.reset();
        answerDialog("此地址已存在", OK);
        TestApp.idleUntil(() -> "设备绑定成功".equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertEquals("设备绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("lisi", ((EditText) login.findViewById(R.id.login_user_name)).getText().toString());
        assertTrue(server.getState().securityConfig(DeviceInfoUtils.getDeviceId()).getJSONArray("device").toString().contains("lisi"));
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainFunctionActivity.class.getName(), TestApp.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void scanButtonRefusesACodeAlreadyReplaced() throws Exception {
        Activity login = TestApp.startApp();
        String old = server.getState().bindingCode("lisi", "http://127.0.0.1:18080/");
        server.getState().bindingCode("lisi", "http://127.0.0.1:18080/");
        login.findViewById(R.id.login_scan_ercode_bt).performClick();
        scan(login, old);
        answerDialog("此地址已存在", OK);
        answerDialog("二维码已失效", android.content.DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ScanActivity.class.getName(), TestApp.nextStarted(login).getComponent().getClassName());
    }
}
