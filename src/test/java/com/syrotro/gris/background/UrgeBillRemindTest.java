package com.syrotro.gris.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.service.UrgeBillRemindService;
import com.syrotro.gris.ui.activity.UrgeBillRemindActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Urge reminders: the service login starts polls while the app is away and reminds of newly urged bills. */
@RunWith(RobolectricTestRunner.class)
public class UrgeBillRemindTest {
    @Rule
    public final TestApp.Server server = new TestApp.Server();
    private final TimeZone zone = TimeZone.getDefault();
    private ServiceController<UrgeBillRemindService> reminder;

    @After
    public void stopReminder() {
        if (reminder != null) reminder.destroy();
        TimeZone.setDefault(zone);
    }

    /** Turns reminders on, logs zhangsan in, sets the local clock to the given hour and starts the service login asked for. */
    private void logInWithReminders(boolean workTimeOnly, int localHour) throws Exception {
        PrefsHelper.getInstance().put("isUseUrgeBillRemind", true);
        PrefsHelper.getInstance().put("isUseUrgeBillRemindForWorkTime", workTimeOnly);
        TestApp.login("zhangsan", "123456");
        Intent started = startedService(UrgeBillRemindService.class);
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        long offset = localHour * 60 - utcMinute;
        if (offset > 720) offset -= 1440;
        if (offset < -720) offset += 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "local"));
        reminder = Robolectric.buildService(UrgeBillRemindService.class, started).create().startCommand(0, 1);
    }

    static Intent startedService(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static void setAppImportance(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    static Intent nextStartedActivity(Class<? extends Activity> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        TestApp.idleUntil(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }, 15000);
        assertNotNull(type.getSimpleName() + " is opened", found[0]);
        return found[0];
    }

    @Test
    public void inBackgroundNotifiesAndTappingMarksSeenAndOpensUrgeList() throws Exception {
        logInWithReminders(true, 12);
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        TestApp.idleUntil(() -> shadowOf(notifications()).size() > 0, 15000);
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("你有1条新的催办单据", shadowOf(notification).getContentText().toString());

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        notification.contentIntent.send();
        Intent urgeList = nextStartedActivity(MainFunctionActivity.class);
        assertEquals(3, urgeList.getIntExtra("mainGotoWhere", 0));
        TestApp.idleUntil(() -> server.getState().urgeBillList("U001").isEmpty(), 8000);
        assertTrue("the urges are marked seen", server.getState().urgeBillList("U001").isEmpty());
    }

    @Test
    public void onLockScreenShowsRemindScreenWhoseViewAllOpensUrgeList() throws Exception {
        logInWithReminders(false, 22);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        Intent remind = nextStartedActivity(UrgeBillRemindActivity.class);
        Robolectric.buildActivity(UrgeBillRemindActivity.class, remind).setup();
        assertEquals("你有1条新的催办单据", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.uger_bill_count)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.uger_bill_check_all_btn).performClick();
        assertEquals(3, nextStartedActivity(MainFunctionActivity.class).getIntExtra("mainGotoWhere", 0));
    }

    private void assertNoReminderWhen(boolean workTimeOnly, int localHour, int importance) throws Exception {
        logInWithReminders(workTimeOnly, localHour);
        setAppImportance(importance);
        TestApp.idleUntil(() -> shadowOf(notifications()).size() > 0, 13000);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void outsideOfficeHoursNothingIsPolled() throws Exception {
        assertNoReminderWhen(true, 22, ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
    }

    @Test
    public void inForegroundNothingIsPolled() throws Exception {
        assertNoReminderWhen(false, 12, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }
}
