package com.syrotro.gris.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.ui.activity.BillDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcessCompleteTest {
    @Rule
    public final TestApp.Server server = new TestApp.Server();

    /** Logs in, hands bill 1001 on to its default receiver and returns the result screen. */
    public static Activity handOn1001() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        Activity transfer = HandOnTest.openTransfer(main, HandOnTest.BILL_1001, "王五北京差旅费报销", "0");
        TextView person = transfer.findViewById(R.id.tv_bill_post_person_name);
        TestApp.idleUntil(() -> person.getText().length() > 0, 30000);
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        return TestApp.open(TestApp.nextStarted(transfer));
    }

    @Test
    public void resultShowsNextHandlerAndUrgesThem() throws Exception {
        Activity done = handOn1001();
        assertEquals("BX202612001", ((TextView) done.findViewById(R.id.process_complete_billid)).getText().toString());
        assertEquals("财务审核", ((TextView) done.findViewById(R.id.process_complete_next_post)).getText().toString());
        String next = ((TextView) done.findViewById(R.id.process_complete_next_xsmc)).getText().toString();
        TestApp.click(done, R.id.process_complete_urge);
        TestApp.idleUntil(done::isFinishing, 8000);
        assertEquals("已催办" + next, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recallTakesTheBillBack() throws Exception {
        Activity done = handOn1001();
        TestApp.click(done, R.id.process_complete_reback);
        TestApp.idleUntil(done::isFinishing, 8000);
        assertEquals("撤回成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.getState().todoList("U001").toString().contains("BX202612001"));
    }

    @Test
    public void nextBillIsTheFirstStillPending() throws Exception {
        Activity done = handOn1001();
        String first = server.getState().todoList("U001").getJSONObject(0).getString("activityId");
        TestApp.idleUntil(() -> done.findViewById(R.id.process_complete_next_bill).isShown(), 8000);
        TestApp.click(done, R.id.process_complete_next_bill);
        Intent detail = shadowOf(done).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first, ((BillDetailIntent) detail.getSerializableExtra("billDetailActivityIntent")).getActivityId());
    }
}
