package com.syrotro.gris.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.syrotro.android.tools.zxing.scan.ScanActivity;
import com.syrotro.android.tools.zxing.scan.ScanResultParser;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.approval.ProcessCompleteTest;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.service.LogoutVpnService;
import com.syrotro.gris.ui.activity.BillDetailActivity;
import com.syrotro.gris.ui.widget.BadgeWidget;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.BillCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMiscTest extends MainScreen {
    private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    /** Presses the scan button, types the code into the scan screen and hands its answer back. */
    private static void scan(MainFunctionActivity main, String code) throws Exception {
        TestApp.click(main, R.id.donelist_two_dimensional_code);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity scanner = TestApp.open(asked.intent);
        android.view.ViewGroup root = (android.view.ViewGroup) scanner.findViewById(android.R.id.content);
        android.view.ViewGroup form = (android.view.ViewGroup) root.getChildAt(0);
        ((TextView) form.getChildAt(1)).setText(code);
        form.getChildAt(2).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scanningACodeOpensItsBillOrSaysNotFound() throws Exception {
        MainFunctionActivity main = loggedIn();
        Bill wanted = main.getTodoBills().getBillList().get(2);
        scan(main, wanted.getActivityId().replace("-", "_"));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(wanted.getBillId(), BillCache.sequenceList.getBill().getBillId());
        scan(main, "NO_SUCH_BILL");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.find_not_the_bill), ShadowToast.getTextOfLatestToast());
    }

    /** The last count the launcher badge library sent, or -1. */
    private static int lastBadge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE_ACTION.equals(sent.get(i).getAction())) return sent.get(i).getIntExtra("badge_count", -1);
        }
        return -1;
    }

    @Test
    public void countsReachTheWidgetAndTheLauncherBadge() throws Exception {
        for (Intent intent : new Intent[]{new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), new Intent(BADGE_ACTION)}) {
            ResolveInfo launcher = new ResolveInfo();  // a home launcher taking badge broadcasts
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = "fr.neamar.kiss";
            launcher.activityInfo.name = "fr.neamar.kiss.Launcher";
            launcher.isDefault = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, launcher);
        }
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(BadgeWidget.class, R.layout.badge_widget);
        MainFunctionActivity main = loggedIn();
        int pending = server.getState().todoCount("U001");
        assertEquals(pending, main.getTodoBills().getBillList().size());
        TestApp.idleUntil(() -> String.valueOf(pending).equals(
                ((TextView) widgets.getViewFor(id).findViewById(R.id.badge_count)).getText().toString()), 8000);
        assertEquals(String.valueOf(pending), ((TextView) widgets.getViewFor(id).findViewById(R.id.badge_count)).getText().toString());
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BadgeWidget.forceUpdateAction.equals(sent.getAction())) assertEquals("reaches the widget on Android 8+", main.getPackageName(), sent.getPackage());
        }
        assertEquals(pending, lastBadge());
        assertNotNull(BillCache.queue);
        ProcessCompleteTest.handOn1001();  // the result screen reads bill_todo_count for the badge
        TestApp.idleUntil(() -> lastBadge() == pending - 1, 8000);
        assertEquals(pending - 1, lastBadge());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        MainFunctionActivity main = loggedIn();
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.exit_app_click_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        Intent service;
        do {
            service = shadowOf(main).getNextStartedService();
            assertNotNull("the VPN logout service is started", service);
        } while (!LogoutVpnService.class.getName().equals(service.getComponent().getClassName()));
        assertTrue(main.isFinishing());
    }
}
