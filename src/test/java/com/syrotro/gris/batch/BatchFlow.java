package com.syrotro.gris.batch;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.uiextend.activity.BillCentralApprovalAllActivity;
import com.syrotro.gris.uiextend.activity.BillTransferActivity;
import com.syrotro.gris.uiextend.activity.CentralApprovalCompleteActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Shared steps of the batch tests: zhangsan holds four bills past the first post and two first-post bills. */
public abstract class BatchFlow {
    @Rule
    public final TestApp.Server server = new TestApp.Server();

    @Before
    public void returnBillsToZhangsan() {
        // lisi returns 1003 once and 1005 twice, so zhangsan holds four bills past the first post
        // (1001, 1003, 1005 and the trip request 1008) besides his two first-post bills (1002, 1007).
        process("U002", "1003", "3");
        process("U002", "1005", "3");
        process("U002", "1005", "3");
    }

    JSONObject process(String user, String activityId, String postType) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("activityId", activityId);
        p.put("postType", postType);
        return server.getState().processBill(user, p, null);
    }

    /** True when the bill waits for the user on the server. */
    boolean pendingFor(String user, String billId) {
        return server.getState().todoList(user).toString().contains("\"billId\":\"" + billId + "\"");
    }

    static String toast() throws InterruptedException {
        TestApp.idleUntil(() -> false, 200);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs zhangsan in, waits for his pending list and opens the batch screen from the title right button. */
    static BillCentralApprovalAllActivity openBatch() throws Exception {
        return openBatch("zhangsan");
    }

    static BillCentralApprovalAllActivity openBatch(String user) throws Exception {
        MainFunctionActivity main = (MainFunctionActivity) TestApp.login(user, "123456");
        TestApp.idleUntil(() -> main.getTodoBills().getBillList().size() > 0, 8000);
        TestApp.click(main, R.id.ivTitleBtnRigh);
        return (BillCentralApprovalAllActivity) TestApp.open(TestApp.nextStarted(main));
    }

    /** Taps the row of a bill in the batch list (list positions count the header row). */
    static void tap(Activity batch, String billId) {
        ListView list = batch.findViewById(R.id.lv_central_approval_matter);
        for (int p = 1; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof Bill && billId.equals(((Bill) item).getBillId())) {
                list.performItemClick(null, p, p);
                return;
            }
        }
        throw new AssertionError("no row for bill " + billId);
    }

    static String count(Activity batch) {
        return ((TextView) batch.findViewById(R.id.text_bill_counts)).getText().toString();
    }

    /** Confirms the choice and returns the batch transfer screen it opens. */
    static BillTransferActivity confirm(Activity batch) throws Exception {
        TestApp.click(batch, R.id.btn_bill_central_approval_confirm);
        return (BillTransferActivity) TestApp.open(TestApp.nextStarted(batch));
    }

    /** Presses send on the batch transfer screen and returns the result screen the run ends in. */
    static CentralApprovalCompleteActivity send(BillTransferActivity transfer) throws Exception {
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        Intent next = TestApp.nextStarted(transfer);
        return (CentralApprovalCompleteActivity) TestApp.open(next);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
