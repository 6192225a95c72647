package com.syrotro.gris.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.android.tools.security.SecurityHelper;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.widget.HandyTextView;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.download.DownloadHelper;
import com.syrotro.gris.service.UrgeBillRemindService;
import com.syrotro.gris.ui.activity.*;
import com.syrotro.gris.uiextend.activity.ActivityYgchangepwd;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.uiextend.fragment.*;
import com.syrotro.gris.util.BillCache;
import com.syrotro.stub.server.AccountServer;
import com.syrotro.stub.server.WorkflowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private WorkflowServer server;
    private AccountServer accounts;

    @Before
    public void startServers() throws Exception {
        server = WorkflowServer.start(18080);
        accounts = AccountServer.start(18081);
    }

    @After
    public void stopServers() throws InterruptedException {
        TestApp.settle();
        accounts.stop();
        server.stop();
        // The app keeps its first preferences object for the whole run: put back what these tests switch.
        new ServerConfigInfoCtl().setSelection(0);
        PrefsHelper.getInstance().put("isUserBigFontSize", false);
        PrefsHelper.getInstance().put("isUserDebugMode", false);
        PrefsHelper.getInstance().put("isReceiveMsgPush", true);
        HandyTextView.fontScale = 1;
    }

    /** Logs in and opens the settings page from the main screen's left menu. */
    static Activity openSettings(String user, String password) throws Exception {
        Activity main = TestApp.login(user, password);
        TestApp.click(main, R.id.bill_type_setting);
        return TestApp.open(next(main, SettingActivity.class));
    }

    static Intent next(Activity from, Class<?> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String texts(View v) {
        StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    private static CompoundButton switchOf(Activity a, int rowId) {
        ViewGroup row = a.findViewById(rowId);
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            if (v instanceof ViewGroup) v = ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1);
            if (v instanceof CompoundButton) return (CompoundButton) v;
        }
        throw new AssertionError("no switch in row");
    }

    private static boolean pref(String key, boolean byDefault) {
        return PrefsHelper.getInstance().getBoolean(key, byDefault);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok(AlertDialog prompt, String password) {
        ((EditText) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0)).setText(password);
        ok(prompt);
    }

    private static boolean served(java.util.function.Supplier<Intent> next) {
        for (Intent i = next.get(); i != null; i = next.get())
            if (i.getComponent().getClassName().equals(UrgeBillRemindService.class.getName())) return true;
        return false;
    }

    private static void fillPwd(Activity a, String oldPwd, String new1, String new2) {
        ((EditText) a.findViewById(R.id.etOldPwd)).setText(oldPwd);
        ((EditText) a.findViewById(R.id.etNewPwd1)).setText(new1);
        ((EditText) a.findViewById(R.id.etNewPwd2)).setText(new2);
        TestApp.click(a, R.id.tvSubmit);
    }

    @Test
    public void settingsPageShowsTheUserSwitchesItsOptionsAndLogsOut() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        assertEquals("张三|华北示例公司|2026-12-14", text(settings, R.id.setting_user_name) + "|"
                + text(settings, R.id.setting_org_name) + "|" + text(settings, R.id.setting_last_login_time));
        switchOf(settings, R.id.setting_item_use_big_font).performClick();
        assertTrue(pref("isUserBigFontSize", false));
        assertEquals(1.3f, HandyTextView.fontScale, 0.001f);
        switchOf(settings, R.id.setting_item_use_debug_mode).performClick();
        assertTrue(pref("isUserDebugMode", false));
        switchOf(settings, R.id.setting_item_use_urge_mode).performClick();
        assertTrue(served(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedService));
        switchOf(settings, R.id.setting_item_use_urge_mode).performClick();
        assertTrue(served(shadowOf(RuntimeEnvironment.getApplication())::getNextStoppedService));
        assertFalse(pref("isUseUrgeBillRemind", true));
        switchOf(settings, R.id.setting_item_msg_push).performClick();
        assertFalse(pref("isReceiveMsgPush", true));

        File cached = new File(DownloadHelper.downloadDir, "cached.bin");
        DownloadHelper.clearCache();
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[3 << 20]);
        BillCache.currentCache = new java.util.HashMap<String, Object>();
        Activity again = TestApp.open(new Intent(settings, SettingActivity.class));
        View clearRow = again.findViewById(R.id.setting_item_clear_cache);
        assertTrue(texts(clearRow).contains("3.00MB"));
        clearRow.performClick();
        assertTrue(texts(clearRow).contains("0.00MB"));
        assertEquals(again.getString(R.string.clear_up_cache), toast());
        assertFalse(cached.exists());
        assertEquals(null, BillCache.currentCache);

        again.findViewById(R.id.setting_item_guide).performClick();
        next(again, WelcomeActivity.class);
        assertTrue(pref("isShowGuidePage", false));

        TestApp.click(again, R.id.setting_logout_btn);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.log_out_or_not), shadowOf(confirm).getMessage().toString());
        ok(confirm);
        assertTrue((next(again, LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ViewGroup root = settings.findViewById(R.id.setting_root);
        int w = root.getWidth();
        assertFalse(settings.isFinishing());
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, w / 4}, {MotionEvent.ACTION_MOVE, w * 2 / 3}, {MotionEvent.ACTION_UP, w * 2 / 3}})
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 300, 0));
        for (int i = 0; i < 40 && !settings.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.computeScroll();
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void gestureLockOffAndOnAndPatternChangeAsksThePassword() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        CompoundButton lock = switchOf(settings, R.id.setting_item_use_lock_pattern);
        boolean was = lock.isChecked();
        lock.performClick();
        assertEquals(!was, SecurityHelper.getCurrUserSettingInfo().isLockPattern());
        if (was) lock.performClick();

        settings.findViewById(R.id.setting_item_set_lock_pattern).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ok(ask, "000000");
        assertEquals(settings.getString(R.string.wrong_password), toast());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != ask && again.isShowing());
        ok(again, "123456");
        assertEquals(1, next(settings, LockPatternActivity.class).getIntExtra("operatePattern", 0));
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndStoredByTheServer() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        settings.findViewById(R.id.setting_item_suggestion).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ok(dialog);
        assertEquals(settings.getString(R.string.opinion) + settings.getString(R.string.can_not_empty), toast());
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow() && server.getState().suggestions().isEmpty());

        ((EditText) dialog.findViewById(R.id.setting_suggestion_et)).setText("列表能否按金额排序");
        ok(dialog);
        // Code "0" is accepted: the server's message is shown and the dialog closes, with no error dialog.
        TestApp.idleUntil(() -> !dialog.getWindow().getDecorView().isAttachedToWindow(), 8000);
        assertEquals("列表能否按金额排序", server.getState().suggestions().get(0).getString("content"));
        assertEquals("提交成功，感谢您的意见", toast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
    }

    @Test
    public void checkForUpdateReadsTheServersVersionFile() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        ShadowDownloadManager shadow = shadowOf((DownloadManager) settings.getSystemService(DownloadManager.class));
        assertEquals(1, shadow.getRequestCount()); // the login screen's check on start
        switchOf(settings, R.id.setting_item_check_upate_on_start).performClick();
        assertFalse(pref("isStartUpdateSoftWare", true));
        switchOf(settings, R.id.setting_item_check_upate_on_start).performClick();
        settings.findViewById(R.id.setting_item_check_update_now).performClick();
        // The download service's part: fetch the file and report it done.
        long id = 0;
        for (long i = 1; i < 100; i++) if (shadow.getRequest(i) != null) id = i;
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        File dest = new File(request.getDestination().getPath());
        dest.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, dest.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.check_new_version), shadowOf(offer).getTitle().toString());
        assertTrue(shadowOf(offer).getMessage().toString().contains("优化审批速度"));
    }

    @Test
    public void switchCompanyFromTheSettingsPage() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        settings.findViewById(R.id.setting_org_name).performClick();
        Intent pick = next(settings, SelectLoginCompanyActivity.class);
        Activity select = TestApp.open(pick);
        ListView list = select.findViewById(R.id.list_view);
        TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 8000);
        ((EditText) select.findViewById(R.id.company_search)).setText("华南");
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 1, 3000);
        shadowOf(list).performItemClick(0);
        assertTrue(select.isFinishing());
        assertEquals("02", LoginHandle.getUser().getCompanyId());
        shadowOf(settings).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("华南示例公司", text(settings, R.id.setting_org_name));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        settings.findViewById(R.id.setting_item_about).performClick();
        Activity about = TestApp.open(next(settings, AboutActivity.class));
        assertEquals(about.getString(R.string.about_app_version_text) + "3.3.3.3", text(about, R.id.textView1));
    }

    @Test
    public void changePasswordFromSettingsThenLoginTakesTheNewOne() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        TestApp.click(settings, R.id.setting_item_change_pwd);
        Activity change = TestApp.open(next(settings, ActivityChangePwd.class));
        fillPwd(change, "654321", "abc999", "abc999");
        TestApp.idleUntil(() -> text(change, R.id.tvTips).length() > 0, 8000);
        assertEquals("原密码错误", text(change, R.id.tvTips));
        assertFalse(change.isFinishing());
        fillPwd(change, "123456", "abc999", "abc999");
        TestApp.idleUntil(change::isFinishing, 8000);
        assertTrue(TestApp.login("zhangsan", "abc999") instanceof MainFunctionActivity);
    }

    @Test
    public void firstLoginDueChangeChecksEntriesAndFillsTheNewPassword() throws Exception {
        Activity login = TestApp.startApp();
        TestApp.typeLogin(login, "wangwu", "123456");
        Intent due = TestApp.nextStarted(login);
        Activity change = TestApp.open(due);
        assertEquals("123456", text(change, R.id.etOldPwd));
        fillPwd(change, "123456", "abc1", "abc2");
        assertEquals("新密码与确认新密码不一致，请重新输入。", text(change, R.id.tvTips));
        fillPwd(change, "123456", "abc1", "abc1");
        TestApp.idleUntil(change::isFinishing, 8000);
        shadowOf(login).receiveResult(due, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("abc1", text(login, R.id.login_password));
    }

    // ---------------------------------------------------------------- servers

    private static Activity openServerList() throws Exception {
        Activity login = TestApp.startApp();
        TestApp.click(login, R.id.login_menu_bt);
        return TestApp.open(next(login, ServerConfigListActivity.class));
    }

    private static Activity detail(Intent intent, String name, String url) throws Exception {
        Activity detail = TestApp.open(intent);
        ((EditText) detail.findViewById(R.id.server_config_info_title)).setText(name);
        ((EditText) detail.findViewById(R.id.server_config_info_url)).setText(url);
        return detail;
    }

    private static void save(Activity list, Intent intent, Activity detail) {
        TestApp.click(detail, R.id.save_server_config_info_btn);
        assertTrue(detail.isFinishing());
        shadowOf(list).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    @Test
    public void addEditDeleteAndChooseAServerThenLoginUsesIt() throws Exception {
        Activity list = openServerList();
        ListView lv = list.findViewById(R.id.server_config_info_lv);
        int n = new ServerConfigInfoCtl().get().size(); // the asset's entries
        TestApp.click(list, R.id.add_server_config_info_btn);
        Intent add = next(list, ServerConfigDetailActivity.class);
        Activity detail = detail(add, "", "127.0.0.1:18094");
        TestApp.click(detail, R.id.save_server_config_info_btn);
        assertEquals("名称不能为空", toast());
        ((EditText) detail.findViewById(R.id.server_config_info_title)).setText("备用服务器");
        save(list, add, detail);
        TestApp.click(list, R.id.add_server_config_info_btn);
        Intent add2 = next(list, ServerConfigDetailActivity.class);
        save(list, add2, detail(add2, "临时服务器", "http://127.0.0.1:18095"));
        assertEquals(n + 2, new ServerConfigInfoCtl().get().size());

        TestApp.click(list, R.id.edit_server_config_info_btn);
        shadowOf(lv).performItemClick(n);
        Intent edit = next(list, ServerConfigDetailActivity.class);
        Activity editing = detail(edit, "备用服务器", "http://127.0.0.1:18096");
        save(list, edit, editing);
        assertEquals("http://127.0.0.1:18096", ((ServerConfigInfo) lv.getAdapter().getItem(n)).getHttpUrl());

        TestApp.click(list, R.id.edit_server_config_info_btn);
        lv.getAdapter().getView(n + 1, null, lv).findViewById(R.id.server_config_item_ico_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除临时服务器", shadowOf(confirm).getMessage().toString());
        ok(confirm);
        assertEquals(n + 1, new ServerConfigInfoCtl().get().size());
        TestApp.click(list, R.id.finish_server_config_info_btn);

        WorkflowServer other = WorkflowServer.start(18096);
        try {
            shadowOf(lv).performItemClick(n);
            assertTrue(list.isFinishing());
            assertEquals("备用服务器", ServerConfigInfoCtl.getSelectionServerConfigInfo(list).getName());
            assertTrue(AppContext.getInstance().getApiUrl(R.string.url_change_pwd).startsWith("http://127.0.0.1:18096/"));
            server.stop();
            assertTrue(TestApp.login("zhangsan", "123456") instanceof MainFunctionActivity);
        } finally {
            other.stop();
            server = WorkflowServer.start(18080);
        }
    }

    @Test
    public void aNetworkTypeAnotherServerUsesIsRefused() throws Exception {
        Activity list = openServerList();
        TestApp.click(list, R.id.add_server_config_info_btn);
        Intent add = next(list, ServerConfigDetailActivity.class);
        Activity detail = detail(add, "移动网络服务器", "http://127.0.0.1:18094");
        TestApp.click(detail, R.id.server_config_info_net_type_layout);
        Intent pick = next(detail, NetTypeActivity.class);
        Activity types = TestApp.open(pick);
        shadowOf((ListView) types.findViewById(R.id.net_type_lv)).performItemClick(3);
        TestApp.click(types, R.id.net_type_save_btn);
        shadowOf(detail).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("中国移动", text(detail, R.id.server_config_info_net_type_name));
        save(list, add, detail);

        TestApp.click(list, R.id.edit_server_config_info_btn);
        shadowOf((ListView) list.findViewById(R.id.server_config_info_lv)).performItemClick(0);
        Activity first = TestApp.open(next(list, ServerConfigDetailActivity.class));
        TestApp.click(first, R.id.server_config_info_net_type_layout);
        Activity again = TestApp.open(next(first, NetTypeActivity.class));
        shadowOf((ListView) again.findViewById(R.id.net_type_lv)).performItemClick(3);
        TestApp.click(again, R.id.net_type_save_btn);
        assertEquals("当前网络适配与[移动网络服务器]指定重复，请重新选择", toast());
        assertFalse(again.isFinishing());
        TestApp.click(again, R.id.back_btn);
        assertTrue(again.isFinishing());
    }

    // ---------------------------------------------------------------- SMS reset

    private static View page(Activity a, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Opens the exit prompt, presses one of its buttons and hands the answer back. */
    private static Activity answer(Activity reset, Intent ask, int button) throws Exception {
        Activity dialog = TestApp.open(ask);
        TestApp.click(dialog, button);
        shadowOf(reset).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return dialog;
    }

    @Test
    public void resetByCodeInThreeStepsFromTheLoginScreen() throws Exception {
        Activity login = TestApp.startApp();
        TestApp.click(login, R.id.txt_forget_pwd);
        Activity reset = TestApp.open(next(login, ActivityYgchangepwd.class));
        ViewPager pager = reset.findViewById(R.id.viewpage_center);
        View one = page(reset, FragmentYgchangepwdStep1.class);
        ((EditText) one.findViewById(R.id.et_account)).setText("wangwu@company.example");
        ((EditText) one.findViewById(R.id.et_phone)).setText("13800000000");
        one.findViewById(R.id.txt_get_code).performClick();
        TextView sent = one.findViewById(R.id.txt_sendmsg);
        TestApp.idleUntil(() -> sent.getText().toString().startsWith("已发送"), 8000);
        assertEquals("已发送短信验证码至手机：138****0000", sent.getText().toString());
        ((EditText) one.findViewById(R.id.et_msm_code)).setText("123456");
        one.findViewById(R.id.txt_next).performClick();
        TestApp.idleUntil(() -> pager.getCurrentItem() == 1, 3000);

        View two = page(reset, FragmentYgchangepwdStep2.class);
        ((EditText) two.findViewById(R.id.et_new_pwd)).setText("Abc12345");
        ((EditText) two.findViewById(R.id.et_confirm_pwd)).setText("Abc12346");
        two.findViewById(R.id.txt_submit).performClick();
        assertEquals(reset.getString(R.string.yg_changepwd_step_ele21), ((TextView) two.findViewById(R.id.txt_warn)).getText().toString());
        ((EditText) two.findViewById(R.id.et_confirm_pwd)).setText("Abc12345");
        two.findViewById(R.id.txt_submit).performClick();
        TestApp.idleUntil(() -> pager.getCurrentItem() == 2, 8000);
        assertEquals(1, accounts.passwordChanges());
        assertEquals("wangwu@company.example", shadowOf(reset).getResultIntent().getStringExtra("account"));
        page(reset, FragmentYgchangepwdStep3.class).findViewById(R.id.txt_finish).performClick();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void aDomainAccountResetsFromSettingsAndLeavingStepOneAsksFirst() throws Exception {
        Activity settings = openSettings("sunqi@partner.example", "123456");
        settings.findViewById(R.id.setting_item_change_pwd).performClick();
        Activity reset = TestApp.open(next(settings, ActivityYgchangepwd.class));
        assertEquals("sunqi@partner.example", ((TextView) page(reset, FragmentYgchangepwdStep1.class).findViewById(R.id.et_account)).getText().toString());
        reset.onBackPressed();
        assertEquals("是否确认退出？", text(answer(reset, next(reset, ActivityDialog.class), R.id.txt_cancel), R.id.txt_title));
        assertFalse(reset.isFinishing());
        reset.onBackPressed();
        answer(reset, next(reset, ActivityDialog.class), R.id.txt_confirm);
        assertTrue(reset.isFinishing());
    }
}
