package com.syrotro.gris.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.module.BillTransferIntent;
import com.syrotro.gris.module.PostInfo;
import com.syrotro.gris.module.Unit;
import com.syrotro.gris.ui.activity.ProcessCompleteActivity;
import com.syrotro.gris.widget.SignEditText;
import com.syrotro.gris.uiextend.activity.BillTransferActivity;
import com.syrotro.gris.uiextend.activity.SelectUnitPostAndPersonActivity;
import com.syrotro.stub.server.WorkflowServer;

import org.junit.After;
import org.junit.Before;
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
    private WorkflowServer server;

    @Before
    public void startServer() throws Exception {
        server = WorkflowServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the transfer screen as BillDetailActivity's hand-on / roll-back buttons do. */
    static Activity openTransfer(Activity from, String activityId, String title, String postType) throws Exception {
        BillTransferIntent intent = new BillTransferIntent();
        intent.setActivityId(activityId);
        intent.setTransferBillName(title);
        intent.setTypeId(activityId.split("-")[1]);
        intent.setPostType(postType);
        intent.setSystemCode("1");
        BillTransferActivity.launchDetail(from, intent, 17);
        return TestApp.open(TestApp.nextStarted(from));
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
