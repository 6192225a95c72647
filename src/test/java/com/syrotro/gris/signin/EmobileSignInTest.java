package com.syrotro.gris.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.LoginForEmobileActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmobileSignInTest {
    @Rule
    public final TestApp.Server stand = new TestApp.Server();

    @Before
    public void startServer() throws Exception {
        TestApp.grantPermissions();
    }

    /** The e-mobile app starts the screen by explicit intent with its credentials as extras. */
    private Activity startFromEmobile(String loginId, String stamp, String token) {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), LoginForEmobileActivity.class)
                .putExtra("loginId", loginId).putExtra("stamp", stamp).putExtra("token", token);
        Activity screen = Robolectric.buildActivity(LoginForEmobileActivity.class, call).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return screen;
    }

    @Test
    public void emobileCredentialsSignInToTheMainScreen() throws Exception {
        Activity screen = startFromEmobile("zhaoliu", "20261216", "tok-zhaoliu");
        Intent next = TestApp.nextStarted(screen);
        assertEquals(MainFunctionActivity.class.getName(), next.getComponent().getClassName());
        TestApp.open(next);
    }

    @Test
    public void missingExtrasGiveTheExitDialog() throws Exception {
        Activity screen = startFromEmobile("zhaoliu", null, "tok");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
