package com.syrotro.gris.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.uiextend.activity.BillCentralApprovalAllActivity;
import com.syrotro.gris.uiextend.activity.BillTransferActivity;
import com.syrotro.gris.uiextend.activity.CentralApprovalCompleteActivity;
import com.syrotro.gris.uiextend.activity.CentralApprovalCompleteBillResultActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.uiextend.adapter.BillCheckAdapter;
import com.syrotro.stub.server.WorkflowState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Batch approval from the main screen's title button: pick bills, hand on or return them all, see the result. */
@RunWith(RobolectricTestRunner.class)
public class BatchApprovalTest extends BatchFlow {
    @Test
    public void pickPendingBills() throws Exception {
        BillCentralApprovalAllActivity batch = openBatch();
        // nothing chosen: each mode names what to choose
        TestApp.click(batch, R.id.btn_bill_central_approval_confirm);
        assertEquals("请选择要审批的单据", toast());
        TestApp.click(batch, R.id.tv_central_reback);
        TestApp.click(batch, R.id.btn_bill_central_approval_confirm);
        assertEquals("请选择要回退的单据", toast());
        TestApp.click(batch, R.id.tv_central_transfer);
        // a first-post bill can't be checked
        tap(batch, "1002");
        assertEquals(batch.getString(R.string.first_post_can_not_send_bill), toast());
        assertEquals("0", count(batch));
        tap(batch, "1001");
        tap(batch, "1005");
        assertEquals("2", count(batch));
        tap(batch, "1005");
        assertEquals("1", count(batch));
        tap(batch, "1003");
        // the rows' boxes mirror the choice
        ListView list = batch.findViewById(R.id.lv_central_approval_matter);
        shadowOf(list).populateItems();
        int checkedRows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.select_matter);
            if (box != null && box.isChecked()) checkedRows++;
        }
        assertEquals(2, checkedRows);
        // the A-Z bar jumps to the section of 张三's bills
        ((com.syrotro.gris.uiextend.view.SideBar.OnTouchingLetterChangedListener) batch).onTouchingLetterChanged("Z");
        TestApp.idleUntil(() -> false, 100);
        assertEquals("张三", ((Bill) list.getItemAtPosition(list.getSelectedItemPosition())).getXsmc());
        // search shows its count
        ((EditText) batch.findViewById(R.id.search_searchEt)).setText("1001");
        for (int i = 0; i < 40 && text(batch, R.id.search_resultnum_tv).isEmpty(); i++) {
            // the count is read 200 ms (looper time) after the search
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("共找到1条搜索结果", text(batch, R.id.search_resultnum_tv));
        ((EditText) batch.findViewById(R.id.search_searchEt)).setText("");
        TestApp.idleUntil(() -> false, 300);
        // the preview panel lists the chosen bills; delete one, then clear
        TestApp.click(batch, R.id.open_preview_panel);
        ListView preview = batch.findViewById(R.id.list_approval_bill);
        shadowOf(preview).populateItems();
        assertEquals(2, preview.getAdapter().getCount());
        preview.getChildAt(0).findViewById(R.id.image_delete).performClick();
        assertEquals("1", count(batch));
        TestApp.click(batch, R.id.btn_clear_up);
        assertEquals("0", count(batch));
        for (Boolean checked : BillCheckAdapter.checkedBills.values()) assertFalse(checked);
    }

    @Test
    public void nothingPendingSaysSo() throws Exception {
        WorkflowState state = server.getState();
        for (JSONArray todo = state.todoList("U001"); !todo.isEmpty(); todo = state.todoList("U001")) {
            process("U001", todo.getJSONObject(0).getString("activityId"), "2");
        }
        MainFunctionActivity main = (MainFunctionActivity) TestApp.login("zhangsan", "123456");
        TestApp.idleUntil(() -> false, 2000);
        TestApp.click(main, R.id.ivTitleBtnRigh);
        assertEquals(main.getString(R.string.none_bill_need_to_approve), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void returnThemAll() throws Exception {
        BillCentralApprovalAllActivity batch = openBatch();
        TestApp.click(batch, R.id.tv_central_reback);
        tap(batch, "1001");
        tap(batch, "1003");
        BillTransferActivity transfer = confirm(batch);
        assertEquals(batch.getString(R.string.central_reback), text(transfer, R.id.tv_bill_transfertitle));
        // the collapsible list of the chosen bills: one row, "共2", the rest on a tap
        LinearLayout bills = transfer.findViewById(R.id.bill_transfer_list_container);
        assertEquals(1, bills.getChildCount());
        assertEquals("共2", text(transfer, R.id.bill_transfer_list_totalNum));
        bills.getChildAt(0).performClick();
        assertEquals(2, bills.getChildCount());
        assertEquals(transfer.getString(R.string.disagree), text(transfer, R.id.et_bill_suggestion));
        ((EditText) transfer.findViewById(R.id.et_bill_suggestion)).setText("金额有误，请修改");
        CentralApprovalCompleteActivity done = send(transfer);
        assertEquals("2", text(done, R.id.bill_approval_success_no));
        // both went back to the step before, handled by wangwu, with the one opinion
        for (String id : new String[]{"1001", "1003"}) {
            assertTrue(pendingFor("U003", id));
            assertTrue(server.getState().processLocus("U003", id).toString().contains("金额有误，请修改"));
        }
    }

    @Test
    public void handOnAndSeeTheResult() throws Exception {
        PrefsHelper.getInstance().put("isUserDebugMode", (Object) true);
        BillCentralApprovalAllActivity batch = openBatch();
        tap(batch, "1001");
        tap(batch, "1005");
        BillTransferActivity transfer = confirm(batch);
        assertEquals(batch.getString(R.string.central_approve), text(transfer, R.id.tv_bill_transfertitle));
        ((EditText) transfer.findViewById(R.id.et_bill_suggestion)).setText("同意报销");
        CentralApprovalCompleteActivity done = send(transfer);
        assertEquals("2", text(done, R.id.bill_approval_success_no));
        assertEquals("0", text(done, R.id.bill_approval_error_no));
        ListView rows = done.findViewById(R.id.bill_approval_complete_list);
        shadowOf(rows).populateItems();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(done.getString(R.string.central_approval_item_success), text(rows.getChildAt(0), R.id.approval_result));
        for (String id : new String[]{"1001", "1005"}) {
            assertTrue(pendingFor("U002", id));
            assertTrue(server.getState().processLocus("U002", id).toString().contains("同意报销"));
        }
        // debug mode: a row opens the bill's own result
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent detail = TestApp.nextStarted(done);
        Activity result = TestApp.open(detail);
        assertTrue(result instanceof CentralApprovalCompleteBillResultActivity);
        assertEquals(text(rows.getChildAt(1), R.id.bill_id), text(result, R.id.bill_id));
        assertTrue(text(result, R.id.approval_result).startsWith("单据已提交至财务审核"));
        // back on the main screen the handed-on bills have left the pending list
        TestApp.click(done, R.id.central_approval_complete_back);
        MainFunctionActivity main = (MainFunctionActivity) TestApp.open(TestApp.nextStarted(done));
        TestApp.idleUntil(() -> main.getTodoBills().getBillList().size() == 4, 8000);
        assertEquals(4, main.getTodoBills().getBillList().size());
        for (Bill b : main.getTodoBills().getBillList()) {
            assertFalse(b.getBillId().equals("1001") || b.getBillId().equals("1005"));
        }
    }
}
