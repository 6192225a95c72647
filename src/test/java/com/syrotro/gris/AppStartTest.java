package com.syrotro.gris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.syrotro.gris.ui.activity.LoadingActitity;
import com.syrotro.gris.ui.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher screen with the real AppContext reaches the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final TestApp.Server server = new TestApp.Server();

    @Test
    public void firstRunReachesLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        LoadingActitity loading = Robolectric.buildActivity(LoadingActitity.class).create().get();
        assertEquals("V3.3.3.3", ((TextView) loading.findViewById(R.id.text_show_version)).getText().toString());
        Activity screen = TestApp.startApp();
        System.out.println("The app's start reached " + screen.getClass().getSimpleName());
        assertTrue(screen instanceof LoginActivity);
    }
}
