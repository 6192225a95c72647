/*
 * Handles JPush broadcasts by action: custom messages and received notifications set the launcher
 * badge count, and an opened notification is turned into a BillDetailIntent that is saved in
 * PrefsHelper before LoadingActitity is started. Registration, rich-push callback,
 * connection-change and unknown actions are only logged. parseBillDetailIntent reads the
 * notification's extra JSON into the bill fields for the opened case.
 */
package com.syrotro.gris.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.JsonUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.ui.activity.LoadingActitity;

import me.leolin.shortcutbadger.ShortcutBadger;

public class JGMsgReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any exception in a branch is caught and logged, and the rest of that branch is skipped.
		try
		{
			Bundle bundle = intent.getExtras();
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction()))
			{
				Logger.d("JIGUANG-Example", "[JGMsgReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
								
			} 
			else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction()))
			{
				Logger.d("JIGUANG-Example", "[JGMsgReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
				// The message body must be a decimal integer string, e.g. "5" sets the badge to 5;
				// non-numeric text throws NumberFormatException before the badge changes.
				ShortcutBadger.applyCount(context, Integer.valueOf(bundle.getString("cn.jpush.android.MESSAGE")));
			} 
			else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction()))
			{
				Logger.d("JIGUANG-Example", "[JGMsgReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Logger.d("JIGUANG-Example", "[JGMsgReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				
				JSONObject json = JSONObject.parseObject(bundle.getString("cn.jpush.android.EXTRA"));
				// The badge count comes from the "standbyData" field of the extra JSON, not from
				// the notification id read above.
				ShortcutBadger.applyCount(context, Integer.valueOf(JsonUtils.getString(json, "standbyData")));
		
			} 
			else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()))
			{
				Logger.d("JIGUANG-Example", "[JGMsgReceiver] 用户点击打开了通知");
	    		BillDetailIntent billDetailIntent = parseBillDetailIntent(bundle.getString("cn.jpush.android.EXTRA"));
	    		// A null result, from an empty extra or a failed parse, leaves both prefs
	    		// untouched, yet the app is still launched below.
	    		if (billDetailIntent != null) {
	    		billDetailIntent.setBroadcastBill(true);
	    		// Both values are stored before the activity starts, so they are already in place
	    		// when LoadingActitity runs.
	    		PrefsHelper.getInstance().put("curBroadcastBIll", billDetailIntent);
	    		PrefsHelper.getInstance().put("isOpenBroadcast", true);
	    		}
				
				Intent i = new Intent(context, LoadingActitity.class);
				i.putExtras(bundle);
				// NEW_TASK is required from a receiver's Context; CLEAR_TOP closes activities
				// above an existing LoadingActitity in the task instead of stacking another.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				
			} 
			else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction()))
			{
				Logger.d("JIGUANG-Example", "[JGMsgReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
			}
			else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Logger.w("JIGUANG-Example", "[JGMsgReceiver]" + intent.getAction() +" connected state change to "+connected);
			}
			else {
				Logger.d("JIGUANG-Example", "[JGMsgReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){
			Logger.w("JIGUANG-Example", "[JGMsgReceiver] Failed to handle " + intent.getAction() + ": " + e);
			 
		}

	}

    

	
	/**
	 * Builds a BillDetailIntent from the extra JSON, returning null when the string is null or
	 * empty or when any step throws; it catches its own exceptions, so onReceive's handler never
	 * sees them.
	 */
	private BillDetailIntent parseBillDetailIntent(String dataStr)
	{
		BillDetailIntent intent = null;
		try
		{
			if (dataStr != null && dataStr.length() != 0) {
				intent = new BillDetailIntent();
				JSONObject json = JSONObject.parseObject(dataStr);
				String classId = JsonUtils.getString(json, "classId");
				String typeId = JsonUtils.getString(json, "typeId");
				String ywid = JsonUtils.getString(json, "ywid");
				String procInstId = JsonUtils.getString(json, "processInstId");
				String workitemId = JsonUtils.getString(json, "workItemId");
				String billId = JsonUtils.getString(json, "billId");
				String userCode = JsonUtils.getString(json, "userCode");
				String compId = JsonUtils.getString(json, "compId");
				int isDone = JsonUtils.getInt(json, "isDone");
				String activityDefId = JsonUtils.getString(json, "activityDefId");
				String processDefId = JsonUtils.getString(json, "processDefId");
				
				// The activity id is set only when all eight parts are non-empty, e.g. classId 1,
				// typeId 2, ywid 3, processInstId 4, workItemId 5, billId 6, userCode u, compId c
				// give "1-2-3-4-5-6-u-c"; otherwise it stays unset while the other fields are
				// still copied.
				if (!TextUtils.isEmpty(classId) && !TextUtils.isEmpty(typeId)
						&& !TextUtils.isEmpty(ywid)
						&& !TextUtils.isEmpty(procInstId)
						&& !TextUtils.isEmpty(workitemId)
						&& !TextUtils.isEmpty(billId)
						&& !TextUtils.isEmpty(userCode)
						&& !TextUtils.isEmpty(compId)) {
					intent.setActivityId(classId + "-" + typeId + "-" + ywid
							+ "-" + procInstId + "-" + workitemId + "-"
							+ billId + "-" + userCode + "-" + compId);
				}
				intent.setBillTypeId(typeId);
				intent.setClaimNo(billId);
				intent.setProcessInstId(procInstId);
				intent.setCurrentActivDefId(activityDefId);
				intent.setProcessDefId(processDefId);
				intent.setWorkItemId(workitemId);
				intent.setUserCode(userCode);
				// An isDone of 0 marks the bill as not done; every other value marks it done.
				if (isDone == 0)
					intent.setDoneBill(false);
				else
					intent.setDoneBill(true);
				return intent;
			}
		} catch (Exception e) {
			e.printStackTrace();
			intent = null;
		}
		return intent;
	}
}
