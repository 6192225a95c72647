package com.syrotro.gris.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillCentralApprovalResult;
import com.syrotro.gris.uiextend.activity.BillCentralApprovalAllActivity;
import com.syrotro.gris.uiextend.activity.BillTransferActivity;
import com.syrotro.gris.uiextend.activity.CentralApprovalCompleteActivity;
import com.syrotro.gris.uiextend.adapter.BillCheckAdapter;
import com.syrotro.gris.uiextend.adapter.CompleteApprovalAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The rules batch approval rests on: what select all may check, how results are counted, how many run at once. */
@RunWith(RobolectricTestRunner.class)
public class BatchRulesTest extends BatchFlow {
    static final String[] BATCHABLE = {"1001", "1003", "1005", "1008"};

    /** Checks "select all" and returns the batch transfer screen its choice opens. */
    static BillTransferActivity selectAllAndConfirm(BillCentralApprovalAllActivity batch) throws Exception {
        ((CheckBox) batch.findViewById(R.id.btn_check_all)).setChecked(true);
        return confirm(batch);
    }

    /** The activity ids the app keeps as handled, so the pending list hides them. */
    static String savedSuccesses() {
        return PrefsHelper.getInstance().getString("CurApprovalSuccessBill", "");
    }

    int movedOn() {
        int n = 0;
        for (String id : BATCHABLE) if (pendingFor("U002", id)) n++;
        return n;
    }

    @Test
    public void selectAllLeavesFirstPostBillsOut() throws Exception {
        BillCentralApprovalAllActivity batch = openBatch();
        ((CheckBox) batch.findViewById(R.id.btn_check_all)).setChecked(true);
        assertEquals("4", count(batch));
        for (Map.Entry<Bill, Boolean> e : BillCheckAdapter.checkedBills.entrySet()) {
            assertEquals(e.getKey().getBillId(), !e.getKey().isFirstActivity(), e.getValue());
        }
        // unchecking one bill unticks "select all" without dropping the others
        tap(batch, "1003");
        assertFalse(((CheckBox) batch.findViewById(R.id.btn_check_all)).isChecked());
        assertEquals("3", count(batch));
        assertEquals("共3", text(confirm(batch), R.id.bill_transfer_list_totalNum));
    }

    @Test
    public void refusedBillCountsAsFailure() throws Exception {
        BillCentralApprovalAllActivity batch = openBatch();
        BillTransferActivity transfer = selectAllAndConfirm(batch);
        // meanwhile 1003 is handed on elsewhere, so the batch names an out-of-date work item
        process("U001", "1003", "2");
        String before = savedSuccesses();
        CentralApprovalCompleteActivity done = send(transfer);
        assertEquals("3", text(done, R.id.bill_approval_success_no));
        assertEquals("1", text(done, R.id.bill_approval_error_no));
        ListView rows = done.findViewById(R.id.bill_approval_complete_list);
        shadowOf(rows).populateItems();
        String saved = savedSuccesses().substring(before.length());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            String billId = ((CompleteApprovalAdapter) rows.getAdapter()).getBillAt(i).getBillId();
            String activityId = ((CompleteApprovalAdapter) rows.getAdapter()).getBillAt(i).getActivityId();
            assertEquals(billId, text(rows.getChildAt(i), R.id.bill_id));
            assertEquals("1003".equals(billId) ? "单据已被处理，请刷新待办列表" : done.getString(R.string.central_approval_item_success),
                    text(rows.getChildAt(i), R.id.approval_result));
            assertEquals(!"1003".equals(billId), saved.contains(activityId));
        }
        assertEquals("a reply that can't be read counts as failed too", "0", BillCentralApprovalResult.parse("").getHandleCode());
    }

    @Test
    public void atMostTwoRunAtOnce() throws Exception {
        BillTransferActivity transfer = selectAllAndConfirm(openBatch());
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        // without the main looper no answer is taken in, so no third bill may be sent
        long end = System.currentTimeMillis() + 5000;
        while (movedOn() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        Thread.sleep(1000);
        assertEquals(2, movedOn());
        CentralApprovalCompleteActivity done = (CentralApprovalCompleteActivity) TestApp.open(TestApp.nextStarted(transfer));
        assertEquals("4", text(done, R.id.bill_approval_success_no));
        assertEquals(4, movedOn());
    }

    @Test
    public void cancelStopsTheRest() throws Exception {
        BillTransferActivity transfer = selectAllAndConfirm(openBatch());
        String before = savedSuccesses();
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CentralApprovalCompleteActivity done = (CentralApprovalCompleteActivity) TestApp.open(TestApp.nextStarted(transfer));
        assertFalse(progress.isShowing());
        assertEquals("0", text(done, R.id.bill_approval_success_no));
        assertEquals("4", text(done, R.id.bill_approval_error_no));
        TestApp.idleUntil(() -> false, 1500);
        // the two already sent went through on the server; the other two were never sent
        assertEquals(2, movedOn());
        assertEquals(before, savedSuccesses());
    }

    @Test
    public void billAtAStepThatCanNotSendBackFailsTheBatchReturn() throws Exception {
        BillCentralApprovalAllActivity batch = openBatch("zhaoliu");
        TestApp.click(batch, R.id.tv_central_reback);
        tap(batch, "1006");
        CentralApprovalCompleteActivity done = send(confirm(batch));
        assertEquals("0", text(done, R.id.bill_approval_success_no));
        assertEquals("1", text(done, R.id.bill_approval_error_no));
        assertTrue(pendingFor("U004", "1006"));
    }

    @Test
    public void unreachableServerCountsAsFailure() throws Exception {
        BillCentralApprovalAllActivity batch = openBatch();
        tap(batch, "1001");
        tap(batch, "1003");
        BillTransferActivity transfer = confirm(batch);
        String before = savedSuccesses();
        server.server.stop();
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        long end = System.currentTimeMillis() + 180000;
        android.content.Intent next;
        while ((next = shadowOf(transfer).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            TestApp.idleUntil(() -> false, 200);
        }
        CentralApprovalCompleteActivity done = (CentralApprovalCompleteActivity) TestApp.open(next);
        assertEquals("0", text(done, R.id.bill_approval_success_no));
        assertEquals("2", text(done, R.id.bill_approval_error_no));
        assertEquals(before, savedSuccesses());
    }
}
