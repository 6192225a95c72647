package com.syrotro.gris.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.ActivityDialog;
import com.syrotro.gris.uiextend.activity.ActivityYgchangepwd;
import com.syrotro.gris.uiextend.fragment.FragmentYgchangepwdStep1;
import com.syrotro.gris.uiextend.fragment.FragmentYgchangepwdStep2;
import com.syrotro.gris.uiextend.fragment.FragmentYgchangepwdStep3;
import com.syrotro.stub.server.AccountServer;
import com.syrotro.stub.server.WorkflowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsResetPwdTest {
    private WorkflowServer server;
    private AccountServer accounts;

    @Before
    public void startServers() throws Exception {
        server = WorkflowServer.start(18080);
        accounts = AccountServer.start(18081);
    }

    @After
    public void stopServers() {
        accounts.stop();
        server.stop();
    }

    private static View step(Activity a, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static Activity openFromLogin() throws Exception {
        Activity login = TestApp.startApp();
        TestApp.click(login, R.id.txt_forget_pwd);
        Intent next = TestApp.nextStarted(login);
        assertEquals(ActivityYgchangepwd.class.getName(), next.getComponent().getClassName());
        return TestApp.open(next);
    }

    @Test
    public void resetByCodeInThreeStepsFromTheLoginScreen() throws Exception {
        Activity reset = openFromLogin();
        ViewPager pager = reset.findViewById(R.id.viewpage_center);
        View one = step(reset, FragmentYgchangepwdStep1.class);
        ((EditText) one.findViewById(R.id.et_account)).setText("wangwu@company.example");
        ((EditText) one.findViewById(R.id.et_phone)).setText("13800000000");
        one.findViewById(R.id.txt_get_code).performClick();
        TextView sent = one.findViewById(R.id.txt_sendmsg);
        TestApp.idleUntil(() -> sent.getText().toString().startsWith("已发送"), 8000);
        assertEquals("已发送短信验证码至手机：138****0000", sent.getText().toString());
        ((EditText) one.findViewById(R.id.et_msm_code)).setText("123456");
        one.findViewById(R.id.txt_next).performClick();
        TestApp.idleUntil(() -> pager.getCurrentItem() == 1, 3000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(reset.getString(R.string.yg_changepwd_step_ele16), ((TextView) reset.findViewById(R.id.txt_tips)).getText().toString());

        View two = step(reset, FragmentYgchangepwdStep2.class);
        ((EditText) two.findViewById(R.id.et_new_pwd)).setText("Abc12345");
        ((EditText) two.findViewById(R.id.et_confirm_pwd)).setText("Abc12346");
        two.findViewById(R.id.txt_submit).performClick();
        assertEquals(reset.getString(R.string.yg_changepwd_step_ele21), ((TextView) two.findViewById(R.id.txt_warn)).getText().toString());
        assertEquals(0, accounts.passwordChanges());
        ((EditText) two.findViewById(R.id.et_confirm_pwd)).setText("Abc12345");
        two.findViewById(R.id.txt_submit).performClick();
        TestApp.idleUntil(() -> pager.getCurrentItem() == 2, 8000);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, accounts.passwordChanges());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals("wangwu@company.example", shadowOf(reset).getResultIntent().getStringExtra("account"));
        step(reset, FragmentYgchangepwdStep3.class).findViewById(R.id.txt_finish).performClick();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void aDomainAccountChangesItsPasswordHereFromSettings() throws Exception {
        Activity settings = SettingsTest.openSettings("sunqi@partner.example", "123456");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_item_change_pwd).getVisibility());
        settings.findViewById(R.id.setting_item_change_pwd).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityYgchangepwd.class.getName(), next.getComponent().getClassName());
        Activity reset = TestApp.open(next);
        View one = step(reset, FragmentYgchangepwdStep1.class);
        assertEquals("sunqi@partner.example", ((EditText) one.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void leavingStepOneWithInputAsksFirst() throws Exception {
        Activity reset = openFromLogin();
        View one = step(reset, FragmentYgchangepwdStep1.class);
        ((EditText) one.findViewById(R.id.et_account)).setText("wangwu");
        one.findViewById(R.id.txt_get_code).performClick();
        reset.onBackPressed();
        Intent ask = shadowOf(reset).getNextStartedActivity();
        assertEquals(ActivityDialog.class.getName(), ask.getComponent().getClassName());
        assertFalse(reset.isFinishing());
        Activity dialog = TestApp.open(ask);
        assertEquals("是否确认退出？", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        TestApp.click(dialog, R.id.txt_cancel);
        shadowOf(reset).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertFalse(reset.isFinishing());
        reset.onBackPressed();
        Intent again = shadowOf(reset).getNextStartedActivity();
        Activity confirm = TestApp.open(again);
        TestApp.click(confirm, R.id.txt_confirm);
        shadowOf(reset).receiveResult(again, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertTrue(reset.isFinishing());
    }
}
