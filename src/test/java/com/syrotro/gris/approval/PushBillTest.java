package com.syrotro.gris.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.DefaultOperator;
import com.syrotro.gris.module.ProcessComplete;
import com.syrotro.gris.ui.activity.ProcessCompleteActivity;
import com.syrotro.gris.ui.activity.PushNewBillToOperatorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushBillTest {
    @Rule
    public final TestApp.Server server = new TestApp.Server();

    @Test
    public void pushOnNeedsAnOperatorChoice() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        String travel = server.getState().doneList("U001").stream().map(o -> ((JSONObject) o).getString("activityId"))
                .filter(id -> id.contains("-1004-")).findFirst().get();
        // The result screen as BillTransferActivity opens it after the last post of bill 1004.
        ProcessComplete last = new ProcessComplete();
        last.setLastPost(true);
        last.setPostType("0");
        last.setCurrActivityId(travel);
        Intent intent = new Intent(main, ProcessCompleteActivity.class).putExtra("ProcessComplete", last);
        Activity done = TestApp.open(intent);
        Intent ask = TestApp.nextStarted(done);
        assertEquals(PushNewBillToOperatorActivity.class.getName(), ask.getComponent().getClassName());
        Activity push = TestApp.open(ask);
        TestApp.click(push, R.id.confirm_push_bill);
        assertEquals("请先选择下一环节操作员！", HandOnTest.toast());

        ListView flows = push.findViewById(R.id.list_flow_info);
        flows.performItemClick(null, 0, 0);
        Intent choose = TestApp.nextStarted(push);
        Activity chooser = TestApp.open(choose);
        ListView operators = chooser.findViewById(R.id.list_operator);
        TestApp.idleUntil(() -> operators.getAdapter() != null && operators.getAdapter().getCount() > 1, 8000);
        TestApp.click(chooser, R.id.confirm_button);
        assertEquals("请先选择操作员！", HandOnTest.toast());
        int wangwu = 0;
        while (!"U003".equals(((DefaultOperator) operators.getAdapter().getItem(wangwu)).getYhdm())) wangwu++;
        operators.performItemClick(null, wangwu, 0);
        TestApp.click(chooser, R.id.confirm_button);
        shadowOf(push).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        TestApp.click(push, R.id.confirm_push_bill);
        shadowOf(done).receiveResult(ask, shadowOf(push).getResultCode(), shadowOf(push).getResultIntent());
        TestApp.idleUntil(() -> server.getState().todoList("U003").size() > 0, 8000);
        assertTrue(server.getState().todoList("U003").toString().contains("BX2026"));
    }
}
