package com.syrotro.gris.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.login.LoginTestBase;
import com.syrotro.gris.ui.activity.LoadingActitity;
import com.syrotro.gris.ui.activity.ServerSetActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 3: the server and VPN fields on the login screen's network row, as the server's security settings allow. */
public class ServerSetTest extends LoginTestBase {

    /** This phone's id and its changed server stay behind in statics: later tests start from a fresh phone. */
    @After
    public void forgetThisPhone() {
        ReflectionHelpers.setStaticField(DeviceInfoUtils.class, "deviceId", null);
        ReflectionHelpers.setStaticField(PrefsHelper.class, "instance", null);
    }

    /** After a login (which stores the server's security settings), the login screen's network row. */
    private static Activity openServerSet(String user) throws Exception {
        assertTrue(TestApp.login(user, "123456") instanceof MainFunctionActivity);
        Activity login = TestApp.startApp();
        TestApp.click(login, R.id.network_setting_layout);
        Intent intent = TestApp.nextStarted(login);
        assertEquals(ServerSetActivity.class.getName(), intent.getComponent().getClassName());
        return TestApp.open(intent);
    }

    @Test
    public void aChangedAddressReconnectsThereAndALockedPhoneCannotEditIt() throws Exception {
        Activity set = openServerSet("zhangsan");
        EditText url = set.findViewById(R.id.server_url_et);
        assertEquals("http://127.0.0.1:18080/", url.getText().toString());
        CheckBox vpn = set.findViewById(R.id.server_setting_use_vpn_cb);
        vpn.setChecked(true);
        TestApp.click(set, R.id.server_setting_pass_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(set.getString(R.string.server_setting_vpn_empty_tip), ShadowToast.getTextOfLatestToast());

        vpn.setChecked(false);
        url.setText("http://localhost:18080/");
        TestApp.click(set, R.id.server_setting_pass_btn);
        answerDialog("服务信息发生变更", DialogInterface.BUTTON_NEGATIVE); // "确定" applies
        Intent restart = TestApp.nextStarted(set);
        assertEquals(LoadingActitity.class.getName(), restart.getComponent().getClassName());
        assertEquals("http://localhost:18080/", ServerConfigInfoCtl.getSelectionServerConfigInfo(set).getHttpUrl());
        assertTrue(AppContext.getInstance().getApiUrl(R.string.login_url).startsWith("http://localhost:18080/"));
        assertTrue(TestApp.login("zhangsan", "123456") instanceof MainFunctionActivity);

        // Another phone, whose server settings neither show nor allow edits.
        phoneId("DEV-SHARED-02");
        ReflectionHelpers.setStaticField(DeviceInfoUtils.class, "deviceId", null);
        RuntimeEnvironment.getApplication().getSharedPreferences("device_info", 0).edit().clear().commit();
        Activity locked = openServerSet("zhangsan");
        assertFalse(locked.findViewById(R.id.server_url_et).isEnabled());
        assertEquals(View.GONE, locked.findViewById(R.id.server_setting_vpn_layout).getVisibility());
    }
}
