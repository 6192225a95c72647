package com.syrotro.gris.main;

import org.junit.Rule;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;


/** The stand-in server around each test, and the main screen after zhangsan's login with his pending bills. */
abstract class MainScreen {
    @Rule
    public final TestApp.Server server = new TestApp.Server();

    static MainFunctionActivity loggedIn() throws Exception {
        MainFunctionActivity main = (MainFunctionActivity) TestApp.login("zhangsan", "123456");
        TestApp.idleUntil(() -> main.getTodoBills().getBillList().size() > 0, 8000);
        return main;
    }
}
