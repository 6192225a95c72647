/*
 * Home-screen widget that draws a to-do bill count badge. Two paths set the static badgeCount and
 * then call updateWidgets. onUpdate asks AppContext.getTodoList for the list and counts it when a
 * Handler message with what 2 arrives. A broadcast with forceUpdateAction instead reads the count
 * stored under badgeCountKey. updateWidgets redraws every given widget ID from that shared count.
 */
package com.syrotro.gris.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.module.BillList;

import java.util.HashMap;
import java.util.Map;

/**
 * 桌面小部件
 */

public class BadgeWidget extends AppWidgetProvider {

    /**
     * Broadcasting this action redraws all widgets from the stored count without fetching the
     * list.
     */
    public static String forceUpdateAction = "com.syrotro.gris.widget.FORCE_WIDGET_UPDATE";
    /**
     * Preference key read on a force update; a missing value counts as 0 and hides the badge.
     */
    public static String badgeCountKey = "widgetBadgeBillCount";
    /**
     * Static so the value is shared by the handler callback and whichever provider instance
     * handles the broadcast.
     */
    private static int badgeCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts, such as an update that leads to
        // onUpdate, before the custom action is checked.
        super.onReceive(context, intent);
        if(forceUpdateAction.equals(intent.getAction())){
            badgeCount = PrefsHelper.getInstance().getInt(badgeCountKey, 0);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Looks up every widget ID placed for this provider, not just the IDs from one
            // broadcast.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BadgeWidget.class));
            this.updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Only message code 2 is handled, and its obj must be a BillList. Any other code is
        // ignored and the widgets stay as they were.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 2:
                        BillList billList = (BillList)msg.obj;
                        badgeCount = billList.getBillList().size();
                        BadgeWidget.this.updateWidgets(context, appWidgetManager, appWidgetIds);
                        break;
                }
            }
        };
        // With no logged-in user nothing is fetched and the widgets are not redrawn.
        if(LoginHandle.getUser() != null){
            AppContext app = (AppContext)context.getApplicationContext();
            Map<String, Object> argsMap = new HashMap<String,Object>();
            argsMap.put("userName", LoginHandle.getUser().getUserName());
            app.getTodoList(context, handler, argsMap);
        }
    }

    private void updateWidgets(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds){
        String countText = String.valueOf(badgeCount);
        // A count of 150 shows "99+", while 42 shows "42".
        if(badgeCount > 99){
            countText = "99+";
        }
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.badge_widget);
            // Tapping the widget root starts the app's launch intent. FLAG_IMMUTABLE keeps that
            // PendingIntent unchangeable by the launcher.
            remoteViews.setOnClickPendingIntent(R.id.badge_root_layout, PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
            // A count of zero or less hides the badge layout entirely.
            if(badgeCount > 0){
                remoteViews.setViewVisibility(R.id.badge_count_layout, View.VISIBLE);
                remoteViews.setTextViewText(R.id.badge_count, countText);
            }else{
                remoteViews.setViewVisibility(R.id.badge_count_layout, View.GONE);
            }
            // This second push carries both the click intent and the badge state.
            appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
        }
    }
}
