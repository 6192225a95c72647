package com.syrotro.gris.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.SettingActivity;
import com.syrotro.stub.server.WorkflowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }

    /** Logs in and opens the settings page from the main screen's left menu. */
    static Activity openSettings(String user, String password) throws Exception {
        Activity main = TestApp.login(user, password);
        TestApp.click(main, R.id.bill_type_setting);
        Intent next = TestApp.nextStarted(main);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return TestApp.open(next);
    }

    @Test
    public void settingsShowTheUser() throws Exception {
        Activity settings = openSettings("zhangsan", "123456");
        assertTrue(((android.widget.TextView) settings.findViewById(R.id.setting_user_name)).getText().length() > 0);
    }
}
