package com.syrotro.gris.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.ui.activity.PushNewBillToOperatorActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.uiextend.adapter.BillListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoneListTest extends MainScreen {
    /** The row of a done bill, built by the list's adapter, with its button pressed. */
    private static void press(BillListAdapter adapter, ListView list, String billId, int button) {
        @SuppressWarnings("unchecked")
        List<Bill> bills = (List<Bill>) adapter.getItems();
        for (int i = 0; i < bills.size(); i++) {
            if (billId.equals(bills.get(i).getBillId())) {
                adapter.getView(i, null, list).findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError("bill " + billId + " not in the done list");
    }

    private static void toastIs(String text) throws InterruptedException {
        TestApp.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneBillsUrgedRecalledAndRefused() throws Exception {
        MainFunctionActivity main = (MainFunctionActivity) TestApp.login("zhangsan", "123456");
        TestApp.click(main, R.id.doneList);
        TestApp.idleUntil(() -> main.getDoneBills().getBillList().size() > 0, 8000);
        assertEquals(server.getState().doneList("U001").size(), main.getDoneBills().getBillList().size());
        ListView list = main.findViewById(R.id.done_group_bill_list);
        BillListAdapter adapter = (BillListAdapter) unwrap(list);
        // the flip view of big cards holds the same bills
        TestApp.click(main, R.id.donelist_big_card_mode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.done_list_sort_by_time_flipView).getVisibility());

        press(adapter, list, "1003", R.id.urge_matter);        // waits with lisi
        toastIs("已催办李四");
        press(adapter, list, "1004", R.id.urge_matter);        // finished: refused
        toastIs("催办失败");
        press(adapter, list, "1003", R.id.reback_matter);      // lisi has not acted yet
        toastIs("撤回成功");
        TestApp.idleUntil(() -> main.getTodoBills().getBillList().stream().anyMatch(b -> "1003".equals(b.getBillId())), 8000);
        assertTrue(main.getTodoBills().getBillList().stream().anyMatch(b -> "1003".equals(b.getBillId())));
        // push the finished trip request on: the server asks to choose among the next step's people
        press(adapter, list, "1004", R.id.push_bill_matter);
        org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        TestApp.idleUntil(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult();
            if (r != null && r.requestCode == 1002) next[0] = r;
            return next[0] != null;
        }, 8000);
        assertEquals(PushNewBillToOperatorActivity.class.getName(), next[0].intent.getComponent().getClassName());
        assertEquals(1002, next[0].requestCode);
    }

    static Object unwrap(ListView list) {
        Object a = list.getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) {
            a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a;
    }
}
