package com.syrotro.gris.login;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.util.AppSession;
import com.syrotro.stub.server.WorkflowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The stand-in server on 18080, and a phone fresh from install for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
    protected WorkflowServer server;

    @Before
    public void startServerOnFreshPhone() throws Exception {
        server = WorkflowServer.start(18080);
        // The app keeps its preferences and device id in statics, which outlive one test's
        // application: drop them and run the application's start-up again on this test's phone.
        ReflectionHelpers.setStaticField(PrefsHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceInfoUtils.class, "deviceId", null);
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "init2");
        AppSession.clear();
    }

    @After
    public void stopServer() throws InterruptedException {
        TestApp.settle();
        server.stop();
    }

    /** The phone's own id (ANDROID_ID), which the app sends as its device id. */
    protected static void phoneId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Waits for the latest dialog to show the text and presses one of its buttons. */
    protected static void answerDialog(String text, int button) throws InterruptedException {
        TestApp.idleUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && String.valueOf(org.robolectric.Shadows.shadowOf(latestDialog()).getMessage()).contains(text), 8000);
        AlertDialog dialog = latestDialog();
        assertNotNull("a dialog saying " + text, dialog);
        org.junit.Assert.assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()), dialog.isShowing()
                && String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()).contains(text));
        dialog.getButton(button).performClick();
        TestApp.idleUntil(() -> false, 200);
    }

    protected static AlertDialog latestDialog() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    protected static final int OK = DialogInterface.BUTTON_POSITIVE;
}
