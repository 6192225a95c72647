package com.syrotro.gris.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.security.SecurityHelper;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.widget.HandyTextView;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.download.DownloadHelper;
import com.syrotro.gris.service.UrgeBillRemindService;
import com.syrotro.gris.ui.activity.AboutActivity;
import com.syrotro.gris.ui.activity.LockPatternActivity;
import com.syrotro.gris.ui.activity.LoginActivity;
import com.syrotro.gris.ui.activity.SelectLoginCompanyActivity;
import com.syrotro.gris.ui.activity.SettingActivity;
import com.syrotro.gris.ui.activity.WelcomeActivity;
import com.syrotro.gris.util.BillCache;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private WorkflowServer server;

    @Before
    public void startServer() throws Exception {
        server = WorkflowServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
        // The app keeps its first preferences object for the whole test run: put back what these tests switch.
        PrefsHelper.getInstance().put("isUserBigFontSize", false);
        PrefsHelper.getInstance().put("isUserDebugMode", false);
        PrefsHelper.getInstance().put("isReceiveMsgPush", true);
        HandyTextView.fontScale = 1;
    }

    /** Logs in and opens the settings page from the main screen's left menu. */
    static Activity openSettings(String user, String password) throws Exception {
        Activity main = TestApp.login(user, password);
        TestApp.click(main, R.id.bill_type_setting);
        Intent next = TestApp.nextStarted(main);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return TestApp.open(next);
    }

    private static CompoundButton switchOf(Activity a, int rowId) {
        ViewGroup row = a.findViewById(rowId);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof CompoundButton) return (CompoundButton) row.getChildAt(i);
            if (row.getChildAt(i) instanceof ViewGroup) {
                ViewGroup inner = (ViewGroup) row.getChildAt(i);
                for (int j = 0; j < inner.getChildCount(); j++)
                    if (inner.getChildAt(j) instanceof CompoundButton) return (CompoundButton) inner.getChildAt(j);
            }
        }
        throw new AssertionError("no switch in row");
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    private static boolean pref(String key) {
        return PrefsHelper.getInstance().getBoolean(key, false);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String service(java.util.function.Supplier<Intent> next, Class<?> type) {
        for (Intent i = next.get(); i != null; i = next.get())
            if (i.getComponent().getClassName().equals(type.getName())) return type.getName();
        return null;
    }

    private static String toast() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsPageShowsTheUserAndSwitchesItsOptions() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("张三", ((TextView) settings.findViewById(R.id.setting_user_name)).getText().toString());
        assertEquals("华北示例公司", ((TextView) settings.findViewById(R.id.setting_org_name)).getText().toString());
        assertEquals("2026-12-14", ((TextView) settings.findViewById(R.id.setting_last_login_time)).getText().toString());

        switchOf(settings, R.id.setting_item_use_big_font).performClick();
        assertTrue(pref("isUserBigFontSize"));
        assertEquals(1.3f, HandyTextView.fontScale, 0.001f);
        switchOf(settings, R.id.setting_item_use_debug_mode).performClick();
        assertTrue(pref("isUserDebugMode"));

        switchOf(settings, R.id.setting_item_use_urge_mode).performClick();
        assertEquals(UrgeBillRemindService.class.getName(), service(shadowOf(app)::getNextStartedService, UrgeBillRemindService.class));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_item_urge_mode_work_time).getVisibility());
        switchOf(settings, R.id.setting_item_use_urge_mode).performClick();
        assertEquals(UrgeBillRemindService.class.getName(), service(shadowOf(app)::getNextStoppedService, UrgeBillRemindService.class));
        assertFalse(pref("isUseUrgeBillRemind"));

        switchOf(settings, R.id.setting_item_msg_push).performClick();
        assertFalse(PrefsHelper.getInstance().getBoolean("isReceiveMsgPush", true));

        File cached = new File(DownloadHelper.downloadDir, "cached.bin");
        cached.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        BillCache.currentCache = new java.util.HashMap<String, Object>();
        Activity again = TestApp.open(new Intent(settings, SettingActivity.class));
        View clearRow = again.findViewById(R.id.setting_item_clear_cache);
        assertTrue(texts(clearRow).contains("3.00MB"));
        clearRow.performClick();
        assertTrue(texts(clearRow).contains("0.00MB"));
        assertEquals(app.getString(R.string.clear_up_cache), toast());
        assertFalse(cached.exists());
        assertEquals(null, BillCache.currentCache);

        again.findViewById(R.id.setting_item_guide).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pref("isShowGuidePage"));
    }

    @Test
    public void gestureLockOffAndOnAndPatternChangeAsksThePassword() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        CompoundButton lock = switchOf(settings, R.id.setting_item_use_lock_pattern);
        boolean was = lock.isChecked();
        lock.performClick();
        assertEquals(!was, SecurityHelper.getCurrUserSettingInfo().isLockPattern());
        if (was) lock.performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_item_set_lock_pattern).getVisibility());

        settings.findViewById(R.id.setting_item_set_lock_pattern).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(ask).getView()).getChildAt(0)).setText("000000");
        ok(ask);
        assertEquals(settings.getString(R.string.wrong_password), toast());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != ask && again.isShowing());
        ((EditText) ((ViewGroup) shadowOf(again).getView()).getChildAt(0)).setText("123456");
        ok(again);
        Intent pattern = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), pattern.getComponent().getClassName());
        assertEquals(1, pattern.getIntExtra("operatePattern", 0));
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndStoredByTheServer() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        settings.findViewById(R.id.setting_item_suggestion).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ok(dialog);
        assertEquals(settings.getString(R.string.opinion) + settings.getString(R.string.can_not_empty), toast());
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
        assertTrue(server.getState().suggestions().isEmpty());

        ((EditText) dialog.findViewById(R.id.setting_suggestion_et)).setText("列表能否按金额排序");
        ok(dialog);
        // The reply's code "0" (accepted, as submitSuggestion reads it) is taken by ErrorInfoResponseHandler,
        // which shows the server's message in its notice dialog; the feedback dialog stays open.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 8000);
        assertEquals("列表能否按金额排序", server.getState().suggestions().get(0).getString("content"));
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("提交成功，感谢您的意见"));
    }

    @Test
    public void checkForUpdateReadsTheServersVersionFile() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        DownloadManager dm = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals("the login screen checks on start", 1, shadow.getRequestCount());
        switchOf(settings, R.id.setting_item_check_upate_on_start).performClick();
        assertFalse(PrefsHelper.getInstance().getBoolean("isStartUpdateSoftWare", true));
        switchOf(settings, R.id.setting_item_check_upate_on_start).performClick();
        settings.findViewById(R.id.setting_item_check_update_now).performClick();
        // The system download service's part: fetch the file the request names and report it done.
        long id = 0;
        for (long i = 1; i < 100; i++) if (shadow.getRequest(i) != null) id = i;
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        assertEquals(settings.getString(R.string.app_version_update_url), request.getUri().toString());
        File dest = new File(request.getDestination().getPath());
        dest.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream(); OutputStream out = new FileOutputStream(dest)) {
            in.transferTo(out);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.check_new_version), shadowOf(offer).getTitle().toString());
        assertTrue(shadowOf(offer).getMessage().toString().contains("优化审批速度"));
    }

    @Test
    public void switchCompanyFromTheSettingsPage() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        settings.findViewById(R.id.setting_org_name).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectLoginCompanyActivity.class.getName(), next.getComponent().getClassName());
        Activity select = TestApp.open(next);
        android.widget.ListView list = select.findViewById(R.id.list_view);
        TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 8000);
        ((EditText) select.findViewById(R.id.company_search)).setText("华南");
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 1, 3000);
        shadowOf(list).performItemClick(0);
        assertTrue(select.isFinishing());
        assertEquals("02", LoginHandle.getUser().getCompanyId());
        shadowOf(settings).receiveResult(next, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("华南示例公司", ((TextView) settings.findViewById(R.id.setting_org_name)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        settings.findViewById(R.id.setting_item_about).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        Activity about = TestApp.open(next);
        assertEquals(about.getString(R.string.about_app_version_text) + "3.3.3.3",
                ((TextView) about.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void logOutGoesBackToLogin() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        TestApp.click(settings, R.id.setting_logout_btn);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.log_out_or_not), shadowOf(confirm).getMessage().toString());
        ok(confirm);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
