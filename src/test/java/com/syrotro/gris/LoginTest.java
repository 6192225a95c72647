package com.syrotro.gris;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final TestApp.Server server = new TestApp.Server();

    @Test
    public void logInWithNameAndPassword() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        assertTrue(main instanceof MainFunctionActivity);
    }
}
