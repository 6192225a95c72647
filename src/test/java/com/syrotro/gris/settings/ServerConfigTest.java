package com.syrotro.gris.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.NetTypeActivity;
import com.syrotro.gris.ui.activity.ServerConfigDetailActivity;
import com.syrotro.gris.ui.activity.ServerConfigListActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.stub.server.WorkflowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    private WorkflowServer server;

    @Before
    public void startServer() throws Exception {
        server = WorkflowServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
        // The app keeps its first preferences object for the whole test run: choose the default server again.
        new ServerConfigInfoCtl().setSelection(0);
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Activity openList() throws Exception {
        Activity login = TestApp.startApp();
        TestApp.click(login, R.id.login_menu_bt);
        Intent next = TestApp.nextStarted(login);
        assertEquals(ServerConfigListActivity.class.getName(), next.getComponent().getClassName());
        return TestApp.open(next);
    }

    /** Opens the detail the list starts, fills it and saves; returns the detail screen. */
    private static Activity detail(Activity list, Intent next, String name, String url) throws Exception {
        assertEquals(ServerConfigDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = TestApp.open(next);
        ((EditText) detail.findViewById(R.id.server_config_info_title)).setText(name);
        ((EditText) detail.findViewById(R.id.server_config_info_url)).setText(url);
        return detail;
    }

    private static void save(Activity list, Intent next, Activity detail) {
        TestApp.click(detail, R.id.save_server_config_info_btn);
        assertTrue(detail.isFinishing());
        shadowOf(list).receiveResult(next, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    @Test
    public void addEditDeleteAndChooseAServerThenLoginUsesIt() throws Exception {
        Activity list = openList();
        ListView lv = list.findViewById(R.id.server_config_info_lv);
        assertEquals(1, lv.getAdapter().getCount());

        TestApp.click(list, R.id.add_server_config_info_btn);
        Intent add = shadowOf(list).getNextStartedActivity();
        Activity detail = detail(list, add, "", "127.0.0.1:18094");
        TestApp.click(detail, R.id.save_server_config_info_btn);
        assertEquals("名称不能为空", toast());
        assertFalse(detail.isFinishing());
        ((EditText) detail.findViewById(R.id.server_config_info_title)).setText("备用服务器");
        save(list, add, detail);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(2, new ServerConfigInfoCtl().get().size());

        TestApp.click(list, R.id.add_server_config_info_btn);
        Intent add2 = shadowOf(list).getNextStartedActivity();
        save(list, add2, detail(list, add2, "临时服务器", "http://127.0.0.1:18095"));
        assertEquals(3, lv.getAdapter().getCount());

        TestApp.click(list, R.id.edit_server_config_info_btn);
        shadowOf(lv).performItemClick(1);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(2, edit.getIntExtra("serverConfigInfoOperationType", 0));
        Activity editing = TestApp.open(edit);
        assertEquals("http://127.0.0.1:18094", ((EditText) editing.findViewById(R.id.server_config_info_url)).getText().toString());
        ((EditText) editing.findViewById(R.id.server_config_info_url)).setText("http://127.0.0.1:18096");
        save(list, edit, editing);
        assertEquals("http://127.0.0.1:18096", ((ServerConfigInfo) lv.getAdapter().getItem(1)).getHttpUrl());

        TestApp.click(list, R.id.edit_server_config_info_btn);
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.server_config_item_ico_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除临时服务器", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(2, new ServerConfigInfoCtl().get().size());
        TestApp.click(list, R.id.finish_server_config_info_btn);

        WorkflowServer other = WorkflowServer.start(18096);
        try {
            shadowOf(lv).performItemClick(1);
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
        Activity list = openList();
        TestApp.click(list, R.id.add_server_config_info_btn);
        Intent add = shadowOf(list).getNextStartedActivity();
        Activity detail = detail(list, add, "移动网络服务器", "http://127.0.0.1:18094");
        TestApp.click(detail, R.id.server_config_info_net_type_layout);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(NetTypeActivity.class.getName(), pick.getComponent().getClassName());
        Activity types = TestApp.open(pick);
        shadowOf((ListView) types.findViewById(R.id.net_type_lv)).performItemClick(3);
        TestApp.click(types, R.id.net_type_save_btn);
        assertTrue(types.isFinishing());
        shadowOf(detail).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("中国移动", ((TextView) detail.findViewById(R.id.server_config_info_net_type_name)).getText().toString());
        save(list, add, detail);

        TestApp.click(list, R.id.edit_server_config_info_btn);
        ListView lv = list.findViewById(R.id.server_config_info_lv);
        shadowOf(lv).performItemClick(0);
        Activity first = TestApp.open(shadowOf(list).getNextStartedActivity());
        TestApp.click(first, R.id.server_config_info_net_type_layout);
        Activity again = TestApp.open(shadowOf(first).getNextStartedActivity());
        shadowOf((ListView) again.findViewById(R.id.net_type_lv)).performItemClick(3);
        TestApp.click(again, R.id.net_type_save_btn);
        assertEquals("当前网络适配与[移动网络服务器]指定重复，请重新选择", toast());
        assertFalse(again.isFinishing());
        TestApp.click(again, R.id.back_btn);
        assertTrue(again.isFinishing());
    }
}
