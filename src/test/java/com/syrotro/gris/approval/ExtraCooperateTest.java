package com.syrotro.gris.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.BillTransferIntent;
import com.syrotro.gris.ui.activity.ExtraAndCooperateBillTranferActivity;
import com.syrotro.gris.ui.activity.ProcessCompleteActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExtraCooperateTest {
    @Rule
    public final TestApp.Server server = new TestApp.Server();

    /** Opens the add-sign / co-handle screen as BillDetailActivity.openCooperateTransfer does. */
    static Activity openHelperScreen(Activity from, String activityId, int transferType, boolean confirm, String post, String user) throws Exception {
        BillTransferIntent intent = new BillTransferIntent();
        intent.setTransferType(transferType);
        intent.setActivityId(activityId);
        intent.setTransferBillName("单据");
        intent.setClaimNo(activityId.split("-")[2]);
        intent.setCooperateConfirm(confirm);
        if (confirm) {
            intent.setPostName(post);
            intent.setUserName(user);
        }
        ExtraAndCooperateBillTranferActivity.start(from, intent);
        return TestApp.open(TestApp.nextStarted(from));
    }

    /** Taps the row whose name starts with the text in the selection list the screen opens, and hands the result back. */
    static void choose(Activity screen, int row, String text) throws Exception {
        TestApp.click(screen, row);
        Intent select = TestApp.nextStarted(screen);
        Activity list = TestApp.open(select);
        ListView view = list.findViewById(R.id.list_view);
        TestApp.idleUntil(() -> view.getAdapter() != null, 8000);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View item = view.getAdapter().getView(i, null, view);
            if (((TextView) item.findViewById(R.id.select_unit_name)).getText().toString().startsWith(text)) {
                item.findViewById(R.id.select_item_backgroud_layout).performClick();
                break;
            }
        }
        shadowOf(screen).receiveResult(select, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void addSignToAnOperatorOfAChosenPost() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        Activity screen = openHelperScreen(main, HandOnTest.BILL_1001, 0, false, null, null);
        TestApp.click(screen, R.id.select_operator);
        assertEquals("请先选择岗位", HandOnTest.toast());
        choose(screen, R.id.select_post, "财务审核");
        choose(screen, R.id.select_operator, "李四");
        TestApp.click(screen, R.id.submit_bill);
        assertEquals(ProcessCompleteActivity.class.getName(), TestApp.nextStarted(screen).getComponent().getClassName());
        assertTrue(server.getState().todoList("U002").toString().contains("BX202612001"));
    }

    @Test
    public void coHandlingToOneselfIsRefused() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        Activity screen = openHelperScreen(main, HandOnTest.BILL_1001, 1, false, null, null);
        choose(screen, R.id.select_post, "部门负责人");
        choose(screen, R.id.select_operator, "张三");
        TestApp.click(screen, R.id.submit_bill);
        String refusal = "协办事项传递时，不能传递给自己。";
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText().contains(refusal), 8000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog.getWindow().getDecorView()).innerText().contains(refusal));
        assertTrue(server.getState().todoList("U001").toString().contains("BX202612001"));
    }

    @Test
    public void coHandlerConfirmsAndTheBillGoesBack() throws Exception {
        Map<String, String> ask = new HashMap<>();
        ask.put("activityId", "1003");
        ask.put("postId", "P_BMJL");
        ask.put("toYhdm", "U001");
        ask.put("opinion", "请协助办理");
        assertEquals("1", server.getState().passToHelper("U002", ask, true).getString("code"));
        Activity main = TestApp.login("zhangsan", "123456");
        String activityId = server.getState().todoList("U001").stream().map(o -> ((JSONObject) o).getString("activityId"))
                .filter(id -> id.contains("-1003-")).findFirst().get();
        JSONObject check = server.getState().checkCooperate("U001", activityId);
        assertTrue(check.getBooleanValue("cooperateConfirm"));
        Activity screen = openHelperScreen(main, activityId, 1, true, check.getString("postName"), check.getString("userName"));
        assertEquals("李四", ((TextView) screen.findViewById(R.id.text_operator_name)).getText().toString());
        TestApp.click(screen, R.id.submit_bill);
        assertEquals(ProcessCompleteActivity.class.getName(), TestApp.nextStarted(screen).getComponent().getClassName());
        assertTrue(server.getState().todoList("U002").toString().contains("BX202612003"));
    }
}
