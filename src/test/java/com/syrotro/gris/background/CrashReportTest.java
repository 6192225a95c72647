package com.syrotro.gris.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.syrotro.android.tools.exception.ExceptionActivity;
import com.syrotro.android.tools.exception.ExceptionService;
import com.syrotro.gris.AppException;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Crash report. AppException ends the process after handling an uncaught error; the test run refuses
 * that exit, and the test checks what is left: the report file and the error screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Test
    public void uncaughtErrorWritesReportAndShowsErrorScreenWithStackTraceToUnfold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame("the app's start installs the crash handler", AppException.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        Robolectric.buildService(ExceptionService.class, UrgeBillRemindTest.startedService(ExceptionService.class)).create();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        try {
            AppException.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("账单列表为空"));
        } catch (SecurityException refusedExit) {
            // NoExitListener refuses the exit that ends the app on a phone
        }

        // The report is written before the app ends.
        File dir = new File(Environment.getExternalStorageDirectory(), "gris/crash");
        File[] reports = dir.listFiles();
        assertNotNull(reports);
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().startsWith("crash-"));
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("Exception: 账单列表为空"));
        assertTrue(report.contains(CrashReportTest.class.getName()));

        Intent[] shown = new Intent[1];
        TestApp.idleUntil(() -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null
                && ExceptionActivity.class.getName().equals(shown[0].getComponent().getClassName()), 5000);
        Activity screen = TestApp.open(shown[0]);
        assertTrue(((TextView) screen.findViewById(R.id.error_info_messgae)).getText().toString().startsWith("移动审批发生未知异常"));
        View trace = screen.findViewById(R.id.error_info_stacktrace_sv);
        assertEquals(View.GONE, trace.getVisibility());
        TestApp.click(screen, R.id.error_info_open_stacktrace_btn);
        assertEquals(View.VISIBLE, trace.getVisibility());
        assertEquals(report, ((TextView) screen.findViewById(R.id.error_info_stacktrace)).getText().toString());
        TestApp.click(screen, R.id.close_btn);
        assertTrue(screen.isFinishing());
    }
}
