package com.syrotro.gris.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.ui.activity.BillDetailActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.uiextend.fragment.TodoBillListFragment;
import com.syrotro.gris.util.BillCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PendingListTest extends MainScreen {
    /** The pending bills of zhangsan, shown once the todo list arrives. */
    static ListView pendingList(MainFunctionActivity main) throws InterruptedException {
        TestApp.idleUntil(() -> main.getTodoBills().getBillList().size() > 0, 8000);
        ListView list = main.findViewById(R.id.done_group_bill_list);
        assertNotNull(list);
        return list;
    }

    @Test
    public void pendingBillsListedAndTapOpensDetail() throws Exception {
        MainFunctionActivity main = (MainFunctionActivity) TestApp.login("zhangsan", "123456");
        ListView list = pendingList(main);
        assertEquals(server.getState().todoList("U001").size(), main.getTodoBills().getBillList().size());
        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter.getCount() >= main.getTodoBills().getBillList().size());
        // grouped by age: each bill carries its group, the groups run from today on
        int lastGroup = 0;
        for (Bill b : main.getTodoBills().getBillList()) {
            assertNotNull(b.getSortTimeSign());
            assertTrue(b.getSortTime() >= lastGroup);
            lastGroup = b.getSortTime();
        }
        // pull to refresh: reloads from the server
        ((com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshListView.RefreshListener) main
                .getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        TestApp.idleUntil(() -> false, 800);
        assertEquals(server.getState().todoList("U001").size(), main.getTodoBills().getBillList().size());
        // tap the first bill row (position 1: the header row comes first)
        list.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult detail = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(detail);
        assertEquals(BillDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(17, detail.requestCode);
        assertEquals(main.getTodoBills().getBillList().size(), BillCache.sequenceList.getSize());
        assertNotNull(BillCache.sequenceList.getBill());
    }

    @Test
    public void backFromApprovalsDropsOnlyTheApprovedBills() throws Exception {
        MainFunctionActivity main = (MainFunctionActivity) TestApp.login("zhangsan", "123456");
        pendingList(main);
        TodoBillListFragment todo = (TodoBillListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<Bill> before = new ArrayList<>(todo.getBills().getBillList());
        Bill approved = before.get(0), other = before.get(1);
        // stored as the approval stores them; the second is another bill's id with a digit more
        PrefsHelper.getInstance().put("BackPressed", true);
        PrefsHelper.getInstance().put("CurApprovalSuccessBill", ",a-b-c-d-e-" + approved.getBillId() + ",a-b-c-d-e-" + other.getBillId() + "9");
        todo.onActivityResult(17, Activity.RESULT_OK, null);
        List<Bill> after = todo.getBills().getBillList();
        assertEquals(before.size() - 1, after.size());
        assertFalse(after.contains(approved));
        assertTrue(after.contains(other));
    }
}
