package com.syrotro.gris;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.stub.server.WorkflowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private WorkflowServer server;

    @Before
    public void startServer() throws Exception {
        server = WorkflowServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logInWithNameAndPassword() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        assertTrue(main instanceof MainFunctionActivity);
    }
}
