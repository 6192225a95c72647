package com.syrotro.gris.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillSequenceList;
import com.syrotro.gris.ui.activity.BillDetailActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.BillCache;
import com.syrotro.stub.server.WorkflowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillDetailTest {
    private WorkflowServer server;

    @Before
    public void startServer() throws Exception {
        server = WorkflowServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as zhangsan and opens the pending bill with this id the way TodoBillListFragment's tap does. */
    static BillDetailActivity openTodo(String billId) throws Exception {
        MainFunctionActivity main = (MainFunctionActivity) TestApp.login("zhangsan", "123456");
        TestApp.idleUntil(() -> main.getTodoBills() != null && main.getTodoBills().getBillList().size() > 0, 8000);
        List<Bill> list = main.getTodoBills().getBillList();
        int pos = 0;
        while (!list.get(pos).getBillId().equals(billId)) pos++;
        BillCache.sequenceList = new BillSequenceList(pos, list);
        Bill bill = list.get(pos);
        BillDetailIntent detail = new BillDetailIntent();
        detail.setActivityId(bill.getActivityId());
        detail.setActType(bill.getActType());
        detail.setBillTypeId(bill.getTypeId());
        detail.setSystemCode(bill.getSystemCode());
        detail.setClaimNo(bill.getBillId());
        detail.setProcessInstId(bill.getProcessInstId());
        detail.setWorkItemId(bill.getWorkItemId());
        detail.setCurrentActivDefId(bill.getActivityDefId());
        detail.setNextChecker(bill.getUserCode());
        detail.setFlowId(bill.getFlowId());
        detail.setProcessDefId(bill.getProcessDefId());
        detail.setActivityInstId(bill.getActivityInstId());
        detail.setPostId(bill.getPostId());
        BillDetailActivity.startBillDetailForResult(main, detail, 17);
        BillDetailActivity screen = (BillDetailActivity) TestApp.open(TestApp.nextStarted(main));
        waitTitle(screen);
        return screen;
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_bill_name)).getText().toString();
    }

    static void waitTitle(Activity a) throws InterruptedException {
        TestApp.idleUntil(() -> title(a).length() > 0, 8000);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void readBillShowsTitleMainFieldsAndSubTables() throws Exception {
        BillDetailActivity screen = openTodo("1001");
        assertEquals("王五北京差旅费报销", title(screen));
        ListView main = screen.findViewById(R.id.bill_detail_main_table);
        assertTrue(main.getAdapter().getCount() >= 3);
        LinearLayout subs = screen.findViewById(R.id.bill_detail_sub_table);
        assertEquals(1, subs.getChildCount());
        assertEquals("费用明细   [2]", ((TextView) subs.getChildAt(0).findViewById(R.id.bill_detail_sub_table_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bill_detail_bottom_layout).getVisibility());
    }
}
