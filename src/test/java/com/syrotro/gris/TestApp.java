package com.syrotro.gris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestHandle;
import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.http.HttpExecutor;
import com.syrotro.gris.ui.activity.LoadingActitity;
import com.syrotro.gris.util.AppSession;
import com.syrotro.gris.util.BillCache;
import com.syrotro.stub.server.WorkflowServer;
import com.syrotro.stub.server.WorkflowState;

import org.junit.rules.ExternalResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: start the app as its launcher does, wait for the server's answers, log in. */
public final class TestApp {
    private TestApp() {
    }

    /** Rule: the stand-in workflow server on port 18080 for the length of each test. */
    public static final class Server extends ExternalResource {
        public WorkflowServer server;

        @Override
        protected void before() throws Throwable {
            // Each test is a phone the app starts on anew: drop what an earlier test left in the app's statics.
            ReflectionHelpers.setStaticField(DeviceInfoUtils.class, "deviceId", null);
            AppSession.clear();
            BillCache.clear();
            server = WorkflowServer.start(18080);
        }

        @Override
        protected void after() {
            try {
                settle();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            } finally {
                server.stop();
            }
        }

        public WorkflowState getState() {
            return server.getState();
        }
    }

    /**
     * Ends the test's work before the next test starts: one main looper serves every test of the run,
     * so an answer or a thread's report that arrives after the test's end would run its handlers in
     * the next test, on screens and a context that test never made. Closes the screens the test left
     * open, as the app closes them on exit (their countdowns stop), then waits for the app's requests
     * and for its threads to end, and takes what they posted in now.
     */
    public static void settle() throws InterruptedException {
        ActivityStack.getInstance().finishAll(RuntimeEnvironment.getApplication());
        idleUntil(() -> HttpExecutor.requests.values().stream().allMatch(RequestHandle::isFinished)
                && busyThreads().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle(), 30000);
        assertEquals("the app's threads still busy at the test's end", Collections.emptyList(), busyThreads());
        HttpExecutor.requests.clear();
    }

    /**
     * Threads running the app's code or an Rx task, but for loopers waiting for messages. The native
     * stand-ins' own threads (the gateway's listener and pipes) and the stand-in servers' run on.
     */
    private static List<String> busyThreads() {
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean app = false;
            for (StackTraceElement frame : thread.getValue()) {
                String type = frame.getClassName();
                if (type.equals("android.os.MessageQueue") && frame.getMethodName().equals("nativePollOnce")) {
                    app = false;
                    break;
                }
                app |= type.startsWith("com.syrotro.") && !type.startsWith("com.syrotro.stub.")
                        || type.startsWith("com.evtevia.") || type.startsWith("com.sangfor.")
                        || type.startsWith("io.reactivex.internal.schedulers.Scheduled");
            }
            if (app && thread.getKey() != Thread.currentThread()) {
                busy.add(thread.getKey().getName());
            }
        }
        return busy;
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /** The next screen the activity starts, waited for. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 30000);
        assertNotNull("a next screen is opened from " + from.getClass().getSimpleName(), next[0]);
        return next[0];
    }

    /** Builds and shows the screen an intent names. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The storage and phone permissions the app asks for at its start, granted. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Starts LoadingActitity as the launcher does and returns the screen it opens next. */
    public static Activity startApp() throws Exception {
        grantPermissions();
        LoadingActitity loading = Robolectric.buildActivity(LoadingActitity.class).setup().get();
        return open(nextStarted(loading));
    }

    /** Types the account and password on the login screen and presses login. */
    public static void typeLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** From the app's start, logs in and returns the screen the login opens. */
    public static Activity login(String user, String password) throws Exception {
        Activity login = startApp();
        typeLogin(login, user, password);
        return open(nextStarted(login));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }
}
