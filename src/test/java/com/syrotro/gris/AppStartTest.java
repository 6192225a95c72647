package com.syrotro.gris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syrotro.gris.ui.activity.LoadingActitity;
import com.syrotro.gris.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher screen with the real AppContext reaches the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts LoadingActitity as the launcher does and returns the screen it opens next. */
    static Activity startApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LoadingActitity loading = Robolectric.buildActivity(LoadingActitity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(loading).getNextStartedActivity();
        }
        assertNotNull("the splash opens a next screen", next);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void firstRunReachesLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        LoadingActitity loading = Robolectric.buildActivity(LoadingActitity.class).create().get();
        assertEquals("V3.3.3.3", ((TextView) loading.findViewById(R.id.text_show_version)).getText().toString());
        Activity screen = startApp();
        System.out.println("The app's start reached " + screen.getClass().getSimpleName());
        assertTrue(screen instanceof LoginActivity);
    }
}
