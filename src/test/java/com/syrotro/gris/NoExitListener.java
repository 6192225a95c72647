package com.syrotro.gris;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.security.Permission;

/**
 * The app's crash handler (AppException) ends the process with System.exit on any uncaught error,
 * also one on a background thread left over from an earlier test. In the test JVM that would end
 * the whole run, so the app's own exit calls are refused here; the test runner's still pass.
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
            public void checkExit(int status) {
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.syrotro.gris.AppException")) {
                        throw new SecurityException("the app's crash handler may not end the test run");
                    }
                }
            }
        });
    }
}
