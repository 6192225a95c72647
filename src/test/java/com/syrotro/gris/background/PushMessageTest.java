package com.syrotro.gris.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.dialog.CommonDialog;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.ui.activity.BillDetailActivity;
import com.syrotro.gris.ui.activity.LoadingActitity;
import com.syrotro.gris.ui.activity.LoginActivity;
import com.syrotro.gris.ui.activity.OpenClickActivity;
import com.syrotro.gris.ui.activity.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Push messages as the push service delivers them to the app's receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    @Rule
    public final TestApp.Server server = new TestApp.Server();
    private final Application app = RuntimeEnvironment.getApplication();


    private Intent push(String action) {
        return new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
    }

    /** A launcher taking badge broadcasts. */
    private void installBadgeLauncher() {
        for (Intent intent : new Intent[]{new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), new Intent(BADGE_ACTION)}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "fr.neamar.kiss";
            info.activityInfo.name = "fr.neamar.kiss.Launcher";
            info.isDefault = true;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    private int lastBadge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE_ACTION.equals(sent.get(i).getAction())) return sent.get(i).getIntExtra("badge_count", -1);
        }
        return -1;
    }

    private static CompoundButton switchIn(View view) {
        if (view instanceof CompoundButton) return (CompoundButton) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = switchIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void openingANotificationWithoutABillStillOpensTheApp() throws Exception {
        Intent opened = push("cn.jpush.android.intent.NOTIFICATION_OPENED");
        opened.putExtra("cn.jpush.android.EXTRA", "");
        app.sendBroadcast(opened);
        assertEquals(LoadingActitity.class.getName(), UrgeBillRemindTest.nextStartedActivity(LoadingActitity.class).getComponent().getClassName());
    }

    @Test
    public void openingNotificationRestartsAtLoadingWhichOpensTheBill() throws Exception {
        TestApp.login("zhangsan", "123456");
        Intent opened = push("cn.jpush.android.intent.NOTIFICATION_OPENED");
        opened.putExtra("cn.jpush.android.EXTRA", "{\"classId\":\"BX\",\"typeId\":\"BX01\",\"ywid\":\"BX202612001\","
                + "\"processInstId\":\"5001\",\"workItemId\":\"2\",\"billId\":\"1001\",\"userCode\":\"U001\",\"compId\":\"01\",\"isDone\":0}");
        app.sendBroadcast(opened);
        Intent restart = UrgeBillRemindTest.nextStartedActivity(LoadingActitity.class);
        Activity next = TestApp.open(restart);
        Intent detail = TestApp.nextStarted(next);
        if (LoginActivity.class.getName().equals(detail.getComponent().getClassName())) {
            Activity login = TestApp.open(detail);
            TestApp.typeLogin(login, "zhangsan", "123456");
            detail = TestApp.nextStarted(login);
        }
        assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
        BillDetailIntent bill = (BillDetailIntent) detail.getSerializableExtra("billDetailActivityIntent");
        assertEquals("1001", bill.getClaimNo());
        assertEquals("BX-BX01-BX202612001-5001-2-1001-U001-01", bill.getActivityId());
    }

    /** The payment reminders shown on the screen's dialogs. */
    private static long reminders(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommonDialog && d.isShowing()
                && shadowOf(d.getWindow().getDecorView()).innerText().contains(text)).count();
    }

    @Test
    public void notificationOfADoneBillShowsItsPaymentReminderOnce() throws Exception {
        TestApp.login("zhangsan", "123456");
        String[] id = server.getState().doneList("U001").stream().map(o -> ((com.alibaba.fastjson.JSONObject) o).getString("activityId"))
                .filter(a -> a.contains("-1004-")).findFirst().get().split("-");
        id[6] = "U001";
        com.alibaba.fastjson.JSONObject msg = new com.alibaba.fastjson.JSONObject();
        msg.put("msg_id", "7");
        msg.put("n_content", "差旅费3260.00元已支付");
        msg.put("n_extras", String.format("{\"classId\":\"%s\",\"typeId\":\"%s\",\"ywid\":\"%s\",\"processInstId\":\"%s\","
                + "\"workItemId\":\"%s\",\"billId\":\"%s\",\"userCode\":\"%s\",\"compId\":\"%s\",\"isDone\":1}", (Object[]) id));
        Activity click = Robolectric.buildActivity(OpenClickActivity.class, new Intent().putExtra("JMessageExtra", msg.toJSONString())).setup().get();
        Activity loading = TestApp.open(TestApp.nextStarted(click));
        Intent detail = TestApp.nextStarted(loading);
        assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
        TestApp.open(detail);
        assertEquals(1, reminders("差旅费3260.00元已支付"));
        TestApp.open(detail);
        assertEquals("opening the bill again shows no reminder", 1, reminders("差旅费3260.00元已支付"));
    }

    @Test
    public void customMessageAndNotificationSetTheBadgeFromTheirOwnFields() throws Exception {
        installBadgeLauncher();
        Intent message = push("cn.jpush.android.intent.MESSAGE_RECEIVED");
        message.putExtra("cn.jpush.android.MESSAGE", "5");
        app.sendBroadcast(message);
        TestApp.idleUntil(() -> lastBadge() == 5, 2000);
        assertEquals("a custom message's body is the count", 5, lastBadge());

        Intent notification = push("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        notification.putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        notification.putExtra("cn.jpush.android.EXTRA", "{\"standbyData\":\"3\"}");
        app.sendBroadcast(notification);
        TestApp.idleUntil(() -> lastBadge() == 3, 2000);
        assertEquals("a notification's standbyData is the count", 3, lastBadge());
    }

    @Test
    public void aliasIsSetAtLoginAndRemovedWhenPushIsTurnedOff() throws Exception {
        JPushInterface.deleteAlias(app, 0);
        Activity main = TestApp.login("zhangsan", "123456");
        assertNotNull("login sets the alias", JPushInterface.getAlias());
        assertTrue(JPushInterface.getAlias().startsWith("U001_"));

        TestApp.click(main, R.id.bill_type_setting);
        Intent settings = TestApp.nextStarted(main);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        Activity setting = TestApp.open(settings);
        CompoundButton pushSwitch = switchIn(setting.findViewById(R.id.setting_item_msg_push));
        assertTrue("push is on by default", pushSwitch.isChecked());
        pushSwitch.setChecked(false);
        assertNull("turning push off removes the alias", JPushInterface.getAlias());
        assertFalse(com.syrotro.android.tools.helpers.PrefsHelper.getInstance().getBoolean("isReceiveMsgPush", true));
        TestApp.login("zhangsan", "123456");
        assertNull("a login with push off sets none", JPushInterface.getAlias());
    }
}
