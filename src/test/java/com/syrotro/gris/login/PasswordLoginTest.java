package com.syrotro.gris.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.ActivityChangePwd;
import com.syrotro.gris.ui.activity.LoginActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 1: logging in with user name and password, from the app's start. */
public class PasswordLoginTest extends LoginTestBase {

    private static String toastAfter(Runnable action) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 8000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginSavesUserAndSessionAndRemembersAccountAndPassword() throws Exception {
        Activity login = TestApp.startApp();
        ((CheckBox) login.findViewById(R.id.login_save_password)).setChecked(true);
        TestApp.typeLogin(login, "zhangsan", "123456");
        Intent next = TestApp.nextStarted(login);
        assertEquals(MainFunctionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("U001", LoginHandle.getUser().getUserCode());
        // The saved context header is the session the server handed out.
        String context = PrefsHelper.getInstance().getString(login.getString(R.string.http_header_context), "");
        assertEquals("U001", server.getState().sessionUser(context));

        // Next start: the account is shown masked and the password filled in, as the user's settings say.
        Activity again = TestApp.startApp();
        assertTrue(again instanceof LoginActivity);
        assertEquals("z******n", ((EditText) again.findViewById(R.id.login_user_name)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
        again.findViewById(R.id.login_btn).performClick();
        assertEquals(MainFunctionActivity.class.getName(), TestApp.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void emptyNameAsksForIt() throws Exception {
        Activity login = TestApp.startApp();
        assertEquals("请输入用户名和密码", toastAfter(() -> TestApp.typeLogin(login, "", "123456")));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = TestApp.startApp();
        assertEquals("用户名或密码错误", toastAfter(() -> TestApp.typeLogin(login, "zhangsan", "654321")));
        assertEquals(null, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(null, LoginHandle.getUser());
    }

    @Test
    public void firstPasswordChangeDueOpensChangePassword() throws Exception {
        Activity login = TestApp.startApp();
        TestApp.typeLogin(login, "wangwu", "123456");
        Intent next = TestApp.nextStarted(login);
        assertEquals(ActivityChangePwd.class.getName(), next.getComponent().getClassName());
        assertEquals("123456", next.getStringExtra("oldPwd"));
    }
}
