/*
 * Handles a tap on a push notification without showing any UI: onCreate processes the launching
 * Intent and finishes immediately. The message JSON comes from the Intent data URI, or from the
 * JMessageExtra extra when that is empty. The content text is saved to preferences, the open is
 * reported to JPush, and the n_extras JSON is turned into a BillDetailIntent. That bill is stored
 * in preferences as a broadcast bill, together with an "isOpenBroadcast" flag, and LoadingActitity
 * is started.
 */
package com.syrotro.gris.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.syrotro.android.tools.helpers.JsonUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.module.BillDetailIntent;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenClickActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleNotificationIntent();
		finish();
	}

	private void handleNotificationIntent() {
		Log.d("OpenClickActivity", "\u2f64户点击打开了通知");
		String msgJson = null;
		if (getIntent().getData() != null) {
			msgJson = getIntent().getData().toString();
		}

		if (TextUtils.isEmpty(msgJson)) {
			if (getIntent().getExtras() != null) {
				msgJson = getIntent().getExtras().getString("JMessageExtra");
			}
		}
		Log.w("OpenClickActivity", "msg content is " + msgJson);
		if (!TextUtils.isEmpty(msgJson)) {
			try {
				JSONObject msg = new JSONObject(msgJson);
				String messageID = msg.optString("msg_id");
				// rom_type is narrowed to a byte because reportNotificationOpened takes it as one;
				// a missing key gives 0.
				byte roomType = (byte) msg.optInt("rom_type");
				msg.optString("n_title");
				// The notification's text is the payment reminder BillDetailActivity shows once.
				PrefsHelper.getInstance().put("xgContent", msg.optString("n_content"));
				String extras = msg.optString("n_extras");
				JPushInterface.reportNotificationOpened(this, messageID, roomType);
				openBillDetail(extras);
			} catch (JSONException e) {
				Log.w("OpenClickActivity", "parse notification error");
			}

		}
	}

	private void openBillDetail(String extras) {
		BillDetailIntent billDetailIntent = parseBillDetail(extras);
		// parseBillDetail returns null only after an exception. Empty extras still yield a blank
		// bill, which is stored and opened.
		if (billDetailIntent == null) {
			return;
		}
		billDetailIntent.setBroadcastBill(true);
		PrefsHelper.getInstance().put("curBroadcastBIll", billDetailIntent);
		PrefsHelper.getInstance().put("isOpenBroadcast", Boolean.valueOf(true));
		Intent intent = new Intent(this,LoadingActitity.class);
		// NEW_TASK together with CLEAR_TOP lets the activity start from this finishing screen and
		// removes any activities above an existing LoadingActitity in its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 解析信息返回给账单model，解析出错时返回null
	 */
	private BillDetailIntent parseBillDetail(String data) {
		BillDetailIntent billDetailIntent = new BillDetailIntent();
		Log.w("OpenClickActivity", data);
		// Missing or empty extras return a blank BillDetailIntent rather than null, so the caller
		// still stores it and opens the loading screen.
		if (data == null || data.length() == 0) {
			return billDetailIntent;
		}

		billDetailIntent = new BillDetailIntent();
		String incidentNo = "";
		try {
			com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(data);
			String classId = JsonUtils.getString(jsonObject, "classId");
			String typeId2 = JsonUtils.getString(jsonObject, "typeId");
			String can_main_id = JsonUtils.getString(jsonObject, "ywid");
			String processInstId = JsonUtils.getString(jsonObject, "processInstId");
			String workItemId = JsonUtils.getString(jsonObject, "workItemId");
			incidentNo = JsonUtils.getString(jsonObject, "billId");
			String userCode = JsonUtils.getString(jsonObject, "userCode");
			String userCompId = JsonUtils.getString(jsonObject, "compId");
			int isDone = JsonUtils.getInt(jsonObject, "isDone");
			String currentActivDefId = JsonUtils.getString(jsonObject, "activityDefId");
			String processDefId = JsonUtils.getString(jsonObject, "processDefId");
			// The activity id is set only when all eight fields are non-empty, joined with "-" in
			// a fixed order. For example, values c, t, y, p, w, b, u and m give "c-t-y-p-w-b-u-m".
			// The setters below run regardless of this check.
			if (!TextUtils.isEmpty(classId) && !TextUtils.isEmpty(typeId2)
					&& !TextUtils.isEmpty(can_main_id)
					&& !TextUtils.isEmpty(processInstId)
					&& !TextUtils.isEmpty(workItemId)
					&& !TextUtils.isEmpty(incidentNo)
					&& !TextUtils.isEmpty(userCode)
					&& !TextUtils.isEmpty(userCompId)) {
				billDetailIntent.setActivityId(classId + "-" + typeId2 + "-" + can_main_id + "-"
						+ processInstId + "-" + workItemId + "-" + incidentNo
						+ "-" + userCode + "-" + userCompId);
			}
			billDetailIntent.setBillTypeId(typeId2);
			billDetailIntent.setClaimNo(incidentNo);
			billDetailIntent.setProcessInstId(processInstId);
			billDetailIntent.setCurrentActivDefId(currentActivDefId);
			billDetailIntent.setProcessDefId(processDefId);
			billDetailIntent.setWorkItemId(workItemId);
			billDetailIntent.setUserCode(userCode);
			// Only 0 leaves the bill pending; any other value, such as 1 or -1, marks it done.
			if (isDone == 0) {
				billDetailIntent.setDoneBill(false);
			} else {
				billDetailIntent.setDoneBill(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			billDetailIntent = null;
		}

		return billDetailIntent;
	}
}
