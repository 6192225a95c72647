package com.syrotro.gris.sms;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * On each change, scans rows newer than lastId and posts the first body containing "任务吧" to the
 * handler.
 */
public class SmsObserver extends ContentObserver {
    private static final String[] projection = new String[]{"_id", "type", "address", "body", "date", "thread_id", "read", "protocol"};
    private ContentResolver resolver;
    /**
     * Static, so it is shared by every observer. It starts at 0, so the first change scans from
     * the lowest ids.
     */
    private static int lastId = 0;
    private Handler handler;

    public SmsObserver(ContentResolver resolver, Handler handler) {
        super(handler);
        this.resolver = resolver;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.i("SMSObserver", "onChange : " + selfChange + "; " + lastId + "; _id > %s and (type = 1 or type = 2)");
        super.onChange(selfChange);

        // Types 1 and 2 are the inbox and sent boxes of the Android SMS provider.
        Cursor cursor = this.resolver.query(SmsColumns.contentUri, projection, String.format("_id > %s and (type = 1 or type = 2)", lastId), null, null);
        int id = 0;
        int type = 1;
        String phone = "";
        String body = "";
        int protocol = 0;

        boolean isFind = false;
        int i = 0;
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
            type = cursor.getInt(1);
            phone = cursor.getString(2);
            body = cursor.getString(3);
            protocol = cursor.getInt(7);
            // After a match, only the next row moves lastId, and the scan ends there. If the match
            // was the last row, lastId stays where it was.
            if (isFind) {
                lastId = id;
                break;
            } else if (protocol == 0 && body != null && body.contains("任务吧")) {
                MessageItem item = new MessageItem();
                item.setId(id);
                item.setType(type);
                item.setPhone(phone);
                item.setBody(body);
                item.setProtocol(protocol);

                Message message = new Message();
                message.obj = item;
                this.handler.sendMessage(message);

                isFind = true;
            } else {
                if (id > lastId) {
                    lastId = id;
                }
            }
            // Caps the scan at 12 rows per change: the twelfth row has i == 11.
            if (i > 10) {
                break;
            }
            i++;
        }
    }
}
