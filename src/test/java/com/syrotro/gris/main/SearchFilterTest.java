package com.syrotro.gris.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.uiextend.fragment.TodoBillListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest extends MainScreen {
    /** Lets the main looper's clock run on (animations, delayed posts) while other threads answer. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void searchShowsResultCount() throws Exception {
        MainFunctionActivity main = loggedIn();
        ((EditText) main.findViewById(R.id.donelist_search_searchEt)).setText("广州");
        TextView count = main.findViewById(R.id.donelist_search_resultnum_tv);
        settle();
        assertEquals("共找到1条搜索结果", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        ((EditText) main.findViewById(R.id.donelist_search_searchEt)).setText("");
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void rightDrawerFiltersUrgedBillsWithRedDot() throws Exception {
        MainFunctionActivity main = loggedIn();
        TestApp.click(main, R.id.frame_filter);
        settle();
        // (the drawer's slide runs from draw passes, which Robolectric does not make; its panel is pressed directly)
        // pick "催办" among the pending states and confirm
        ViewGroup states = main.findViewById(R.id.label_bill_work_status);
        String urged = main.getString(com.syrotro.gris.enums.EnumBillFilters.WAIT_WORK_STATYS_URGE.getDescId());
        for (int i = 0; i < states.getChildCount(); i++) {
            if (urged.equals(((TextView) states.getChildAt(i)).getText().toString())) states.getChildAt(i).performClick();
        }
        TestApp.click(main, R.id.tv_done);
        settle();
        TodoBillListFragment todo = (TodoBillListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        @SuppressWarnings("unchecked")
        List<Bill> shown = (List<Bill>) todo.getBills().getBillList();
        assertEquals(1, shown.size());
        assertEquals("1001", shown.get(0).getBillId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_filter_point).getVisibility());
        // reset and confirm: all bills again, no dot
        TestApp.click(main, R.id.tv_reset);
        TestApp.click(main, R.id.tv_done);
        settle();
        assertEquals(server.getState().todoList("U001").size(), todo.getBills().getBillList().size());
        assertEquals(server.getState().todoList("U001").size(), main.getTodoBills().getBillList().size());
        assertEquals(View.GONE, main.findViewById(R.id.img_filter_point).getVisibility());
    }
}
