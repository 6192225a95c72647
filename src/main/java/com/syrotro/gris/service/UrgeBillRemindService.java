package com.syrotro.gris.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.syrotro.android.tools.helpers.DeviceUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.ui.activity.UrgeBillRemindActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls for urge bills while the service lives. Results open a full-screen activity when the
 * screen is locked, or show a notification when the app is in the background.
 */
public class UrgeBillRemindService extends Service {
    private Timer timer;
    /**
     * Work hours are compared as HHmmss integers, so "8:30:00" becomes 83000 and "18:00:00"
     * becomes 180000.
     */
    private String workStartTime = "8:30:00";
    private String workEndTime = "18:00:00";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These handlers are created in onCreate on the main thread. Replies and startActivity
        // therefore run on the main looper.
        Handler urgeBillHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                BillList billList = (BillList) msg.obj;
                // An empty list does nothing, and with the app in the foreground and the screen
                // unlocked nothing is shown either.
                if (billList.getBillList().size() > 0) {
                    if (DeviceUtils.isKeyguardLocked(UrgeBillRemindService.this)) {
                        DeviceUtils.wakeUpScreen(UrgeBillRemindService.this);

                        Intent intent = new Intent(UrgeBillRemindService.this, UrgeBillRemindActivity.class);
                        intent.putExtra("urgeBillList", billList);
                        // NEW_TASK is needed because the activity is started from a Service
                        // context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        UrgeBillRemindService.this.startActivity(intent);
                    } else if (DeviceUtils.isAppInBackground(UrgeBillRemindService.this)) {
                        showNotification(billList);
                    }
                }
            }
        };

        final Handler remindHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The server is queried only while the screen is locked or the app is in the
                // background.
                if (DeviceUtils.isKeyguardLocked(UrgeBillRemindService.this)
                        || DeviceUtils.isAppInBackground(UrgeBillRemindService.this)) {

                    PrefsHelper helper = PrefsHelper.getInstance();
                    boolean isUseRemind = helper.getBoolean("isUseUrgeBillRemind", false);
                    boolean isUseRemindForWorkTime = helper.getBoolean("isUseUrgeBillRemindForWorkTime", false);

                    // 只在工作时间提醒时，不是工作时间，不进行处理
                    if (isUseRemind && isUseRemindForWorkTime) {
                        int nowTime = toTimeInt(new Date());
                        int workStart = toTimeInt(parseTime(workStartTime));
                        int workEnd = toTimeInt(parseTime(workEndTime));

                        Log.d("nowTime", nowTime + "");
                        Log.d("workStartTime", workStart + "");
                        Log.d("workEndTime", workEnd + "");

                        // Both bounds are excluded, so exactly 83000 or 180000 also skips the
                        // poll.
                        if (nowTime <= workStart || nowTime >= workEnd) {
                            return;
                        }
                    }

                    LoginUser loginUser = LoginHandle.getUser();
                    AppContext appContext = (AppContext) getApplication();
                    Map<String, Object> requestParams = new HashMap<>();
                    requestParams.put("userCode", loginUser.getUserCode());
                    appContext.getUrgeBillList(UrgeBillRemindService.this, urgeBillHandler, requestParams);

                }
            }
        };

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // The timer thread only posts a message; the checks and the request run on the
                // handler's thread.
                remindHandler.sendEmptyMessage(0);
            }
        };

        // First poll after 10 s, then every 30 s.
        timer.schedule(timerTask, 10000, 30000);
    }

    @SuppressLint("NewApi")
    private void showNotification(BillList billList) {
        String str = "你有" + billList.getBillList().size() + "条新的催办单据";

        NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(this);
        // From API 26 a notification is shown only on a channel.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            mgr.createNotificationChannel(new android.app.NotificationChannel("urge_bill", "催办提醒", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("urge_bill");
        }

        Intent contentIntent = new Intent("com.syrotro.gris.UPDATE_URGE_BILL");
        contentIntent.putExtra("isOpenUrgeBill", true);
        contentIntent.setPackage(getPackageName());
        // Request codes 0 and 1 keep the two PendingIntents apart. The intents differ only by an
        // extra, so a shared code would make FLAG_UPDATE_CURRENT merge them.
        PendingIntent contentIntent_pi = PendingIntent.getBroadcast(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent cancelIntent = new Intent("com.syrotro.gris.UPDATE_URGE_BILL");
        cancelIntent.putExtra("isOpenUrgeBill", false);
        cancelIntent.setPackage(getPackageName());
        PendingIntent cancelIntent_pi = PendingIntent.getBroadcast(this, 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setSmallIcon(R.drawable.notification_logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_logo));
        builder.setTicker(str);
        builder.setContentTitle("催办提醒");
        builder.setContentText(str);
        builder.setContentIntent(contentIntent_pi);
        builder.setDeleteIntent(cancelIntent_pi);

        Notification notif = builder.build();
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        notif.defaults = Notification.DEFAULT_SOUND;
        notif.audioStreamType = -1;

        // A fixed id of 1 means each new notification replaces the previous one.
        mgr.notify(1, notif);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * If parsing fails, the current time is returned instead.
     */
    private Date parseTime(String timeStr) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            date = dateFormat.parse(timeStr);
        } catch (ParseException e) {
            Log.e(getClass().getSimpleName(), "输入的日期格式有误！");
        }

        return date;
    }

    /**
     * Returns 0 if formatting does not give a number. A leading zero is dropped, so 08:30:00
     * becomes 83000.
     */
    private int toTimeInt(Date date) {
        int time = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
        try {
            time = Integer.parseInt(dateFormat.format(date));
        } catch (NumberFormatException e) {
            Log.e(getClass().getSimpleName(), "日期转换出错");
        }
        return time;
    }

}
