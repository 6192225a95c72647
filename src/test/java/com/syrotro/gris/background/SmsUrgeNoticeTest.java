package com.syrotro.gris.background;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** An incoming SMS reaches the manifest SMS receiver, which logs its body and sender (all the code does with it). */
@RunWith(RobolectricTestRunner.class)
public class SmsUrgeNoticeTest {
    /** A GSM SMS-DELIVER PDU from 13800138000 with a UCS-2 body. */
    private static byte[] deliverPdu(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        int[] head = {0x00, 0x04, 0x0B, 0x81, 0x31, 0x08, 0x10, 0x83, 0x00, 0xF0, 0x00, 0x08,
                0x62, 0x21, 0x61, 0x12, 0x00, 0x00, 0x00, text.length};
        for (int b : head) pdu.write(b);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    @Test
    public void incomingSmsIsLoggedWithItsSender() {
        ShadowLog.clear();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu("任务吧：单据1001请尽快审批")});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReceivingSMSReceiver")) logged.add(item.msg);
        assertEquals(2, logged.size());
        assertEquals("任务吧：单据1001请尽快审批", logged.get(0));
        assertEquals("13800138000", logged.get(1));
    }
}
