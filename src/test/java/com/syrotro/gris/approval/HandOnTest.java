package com.syrotro.gris.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.BillTransferIntent;
import com.syrotro.gris.module.NextPost;
import com.syrotro.gris.module.PostInfo;
import com.syrotro.gris.module.Unit;
import com.syrotro.gris.ui.activity.ProcessCompleteActivity;
import com.syrotro.gris.widget.SignEditText;
import com.syrotro.gris.uiextend.activity.BillTransferActivity;
import com.syrotro.gris.uiextend.activity.SelectUnitPostAndPersonActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class HandOnTest {
    static final String BILL_1001 = "BX-BX01-BX202612001-5001-2-1001-U001-01";
    @Rule
    public final TestApp.Server server = new TestApp.Server();

    /** Opens the transfer screen as BillDetailActivity's hand-on / roll-back buttons do. */
    static Activity openTransfer(Activity from, String activityId, String title, String postType) throws Exception {
        return openTransfer(from, activityId, title, postType, null);
    }

    /** The same for a bill under a sign rule, which BillDetailActivity passes on. */
    static Activity openTransfer(Activity from, String activityId, String title, String postType, String signRule) throws Exception {
        BillTransferIntent intent = new BillTransferIntent();
        intent.setSignRule(signRule);
        intent.setActivityId(activityId);
        intent.setTransferBillName(title);
        intent.setTypeId(activityId.split("-")[1]);
        intent.setPostType(postType);
        intent.setSystemCode("1");
        BillTransferActivity.launchDetail(from, intent, 17);
        Activity transfer = TestApp.open(TestApp.nextStarted(from));
        // The post rows are built when the server's answer arrives.
        TestApp.idleUntil(() -> transfer.findViewById(R.id.tv_bill_post_person_name) != null, 30000);
        return transfer;
    }

    @Test
    public void handBillOnToChosenReceiver() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        Activity transfer = openTransfer(main, BILL_1001, "王五北京差旅费报销", "0");
        TextView person = transfer.findViewById(R.id.tv_bill_post_person_name);
        TestApp.idleUntil(() -> person.isShown() && person.getText().length() > 0, 8000);
        person.performClick();
        Intent select = TestApp.nextStarted(transfer);
        assertEquals(SelectUnitPostAndPersonActivity.class.getName(), select.getComponent().getClassName());
        Activity chooser = TestApp.open(select);
        ListView persons = chooser.findViewById(R.id.select_receive_person_list);
        TestApp.idleUntil(() -> persons.getAdapter() != null && persons.getAdapter().getCount() > 2, 8000);
        int lisi = 1;
        while (!"U002".equals(((PostInfo.PostUser) persons.getAdapter().getItem(lisi)).getYhdm())) lisi++;
        persons.performItemClick(null, lisi, 0);
        shadowOf(transfer).receiveResult(select, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("李四", person.getText().toString());
        ((EditText) transfer.findViewById(R.id.et_bill_suggestion)).setText("同意报销");
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        Intent done = TestApp.nextStarted(transfer);
        assertEquals(ProcessCompleteActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(server.getState().todoList("U002").toString().contains("BX202612001"));
        assertTrue(server.getState().doneList("U001").toString().contains("BX202612001"));
        assertTrue(server.getState().processLocus("U001", "1001").toString().contains("同意报销"));
    }

    @Test
    public void handOnWithHandwritingAndVoice() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        Activity transfer = openTransfer(main, BILL_1001, "王五北京差旅费报销", "0");
        TextView person = transfer.findViewById(R.id.tv_bill_post_person_name);
        TestApp.idleUntil(() -> person.getText().length() > 0, 8000);
        TestApp.click(transfer, R.id.btn_suggestion_tablet);
        View tablet = transfer.findViewById(R.id.bill_transfer_post_tablet);
        TestApp.idleUntil(() -> tablet.getWidth() > 0, 3000);
        tablet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tablet.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        tablet.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 30, 0));
        SignEditText sign = transfer.findViewById(R.id.et_bill_suggestion_tablet);
        TestApp.idleUntil(() -> sign.getSignature() != null, 8000);
        TestApp.click(transfer, R.id.btn_suggestion_voice);
        MediaRecorder recorder = mediaRecorder(transfer);
        // Robolectric's recorder writes no file: put the bytes where the recorder was told to write.
        Files.write(Paths.get(shadowOf(recorder).getOutputPath()), new byte[]{1, 2, 3, 4});
        TestApp.idleUntil(() -> false, 300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.voice_finish).performClick();
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        TestApp.nextStarted(transfer);
        assertEquals(4, server.getState().attachment("1001", "activityVoice").length);
        assertTrue(server.getState().attachment("1001", "activityWriteImage").length > 0);
    }

    @Test
    public void voiceNoteStopsAtSixtySeconds() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        Activity transfer = openTransfer(main, BILL_1001, "王五北京差旅费报销", "0");
        TestApp.click(transfer, R.id.btn_suggestion_voice);
        MediaRecorder recorder = mediaRecorder(transfer);
        assertEquals(60000, shadowOf(recorder).getMaxDuration());
        TestApp.idleUntil(() -> false, 300);
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.rl_bill_suggestion_voice_layout).getVisibility());
        // Recording again after the limit starts a new recording at the first tap.
        TestApp.click(transfer, R.id.btn_bill_suggestion_reset_recorder);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(recorder, mediaRecorder(transfer));
    }

    @Test
    public void missingUnitChoiceIsToldThenTheChosenUnitIsSent() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        Activity transfer = openTransfer(main, "BX-BX01-BX202612002-5002-1-1002-U001-01", "张三办公用品报销", "0");
        TextView person = transfer.findViewById(R.id.tv_bill_post_person_name);
        TestApp.idleUntil(() -> person.getText().length() > 0, 8000);
        person.performClick();
        assertEquals(transfer.getString(R.string.select_unit_please), toast());
        ShadowToast.reset();
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        assertEquals(transfer.getString(R.string.select_unit_please), toast());

        TestApp.click(transfer, R.id.tv_bill_transfer_unit_name);
        Intent select = TestApp.nextStarted(transfer);
        Activity chooser = TestApp.open(select);
        ListView units = chooser.findViewById(R.id.select_unit_list);
        TestApp.idleUntil(() -> units.getAdapter() != null && units.getAdapter().getCount() > 2, 8000);
        int unit = 1;
        while (!"0102".equals(((Unit) units.getAdapter().getItem(unit)).getUnitCode())) unit++;
        units.performItemClick(null, unit, 0);
        // The post's default receiver stands, so choosing the unit completes the choice.
        assertTrue(chooser.isFinishing());
        shadowOf(transfer).receiveResult(select, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("综合管理部", ((TextView) transfer.findViewById(R.id.tv_bill_transfer_unit_name)).getText().toString());
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        TestApp.nextStarted(transfer);
        assertTrue(server.getState().todoList("U003").toString().contains("BX202612002"));
    }

    /** The activityId of a bill pending at the user. */
    static String pending(TestApp.Server server, String user, String billId) {
        return server.getState().todoList(user).stream().map(o -> ((JSONObject) o).getString("activityId"))
                .filter(id -> id.contains("-" + billId + "-")).findFirst().get();
    }

    static TextView person(Activity transfer, int row) {
        ViewGroup rows = transfer.findViewById(R.id.bill_transfer_post_layout_container);
        return rows.getChildAt(row).findViewById(R.id.tv_bill_post_person_name);
    }

    /** The list on the chooser's page in view. */
    static ListView page(Activity chooser, int list) throws Exception {
        int page = ((android.support.v4.view.ViewPager) chooser.findViewById(R.id.select_unit_post_person_view_pager)).getCurrentItem();
        ListView view = ((java.util.List<View>) field(chooser, "pageViews")).get(page).findViewById(list);
        TestApp.idleUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() > 1, 8000);
        return view;
    }

    /** Opens the receiver chooser of a countersign row, toggles the users, confirms and hands the result back. */
    static void toggleSigners(Activity transfer, int row, String... codes) throws Exception {
        person(transfer, row).performClick();
        Intent select = TestApp.nextStarted(transfer);
        Activity chooser = TestApp.open(select);
        // Each post has its own receiver page; the row's page is the one in view.
        ListView persons = page(chooser, R.id.select_receive_person_list);
        for (String code : codes) {
            for (int i = 1; i < persons.getAdapter().getCount(); i++) {
                Object user = persons.getAdapter().getItem(i);
                if (user instanceof PostInfo.PostUser && code.equals(((PostInfo.PostUser) user).getYhdm())) persons.performItemClick(null, i, 0);
            }
        }
        TestApp.click(chooser, R.id.tv_next_step);
        shadowOf(transfer).receiveResult(select, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void postChosenByTheHandlerComesFirstAndCopyToPersonsShow() throws Exception {
        Activity main = TestApp.login("sunqi@partner.example", "123456");
        Activity transfer = openTransfer(main, pending(server, "U005", "1012"), "孙七办公室改造申请", "0");
        TextView post = transfer.findViewById(R.id.tv_bill_post_name);
        String choosePost = transfer.getString(R.string.select_post_please);
        TestApp.idleUntil(() -> choosePost.equals(post.getText().toString()), 8000);
        // MOBILE_IS_DISPLAY_CSR is "1": the company's other users are listed as copy-to persons.
        TestApp.idleUntil(() -> transfer.findViewById(R.id.bill_transfer_copy_layout).isShown(), 8000);
        int others = server.getState().copySendPersons("U005", "01").getJSONArray("yhdmList").size();
        assertEquals("抄送人（" + others + "）", ((TextView) transfer.findViewById(R.id.copy_title)).getText().toString());
        assertTrue(((TextView) transfer.findViewById(R.id.text_bill_copy)).getText().toString().contains("张三;"));
        person(transfer, 0).performClick();
        assertEquals(choosePost, toast());
        ShadowToast.reset();
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        assertEquals(choosePost, toast());

        TestApp.click(transfer, R.id.tv_bill_transfer_post_name);
        Intent select = TestApp.nextStarted(transfer);
        Activity chooser = TestApp.open(select);
        ListView posts = chooser.findViewById(R.id.select_post_list);
        TestApp.idleUntil(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2, 8000);
        int audit = 1;
        while (!"财务审核".equals(((NextPost) posts.getAdapter().getItem(audit)).getPostName())) audit++;
        posts.performItemClick(null, audit, 0);
        shadowOf(transfer).receiveResult(select, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("财务审核", ((TextView) transfer.findViewById(R.id.tv_bill_transfer_post_name)).getText().toString());
        assertEquals("李四", person(transfer, 0).getText().toString());
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        TestApp.nextStarted(transfer);
        assertTrue(server.getState().todoList("U002").toString().contains("XZ202612012"));
    }

    @Test
    public void pastTheFirstStepThePostThenItsUnitAreChosen() throws Exception {
        Activity main = TestApp.login("sunqi@partner.example", "123456");
        Activity transfer = openTransfer(main, pending(server, "U005", "1015"), "王五年终总结会申请", "0");
        TextView post = transfer.findViewById(R.id.tv_bill_post_name);
        TestApp.idleUntil(() -> transfer.getString(R.string.select_post_please).equals(post.getText().toString()), 8000);
        TestApp.click(transfer, R.id.tv_bill_transfer_post_name);
        Intent select = TestApp.nextStarted(transfer);
        Activity chooser = TestApp.open(select);
        ListView posts = page(chooser, R.id.select_post_list);
        int audit = 1;
        while (!"财务审核".equals(((NextPost) posts.getAdapter().getItem(audit)).getPostName())) audit++;
        posts.performItemClick(null, audit, 0);
        // the post lets the handler choose the unit; its default receiver stands, so the unit completes the choice
        ListView units = page(chooser, R.id.select_unit_list);
        int unit = 1;
        while (!"0101".equals(((Unit) units.getAdapter().getItem(unit)).getUnitCode())) unit++;
        units.performItemClick(null, unit, 0);
        assertTrue(chooser.isFinishing());
        shadowOf(transfer).receiveResult(select, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("财务审核", ((TextView) transfer.findViewById(R.id.tv_bill_transfer_post_name)).getText().toString());
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        assertEquals(ProcessCompleteActivity.class.getName(), TestApp.nextStarted(transfer).getComponent().getClassName());
        assertTrue(server.getState().todoList("U002").toString().contains("HW202612015"));
    }

    @Test
    public void countersignersAreChosenOnceEach() throws Exception {
        Activity main = TestApp.login("sunqi@partner.example", "123456");
        Activity transfer = openTransfer(main, pending(server, "U005", "1013"), "王五办公家具申请", "0");
        ViewGroup rows = transfer.findViewById(R.id.bill_transfer_post_layout_container);
        TestApp.idleUntil(() -> rows.getChildCount() == 2, 8000);
        // Both posts default to all their users: 李四 sits in both.
        assertEquals("李四,张三", person(transfer, 0).getText().toString());
        assertEquals("李四", person(transfer, 1).getText().toString());
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        assertEquals(transfer.getString(R.string.csr_can_not_repeat), toast());
        ShadowToast.reset();
        toggleSigners(transfer, 0, "U002", "U001");
        assertEquals("", person(transfer, 0).getText().toString());
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        assertEquals(transfer.getString(R.string.select_receiver_please), toast());
        toggleSigners(transfer, 0, "U001");
        assertEquals("张三", person(transfer, 0).getText().toString());
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        assertEquals(ProcessCompleteActivity.class.getName(), TestApp.nextStarted(transfer).getComponent().getClassName());
        assertTrue(server.getState().todoList("U001").toString().contains("XZ202612013"));
        assertTrue(server.getState().todoList("U002").toString().contains("XZ202612013"));
    }

    @Test
    public void countersignerAbstainsUnderAPercentRule() throws Exception {
        Activity main = TestApp.login("sunqi@partner.example", "123456");
        String activityId = pending(server, "U005", "1014");
        String rule = server.getState().billDetail("U005", activityId, false).getString("signRule");
        Activity transfer = openTransfer(main, activityId, "王五年会场地申请", "0", rule);
        TestApp.idleUntil(() -> person(transfer, 0).getText().length() > 0, 8000);
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.radio_group_sign).getVisibility());
        TestApp.click(transfer, R.id.btn_abastain);
        assertEquals(transfer.getString(R.string.abstain_from_voting), ((EditText) transfer.findViewById(R.id.et_bill_suggestion)).getText().toString());
        TestApp.click(transfer, R.id.btn_bill_transger_send);
        Activity done = TestApp.open(TestApp.nextStarted(transfer));
        // 李四 agreed before; an abstention leaves 1 of 1 yes/no votes agreeing, over the 60 % rule.
        assertEquals("同意1票，不同意0票，弃权1票，会签通过", ((TextView) done.findViewById(R.id.sign_result_text)).getText().toString());
        assertTrue(server.getState().todoList("U002").toString().contains("XZ202612014"));
        assertFalse(server.getState().todoList("U005").toString().contains("XZ202612014"));
        assertTrue(server.getState().processLocus("U005", "1014").toString().contains("弃权"));
    }

    /** The latest toast, once the main thread has shown it (DialogUtils shows toasts through the main looper). */
    static String toast() throws InterruptedException {
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The MediaRecorder the screen's VoiceRecorder is recording with. */
    static MediaRecorder mediaRecorder(Activity transfer) throws Exception {
        Object voice = field(transfer, "voiceRecorder");
        return (MediaRecorder) field(field(voice, "recorder"), "mediaRecorder");
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
