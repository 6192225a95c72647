package com.syrotro.gris.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.ActivityChangePwd;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.stub.server.WorkflowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {
    private WorkflowServer server;

    @Before
    public void startServer() throws Exception {
        server = WorkflowServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void fill(Activity a, String oldPwd, String new1, String new2) {
        ((EditText) a.findViewById(R.id.etOldPwd)).setText(oldPwd);
        ((EditText) a.findViewById(R.id.etNewPwd1)).setText(new1);
        ((EditText) a.findViewById(R.id.etNewPwd2)).setText(new2);
        TestApp.click(a, R.id.tvSubmit);
    }

    @Test
    public void changePasswordFromSettingsThenLoginTakesTheNewOne() throws Exception {
        Activity settings = SettingsTest.openSettings("zhangsan", "123456");
        TestApp.click(settings, R.id.setting_item_change_pwd);
        Intent next = TestApp.nextStarted(settings);
        assertEquals(ActivityChangePwd.class.getName(), next.getComponent().getClassName());
        Activity change = TestApp.open(next);
        TextView tips = change.findViewById(R.id.tvTips);

        fill(change, "654321", "abc999", "abc999");
        TestApp.idleUntil(() -> tips.getText().length() > 0, 8000);
        assertEquals("原密码错误", tips.getText().toString());
        assertTrue(!change.isFinishing());

        fill(change, "123456", "abc999", "abc999");
        TestApp.idleUntil(change::isFinishing, 8000);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        Activity login = TestApp.startApp();
        TestApp.typeLogin(login, "zhangsan", "123456");
        TestApp.idleUntil(() -> false, 1500);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertTrue(TestApp.login("zhangsan", "abc999") instanceof MainFunctionActivity);
    }

    @Test
    public void firstLoginDueChangeChecksEntriesAndFillsTheNewPassword() throws Exception {
        Activity login = TestApp.startApp();
        TestApp.typeLogin(login, "wangwu", "123456");
        Intent next = TestApp.nextStarted(login);
        assertEquals(ActivityChangePwd.class.getName(), next.getComponent().getClassName());
        Activity change = TestApp.open(next);
        TextView tips = change.findViewById(R.id.tvTips);
        assertEquals("123456", ((EditText) change.findViewById(R.id.etOldPwd)).getText().toString());
        fill(change, "", "a", "a");
        assertEquals("请输入旧密码", tips.getText().toString());
        fill(change, "123456", "abc1", "abc2");
        assertEquals("新密码与确认新密码不一致，请重新输入。", tips.getText().toString());
        fill(change, "123456", "abc1", "abc1");
        TestApp.idleUntil(change::isFinishing, 8000);
        shadowOf(login).receiveResult(next, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("abc1", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
    }
}
