package com.syrotro.gris.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillSequenceList;
import com.syrotro.gris.module.BillTransferIntent;
import com.syrotro.gris.ui.activity.ExtraAndCooperateBillTranferActivity;
import com.syrotro.gris.ui.activity.LocusViewActivity;
import com.syrotro.gris.ui.activity.ActivityShowFile;
import com.syrotro.gris.ui.activity.ActivityHeGui;
import android.view.ViewGroup;
import com.syrotro.gris.ui.activity.ElecDocActivity;
import com.syrotro.gris.ui.activity.SimpleWebViewActivity;
import com.syrotro.gris.uiextend.activity.BillTransferActivity;
import com.syrotro.gris.ui.activity.BillDetailActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.BillCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillDetailTest {
    @Rule
    public final TestApp.Server server = new TestApp.Server();

    @Before
    public void mountStorage() throws Exception {
        // the device's storage is mounted (the app keeps signatures and voice notes there)
        // the app keeps its download folder in a constant taken when the process first saw the storage
        // (DownloadHelper.downloadDir); every test here shares one process, so they keep that storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                java.nio.file.Paths.get(com.syrotro.gris.download.DownloadHelper.downloadDir).getParent());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ((com.syrotro.gris.AppContext) org.robolectric.RuntimeEnvironment.getApplication()).createStorageDirs();
    }

    /** Logs in as zhangsan and opens the pending bill with this id the way TodoBillListFragment's tap does. */
    static BillDetailActivity openTodo(String billId) throws Exception {
        return openTodo("zhangsan", billId);
    }

    static BillDetailActivity openTodo(String user, String billId) throws Exception {
        MainFunctionActivity main = (MainFunctionActivity) TestApp.login(user, "123456");
        TestApp.idleUntil(() -> main.getTodoBills() != null && main.getTodoBills().getBillList().size() > 0, 8000);
        List<Bill> list = main.getTodoBills().getBillList();
        int pos = 0;
        while (billId != null && !list.get(pos).getBillId().equals(billId)) pos++;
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

    /** The toast the action shows (toasts are posted to the main looper). */
    static String toastAfter(Runnable action) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 8000);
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

    /** A finger pull on the detail's PullToRefresh view: dy > 0 pulls down, dy < 0 pulls up. */
    static void pull(Activity a, float dy) {
        View v = a.findViewById(R.id.bill_detail_content_scrollview);
        long t = android.os.SystemClock.uptimeMillis();
        float y = 10; // over the main table, which takes the touch
        // the user scrolls to the top or the bottom first
        android.widget.ScrollView sv = ((com.handmark.pulltorefresh.library.PullToRefreshScrollView) v).getRefreshableView();
        sv.scrollTo(0, dy > 0 ? 0 : sv.getChildAt(0).getHeight());
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + dy / 4, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    @Test
    public void pagingLoadsNeighbourBillsAndStopsAtTheEnds() throws Exception {
        BillDetailActivity screen = openTodo(null);
        BillSequenceList list = BillCache.sequenceList;
        int size = list.getSize();
        // the tapped bill is the list's first: pull up through to the last, then down back to the first
        for (int i = 1; i < size; i++) {
            pageTo(screen, -400, titleOf(list.getBill(i)));
        }
        assertEquals(screen.getString(R.string.no_next_bill), toastAfter(() -> pull(screen, -400)));
        for (int i = size - 2; i >= 0; i--) {
            pageTo(screen, 400, titleOf(list.getBill(i)));
        }
        assertEquals(screen.getString(R.string.no_last_bill), toastAfter(() -> pull(screen, 400)));
    }

    static void pageTo(Activity screen, float dy, String title) throws InterruptedException {
        pull(screen, dy);
        TestApp.idleUntil(() -> title(screen).equals(title), 8000);
        assertEquals(title, title(screen));
    }

    String titleOf(Bill bill) {
        return server.getState().billDetail("U001", bill.getActivityId(), false).getString("title");
    }

    @Test
    public void doneBillHidesTheActionBar() throws Exception {
        MainFunctionActivity main = (MainFunctionActivity) TestApp.login("zhangsan", "123456");
        BillDetailIntent detail = new BillDetailIntent();
        detail.setActivityId(server.getState().doneList("U001").getJSONObject(0).getString("activityId"));
        detail.setDoneBill(true);
        BillDetailActivity.startBillDetail(main, detail);
        Activity screen = TestApp.open(TestApp.nextStarted(main));
        waitTitle(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.bill_detail_bottom_layout).getVisibility());
        // its documents can be read but not added to
        screen.findViewById(R.id.bill_operate_elec_doc_btn).performClick();
        Activity docs = TestApp.open(TestApp.nextStarted(screen));
        assertEquals(View.GONE, docs.findViewById(R.id.elec_doc_upload_btn).getVisibility());
    }

    @Test
    public void firstPostRefusesHandOnAndRollback() throws Exception {
        BillDetailActivity screen = openTodo("1002");
        String refusal = screen.getString(R.string.first_post_can_not_send_bill);
        assertEquals(refusal, toastAfter(() -> TestApp.click(screen, R.id.bill_detail_transfer_btn)));
        assertEquals(refusal, toastAfter(() -> TestApp.click(screen, R.id.bill_detail_billback_btn)));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void handOnAndRollbackOpenTheTransferScreen() throws Exception {
        BillDetailActivity screen = openTodo("1001");
        TestApp.click(screen, R.id.bill_detail_transfer_btn);
        Intent on = TestApp.nextStarted(screen);
        assertEquals(BillTransferActivity.class.getName(), on.getComponent().getClassName());
        BillTransferIntent t = transfer(on);
        assertEquals("0", t.getPostType());
        assertEquals("act_bm", t.getActivityDefId());
        TestApp.click(screen, R.id.bill_detail_billback_btn);
        assertEquals("1", transfer(TestApp.nextStarted(screen)).getPostType());
    }

    static View popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static BillTransferIntent transfer(Intent i) {
        for (String key : i.getExtras().keySet()) {
            if (i.getExtras().get(key) instanceof BillTransferIntent) return (BillTransferIntent) i.getExtras().get(key);
        }
        throw new AssertionError("no transfer extras in " + i);
    }

    @Test
    public void moreMenuChecksTheServerBeforeCoHandlingAndAddSign() throws Exception {
        BillDetailActivity screen = openTodo("1001");
        TestApp.click(screen, R.id.bill_detail_more_btn);
        assertEquals("该流程不支持协办！", toastAfter(() -> popup().findViewById(R.id.tv_cooperate).performClick()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        BillDetailActivity other = openTodo("zhaoliu", "1006");
        assertEquals(other.getString(R.string.the_post_can_not_rollback_bill),
                toastAfter(() -> TestApp.click(other, R.id.bill_detail_billback_btn)));
        TestApp.click(other, R.id.bill_detail_more_btn);
        popup().findViewById(R.id.tv_cooperate).performClick();
        BillTransferIntent co = transfer(TestApp.nextStarted(other));
        assertEquals(1, co.getTransferType());
        TestApp.click(other, R.id.bill_detail_more_btn);
        popup().findViewById(R.id.tv_extra).performClick();
        Intent extra = TestApp.nextStarted(other);
        assertEquals(ExtraAndCooperateBillTranferActivity.class.getName(), extra.getComponent().getClassName());
        assertEquals(0, transfer(extra).getTransferType());
    }

    /** The list's own rows, without the refresh header the list adds. */
    static android.widget.ListAdapter rows(ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Opens the bill's history from the detail and waits for its entries. */
    static ListView history(BillDetailActivity screen, int entries) throws Exception {
        TestApp.click(screen, R.id.bill_operate_to_locus);
        Intent next = TestApp.nextStarted(screen);
        assertEquals(LocusViewActivity.class.getName(), next.getComponent().getClassName());
        ListView list = TestApp.open(next).findViewById(R.id.approval_view_detail_list);
        TestApp.idleUntil(() -> list.getAdapter() != null && rows(list).getCount() == entries, 8000);
        return list;
    }

    @Test
    public void historyNewestFirstWithSignatureAndVoice() throws Exception {
        ListView list = history(openTodo("1001"), 2);
        // the step in progress (张三) comes first, the submission (王五) last
        assertEquals("张三", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.approval_person)).getText().toString());
        View submitted = rows(list).getView(1, null, list);
        assertEquals("王五", ((TextView) submitted.findViewById(R.id.approval_person)).getText().toString());
        android.widget.ImageView sign = submitted.findViewById(R.id.approval_signature_iv);
        TestApp.idleUntil(() -> sign.getDrawable() != null, 8000);
        assertTrue(sign.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(View.VISIBLE, submitted.findViewById(R.id.approval_voice_layout).getVisibility());
        // the voice note is fetched, kept on the device and played
        String activityId = ((com.syrotro.gris.module.BillLocus) rows(list).getItem(1)).getActivityId();
        java.io.File voice = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "gris/voice/" + activityId + ".aac");
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(voice.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 0));
        submitted.findViewById(R.id.approval_onen_voice_btn).performClick();
        TestApp.idleUntil(() -> voice.length() > 0, 8000);
        assertTrue(java.util.Arrays.equals(server.getState().attachment(activityId, "activityVoice"), java.nio.file.Files.readAllBytes(voice.toPath())));
    }

    static android.graphics.drawable.Drawable sign(ListView list, int row) {
        return ((android.widget.ImageView) rows(list).getView(row, null, list).findViewById(R.id.approval_signature_iv)).getDrawable();
    }

    @Test
    public void eachStepOfTheHistoryShowsItsOwnSignature() throws Exception {
        // zhangsan hands 1001 on with his 2 x 2 signature, then lisi sends it back to him
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        java.util.Map<String, String> p = new java.util.HashMap<>();
        p.put("activityId", "1001");
        p.put("postType", "0");
        server.getState().processBill("U001", p, java.util.Collections.singletonMap("activityWriteImage", png.toByteArray()));
        p.put("postType", "3");
        server.getState().processBill("U002", p, null);
        ListView list = history(openTodo("1001"), 4);
        // newest first: 张三 now, 李四's return, 张三's approval, 王五's submission (a 1 x 1 signature)
        TestApp.idleUntil(() -> sign(list, 2) != null && sign(list, 3) != null, 8000);
        assertEquals(2, ((android.graphics.drawable.BitmapDrawable) sign(list, 2)).getBitmap().getWidth());
        assertEquals(1, ((android.graphics.drawable.BitmapDrawable) sign(list, 3)).getBitmap().getWidth());
    }

    @Test
    public void billOfAccountTypeShowsItsAccountLines() throws Exception {
        BillDetailActivity screen = openTodo("sunqi@partner.example", "1017");
        ListView main = screen.findViewById(R.id.bill_detail_main_table);
        assertEquals("借：会议费", ((TextView) main.getAdapter().getView(0, null, main).findViewById(R.id.bill_detail_item_xmmc)).getText().toString());
    }

    static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    @Test
    public void documentsListOpenDownloadAndUpload() throws Exception {
        BillDetailActivity screen = openTodo("1001");
        TestApp.click(screen, R.id.bill_operate_elec_doc_btn);
        Intent docsIntent = TestApp.nextStarted(screen);
        assertEquals(ElecDocActivity.class.getName(), docsIntent.getComponent().getClassName());
        Activity docs = TestApp.open(docsIntent);
        ListView list = docs.findViewById(R.id.elec_doc_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, docs.findViewById(R.id.elec_doc_upload_btn).getVisibility());
        // an image opens the gallery, a converted document the web view
        tapRow(list, 0);
        Intent gallery = TestApp.nextStarted(docs);
        assertEquals(ActivityShowFile.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getStringExtra("docFileUrls").contains("resId=DOC1001-1"));
        Activity shown = TestApp.open(gallery);
        android.widget.ImageView image = shown.findViewById(R.id.pinchImageView);
        TestApp.idleUntil(() -> image.getDrawable() != null, 8000);
        assertEquals(1, image.getDrawable().getIntrinsicWidth());
        tapRow(list, 2);
        assertEquals(SimpleWebViewActivity.class.getName(), TestApp.nextStarted(docs).getComponent().getClassName());
        // any other file is downloaded and handed to a viewer
        tapRow(list, 1);
        Intent viewer = TestApp.nextStarted(docs);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        // a file picked on the device is uploaded to the bill
        java.io.File picked = new java.io.File(docs.getCacheDir(), "补充说明.txt");
        java.nio.file.Files.write(picked.toPath(), "补充".getBytes("UTF-8"));
        docs.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.upload_photo_start_gallery));
        Intent chooser = TestApp.nextStarted(docs);
        shadowOf(docs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        // while it uploads, its row opens nothing and the others open as before
        tapRow(list, 0);
        tapRow(list, 1);
        assertEquals(ActivityShowFile.class.getName(), TestApp.nextStarted(docs).getComponent().getClassName());
        TestApp.idleUntil(() -> server.getState().document("DOC1001-4-U001") != null, 8000);
        assertEquals(4, list.getAdapter().getCount());
        TestApp.idleUntil(() -> "补充说明".equals(((com.syrotro.gris.module.Electronicdoc) list.getAdapter().getItem(0)).getFileName())
                && !((com.syrotro.gris.module.Electronicdoc) list.getAdapter().getItem(0)).isUpload(), 8000);
        assertEquals("DOC1001-4-U001", ((com.syrotro.gris.module.Electronicdoc) list.getAdapter().getItem(0)).getUuid());
        // a picked file the provider names but the device no longer has
        android.net.Uri gone = android.net.Uri.parse("content://com.android.externalstorage.documents/document/99");
        shadowOf(docs.getContentResolver()).setCursor(gone, new org.robolectric.fakes.BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return "_data".equals(column) ? 0 : -1; }
            @Override public String getString(int column) { return new java.io.File(docs.getCacheDir(), "已删除.pdf").getPath(); }
            @Override public void close() { }
        });
        docs.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.upload_photo_start_gallery));
        Intent again = TestApp.nextStarted(docs);
        assertEquals("文件不存在", toastAfter(() -> shadowOf(docs).receiveResult(again, Activity.RESULT_OK, new Intent().setData(gone))));
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void complianceFormThenTransferScreen() throws Exception {
        BillDetailActivity screen = openTodo("zhaoliu", "1006");
        TestApp.click(screen, R.id.bill_detail_transfer_btn);
        Intent formIntent = TestApp.nextStarted(screen);
        assertEquals(ActivityHeGui.class.getName(), formIntent.getComponent().getClassName());
        Activity form = TestApp.open(formIntent);
        ListView list = form.findViewById(R.id.listview);
        TestApp.idleUntil(() -> list.getAdapter() != null, 3000);
        // head, two clauses, opinion
        assertEquals(4, list.getAdapter().getCount());
        // saving with a clause unanswered is refused
        View first = list.getAdapter().getView(1, null, list);
        ((ViewGroup) first.findViewById(R.id.div_signle_box)).getChildAt(0).performClick();
        assertEquals("有未选择的条款，请检查", toastAfter(() -> TestApp.click(form, R.id.tv_done)));
        View second = list.getAdapter().getView(2, null, list);
        ((ViewGroup) second.findViewById(R.id.div_signle_box)).getChildAt(2).performClick();
        ((android.widget.EditText) list.getAdapter().getView(3, null, list).findViewById(R.id.edit_desc)).setText("已审查");
        TestApp.click(form, R.id.tv_done);
        // saved on the server, then the detail opens the transfer screen
        Intent transferIntent = TestApp.nextStarted(screen);
        assertEquals(BillTransferActivity.class.getName(), transferIntent.getComponent().getClassName());
        assertEquals("0", transfer(transferIntent).getPostType());
        com.alibaba.fastjson.JSONObject saved = server.getState().complianceAnswers("1006");
        assertEquals("1", saved.getJSONObject("flags").getString("HG001-1"));
        assertEquals("2", saved.getJSONObject("flags").getString("HG001-2"));
        assertEquals("已审查", saved.getString("sumary"));
    }

    @Test
    public void emptyAndZeroAmountItemsAreDropped() throws Exception {
        BillDetailActivity screen = openTodo("1001");
        ListView main = screen.findViewById(R.id.bill_detail_main_table);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < main.getAdapter().getCount(); i++) {
            names.add(((TextView) main.getAdapter().getView(i, null, main).findViewById(R.id.bill_detail_item_xmmc)).getText().toString());
        }
        // "借款冲销 ￥0" and the empty "备注" are not shown
        assertEquals(java.util.Arrays.asList("报销人", "报销金额", "事由"), names);
        // the sub-table's third row has only an empty cell and is dropped; rows are numbered from 1
        ViewGroup rows = screen.findViewById(R.id.bill_detail_sub_table_content_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.bill_detail_sub_table_tiem_no)).getText().toString());
        ViewGroup second = rows.getChildAt(1).findViewById(R.id.bill_detail_sub_table_tiem_xm_layout);
        assertEquals(2, second.getChildCount());
    }

    @Test
    public void handOnChecksCooperateConfirmBeforeCompliance() throws Exception {
        // 1009 waits for a co-handling confirmation and its step also asks for the compliance form
        BillDetailActivity screen = openTodo("zhaoliu", "1009");
        TestApp.click(screen, R.id.bill_detail_transfer_btn);
        Intent next = TestApp.nextStarted(screen);
        assertEquals(ExtraAndCooperateBillTranferActivity.class.getName(), next.getComponent().getClassName());
        BillTransferIntent t = transfer(next);
        assertTrue(t.isCooperateConfirm());
        assertEquals(1, t.getTransferType());
        assertEquals("李四", t.getUserName());
        assertEquals("财务审核", t.getPostName());
    }
}
