package com.syrotro.gris.main;

import com.syrotro.gris.TestApp;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.stub.server.WorkflowServer;

import org.junit.After;
import org.junit.Before;

/** The stand-in server around each test, and the main screen after zhangsan's login with his pending bills. */
abstract class MainScreen {
    WorkflowServer server;

    @Before
    public void startServer() throws Exception {
        server = WorkflowServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static MainFunctionActivity loggedIn() throws Exception {
        MainFunctionActivity main = (MainFunctionActivity) TestApp.login("zhangsan", "123456");
        TestApp.idleUntil(() -> main.getTodoBills().getBillList().size() > 0, 8000);
        return main;
    }
}
