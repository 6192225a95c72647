package com.syrotro.gris.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.ProcessCompleteActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReturnBillTest {
    @Rule
    public final TestApp.Server server = new TestApp.Server();

    @Test
    public void returnToTheFirstEarlierPost() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        Activity transfer = HandOnTest.openTransfer(main, HandOnTest.BILL_1001, "王五北京差旅费报销", "1");
        TextView person = transfer.findViewById(R.id.tv_bill_post_person_name);
        TestApp.idleUntil(() -> person.getText().length() > 0, 8000);
        assertEquals("经办人", ((TextView) transfer.findViewById(R.id.tv_bill_post_name)).getText().toString());
        assertEquals("王五", person.getText().toString());
        assertTrue("the step and person the bill goes back to show", person.isShown());
        assertEquals(transfer.getString(R.string.disagree), ((EditText) transfer.findViewById(R.id.et_bill_suggestion)).getText().toString());
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        Activity done = TestApp.open(TestApp.nextStarted(transfer));
        assertTrue(done instanceof ProcessCompleteActivity);
        assertEquals(done.getString(R.string.rollback_success), ((TextView) done.findViewById(R.id.process_complete_title)).getText().toString());
        assertTrue(server.getState().todoList("U003").toString().contains("BX202612001"));
    }

    @Test
    public void countersignBillGoesBackToTheChosenStepAndLeavesTheSigner() throws Exception {
        Activity main = TestApp.login("sunqi@partner.example", "123456");
        Activity transfer = HandOnTest.openTransfer(main, HandOnTest.pending(server, "U005", "1014"), "王五年会场地申请", "1");
        // Its two earlier steps share the post 行政专员: the first, the applicant's, is offered first.
        TextView person = transfer.findViewById(R.id.tv_bill_post_person_name);
        TestApp.idleUntil(() -> person.getText().length() > 0, 8000);
        assertEquals("王五", person.getText().toString());
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        assertTrue(TestApp.open(TestApp.nextStarted(transfer)) instanceof ProcessCompleteActivity);
        assertTrue(server.getState().todoList("U003").toString().contains("XZ202612014"));
        assertTrue(server.getState().billDetail("U003", "1014", false).getBooleanValue("firstActivity"));
        assertFalse(server.getState().todoList("U005").toString().contains("XZ202612014"));
    }
}
