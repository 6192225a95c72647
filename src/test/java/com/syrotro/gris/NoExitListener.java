package com.syrotro.gris;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.security.Permission;

/**
 * The app's crash handler (AppException) ends the process with System.exit on any uncaught error,
 * also one on a background thread left over from an earlier test. In the test JVM that would end
 * the whole run, so the app's own exit calls are refused here; the test runner's still pass.
 * With the exit refused, the report thread the handler started runs on; should it fail, the handler
 * would start another for it, and so on without end. On a phone the first exit had ended the app
 * before, so here a report thread may start no thread while it handles its own crash.
 */
public class NoExitListener extends RunListener {
    @Override
    @SuppressWarnings("removal")
    public void testRunStarted(Description description) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkAccess(ThreadGroup group) {
                if (Thread.currentThread().getClass().getName().startsWith("com.syrotro.gris.AppException")
                        && inCrashHandler("uncaughtException")) {
                    throw new SecurityException("the crash report failed after the app's crash handler had ended it");
                }
            }

            @Override
            public void checkExit(int status) {
                if (inCrashHandler("")) {
                    throw new SecurityException("the app's crash handler may not end the test run");
                }
            }
        });
    }

    /** Whether the app's crash handler runs on this thread, in the method named (any for ""). */
    private static boolean inCrashHandler(String method) {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            if (frame.getClassName().startsWith("com.syrotro.gris.AppException") && frame.getMethodName().startsWith(method)) {
                return true;
            }
        }
        return false;
    }
}
