package com.syrotro.gris.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.uiextend.fragment.TodoBillListFragment;
import com.syrotro.gris.uiextend.fragment.UrgeBillListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends MainScreen {
    @Test
    public void menuNarrowsPendingBillsByType() throws Exception {
        MainFunctionActivity main = loggedIn();
        TestApp.click(main, R.id.ivTitleBtnLeft);
        ListView types = main.findViewById(R.id.bill_type_list);
        // "all" first, then each type with its count
        assertEquals(3, types.getAdapter().getCount());
        int trips = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if ("出差申请单".equals(((com.syrotro.gris.module.BillType) types.getAdapter().getItem(i)).getTypeName())) trips = i;
        }
        assertTrue(trips > 0);
        types.performItemClick(null, trips, trips);
        TodoBillListFragment todo = (TodoBillListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestApp.idleUntil(() -> todo.getBills().getBillList().size() == 1, 8000);
        BillList shown = todo.getBills();
        assertEquals(1, shown.getBillList().size());
        assertEquals("1008", shown.getBillList().get(0).getBillId());
    }

    @Test
    public void menuOpensUrgedBills() throws Exception {
        MainFunctionActivity main = loggedIn();
        TestApp.click(main, R.id.ivTitleBtnLeft);
        TestApp.click(main, R.id.bill_type_urge_layout);
        TestApp.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UrgeBillListFragment, 8000);
        UrgeBillListFragment urged = (UrgeBillListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestApp.idleUntil(() -> urged.getBills() != null && urged.getBills().getBillList().size() == 1, 8000);
        assertEquals(1, urged.getBills().getBillList().size());
        Bill bill = urged.getBills().getBillList().get(0);
        assertEquals("1001", bill.getBillId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.urge_list_fragment_title).getVisibility());
        assertEquals("1", ((android.widget.TextView) main.findViewById(R.id.bill_type_urge_sum)).getText().toString());
        ListView list = main.findViewById(R.id.urge_bill_list_lv);
        list.performItemClick(null, 1, 1);
        assertEquals(17, org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().requestCode);
    }
}
