package com.syrotro.gris.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.ui.activity.BillDetailActivity;
import com.syrotro.gris.ui.activity.LocusViewActivity;
import com.syrotro.gris.util.BillCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The history's swipe buttons (urge, take back) and the detail's left swipe to the history. */
@RunWith(RobolectricTestRunner.class)
public class BillHistorySwipeTest {
    @Rule
    public final TestApp.Server server = new TestApp.Server();

    /** A finger moving across the view from x0 to x1 at height y, then the animations run out. */
    static void swipe(View v, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y, 0));
        // Robolectric never draws the window, and a Scroller's frames are taken while drawing: draw it
        View top = v.getRootView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(top.getWidth(), top.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            top.draw(canvas);
        }
    }

    /** Swipes the history's row of the step in progress (newest first) to the left and returns it. */
    static View swipeStepInProgress(Activity locus) throws Exception {
        ListView list = locus.findViewById(R.id.approval_view_detail_list);
        // the refresh list may scroll its header out of sight
        TestApp.idleUntil(() -> list.getChildCount() > list.getHeaderViewsCount() - list.getFirstVisiblePosition()
                && list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.swipe_front) != null, 8000);
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        swipe(list, row.getWidth() - 10, 10, row.getTop() + row.getHeight() / 2f);
        return row;
    }

    @Test
    public void doneBillStepInProgressIsUrgedAndTakenBackFromItsSwipeButtons() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        JSONObject done = null;
        for (Object o : server.getState().doneList("U001")) {
            if ("1003".equals(((JSONObject) o).getString("billId"))) done = (JSONObject) o;
        }
        // opened as the done list's tap opens it
        BillCache.sequenceList = null;
        BillDetailIntent intent = new BillDetailIntent();
        intent.setActivityId(done.getString("activityId"));
        intent.setSystemCode(done.getString("systemCode"));
        intent.setClaimNo("1003");
        intent.setDoneBill(true);
        BillDetailActivity.startBillDetail(main, intent);
        Activity detail = TestApp.open(TestApp.nextStarted(main));
        BillDetailTest.waitTitle(detail);

        TestApp.click(detail, R.id.bill_operate_to_locus);
        View row = swipeStepInProgress(TestApp.open(TestApp.nextStarted(detail)));
        View back = row.findViewById(R.id.swipe_back);
        assertEquals(-back.getWidth(), row.findViewById(R.id.swipe_front).getTranslationX(), 0.5f);
        assertEquals("已催办李四", BillDetailTest.toastAfter(() -> row.findViewById(R.id.urge_matter).performClick()));
        assertEquals(1, server.getState().urgeBillList("U002").size());
        BillCache.isRefreshMain = false;
        assertEquals("撤回成功", BillDetailTest.toastAfter(() -> row.findViewById(R.id.reback_matter).performClick()));
        assertTrue(BillCache.isRefreshMain);
        assertTrue(server.getState().todoList("U001").toString().contains("\"billId\":\"1003\""));
    }

    @Test
    public void leftSwipeOnTheDetailOpensTheHistoryWhereOwnStepsDoNotSwipe() throws Exception {
        BillDetailActivity detail = BillDetailTest.openTodo("1001");
        View root = detail.findViewById(R.id.bill_detial_frame_root);
        swipe(root, root.getWidth() - 10, 10, root.getHeight() / 2f);
        Activity locus = TestApp.open(TestApp.nextStarted(detail));
        assertEquals(LocusViewActivity.class.getName(), locus.getClass().getName());
        // the pending bill's step in progress is the user's own: its row stays shut
        View row = swipeStepInProgress(locus);
        assertEquals(0f, row.findViewById(R.id.swipe_front).getTranslationX(), 0f);
        // a right swipe on the history closes it
        View history = locus.findViewById(R.id.approvalview_root);
        swipe(history, 10, history.getWidth() - 10, history.getHeight() / 2f);
        assertTrue(locus.isFinishing());
    }
}
