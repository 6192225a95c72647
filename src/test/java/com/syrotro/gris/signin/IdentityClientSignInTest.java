package com.syrotro.gris.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.JdzyInitActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdentityClientSignInTest {
    @Rule
    public final TestApp.Server stand = new TestApp.Server();


    /** Starts the screen by explicit intent; the OAuth client stand-in answers its com.jit.oauth request. */
    private Activity signInThroughClient(String result) {
        JdzyInitActivity screen = Robolectric.buildActivity(JdzyInitActivity.class).setup().get();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).getNextStartedActivity();
        assertEquals("com.jit.oauth", asked.getAction());
        assertEquals("http://127.0.0.1:18080/webapp/iam/accessToken", asked.getStringExtra("url"));
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("result", result));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void identityClientCodeSignsIn() throws Exception {
        Activity screen = signInThroughClient("{\"state\":\"0\",\"code\":\"U001\"}");
        Intent next = TestApp.nextStarted(screen);
        assertEquals(MainFunctionActivity.class.getName(), next.getComponent().getClassName());
        TestApp.open(next);
    }

    @Test
    public void refusedSignInShowsTheClientsMessage() throws Exception {
        signInThroughClient("{\"state\":\"1\",\"msg\":\"用户取消授权\"}");
        assertEquals("用户取消授权", ShadowToast.getTextOfLatestToast());
    }
}
