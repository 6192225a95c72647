package com.syrotro.gris.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: trying the app on the trial server. */
public class TrialModeTest extends LoginTestBase {

    @Test
    public void trialButtonLogsInOnTheTrialServerWhateverServerIsChosen() throws Exception {
        // The phone's chosen server is one that does not answer; the trial server (test_url) does.
        ServerConfigInfoCtl configs = new ServerConfigInfoCtl();
        configs.get().get(0).setHttpUrl("http://127.0.0.1:18099/");
        configs.save(configs.get());
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "init2");

        Activity login = TestApp.startApp();
        login.findViewById(R.id.test_login_btn).performClick();
        assertEquals(MainFunctionActivity.class.getName(), TestApp.nextStarted(login).getComponent().getClassName());
        assertEquals("U900", LoginHandle.getUser().getUserCode());
    }
}
