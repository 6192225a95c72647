/*
 * Shows to-do or done bills as large cards, filters them on the client, and opens, urges or
 * recalls a bill from its card. The full list is kept as a Gson JSON snapshot. applyFilter
 * rebuilds a fresh copy from that snapshot and keeps the bills that pass matchesFilter, so each
 * filter starts again from the whole list. The isDone flag chooses which time goes in the main
 * time slot and whether the bottom bar is shown. Tapping a card stores the shown list and position
 * in BillCache before starting BillDetailActivity; the button taps send requests through
 * AppContext with messageHandler passed in for the outcome.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.DateUtils;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.HttpHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.adapter.BaseListAdapter;
import com.syrotro.gris.enums.EnumBillFilters;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.BillSequenceList;
import com.syrotro.gris.module.DefaultOperatorGroup;
import com.syrotro.gris.module.StatusMessage;
import com.syrotro.gris.ui.activity.BillDetailActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.BillCache;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigCardBillAdapter extends BaseListAdapter {

	private Context context;
	/**
	 * True for done bills: it swaps the two time fields, labels the main one as creation time,
	 * shows the bottom bar and marks detail intents as done.
	 */
	private boolean isDone;
	/**
	 * Snapshot of the full list, filled by the constructor and by setBillList. applyFilter
	 * rebuilds from it.
	 */
	private String listJson = "";
	private AppContext appContext;

	public BigCardBillAdapter(BillList list, Context context,AppContext appContext, boolean isDone) {
		super(list.getBillList());
		this.context = context;
		this.appContext = appContext;
		this.isDone = isDone;
		listJson = new Gson().toJson(items);
	}

	/**
	 * Each EnumBillFilters code is checked against filterType with HttpHelper.hasFlag, and a bill
	 * stays only if every requested condition holds.
	 */
	public void applyFilter(int filterType) {
		Gson gson = new Gson();
		// Deserializing yields new Bill objects on every call, so removing from resultList never
		// touches the snapshot.
		List<Bill> resultList = gson.fromJson(listJson,
				new TypeToken<List<Bill>>() {
				}.getType());
		for (int i = 0; i < resultList.size(); i++) {
			Bill bill = resultList.get(i);
			if (!matchesFilter(bill, filterType)) {
				// After a removal the next bill moves into index i, and the decrement makes the
				// loop check that index again. For example, removing index 2 of 5 moves the old
				// index 3 to 2, which is checked next.
				resultList.remove(i);
				i--;
			}
		}
		// The shown items become the deserialized copies, not the objects from the original
		// BillList.
		items = resultList;
		notifyDataSetChanged();
	}


	public void setBillList(BillList bills) {
		// Replaces the list without reapplying any filter; a later applyFilter works from this new
		// snapshot.
		items = bills.getBillList();
		// Written and read back with Gson, so Bill's fields map the same way both ways.
		listJson = new Gson().toJson(items);
		notifyDataSetChanged();

	}

	/**
	 * Holds a card's child views so recycled rows skip the findViewById lookups; it is stored as
	 * the row's tag.
	 */
	public static class BigCardViewHolder {
		TextView creatorView;
		TextView billNumberView;
		TextView unitView;
		TextView moneyView;
		TextView timeView;
		TextView summaryView;
		TextView preUserView;
		TextView billTypeView;
		ImageView urgeStateView;
		ImageView sendBackView;
		TextView flowNameView;
		TextView stimeView;
		TextView postNameView;
		TextView stateView;
		TextView defaultOperatorView;// 默认处理人
		ViewGroup bottomLayout;
        Button urgeButton, rebackButton; //催办和撤回按钮
		TextView timeLabelView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BigCardViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.extend_todlist_bigcard_item, parent, false);
			holder = new BigCardViewHolder();
			holder.creatorView = (TextView) convertView
					.findViewById(R.id.todobill_name);
			holder.billNumberView = (TextView) convertView
					.findViewById(R.id.todobill_bianhao);
			holder.unitView = (TextView) convertView
					.findViewById(R.id.todobill_unit);
			holder.moneyView = (TextView) convertView
					.findViewById(R.id.todobill_money);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.todobill_time_stay_time_tv);
			holder.summaryView = (TextView) convertView.findViewById(R.id.tv_sunmary);
			holder.preUserView = (TextView) convertView.findViewById(R.id.tv_preuser);
			holder.billTypeView = (TextView) convertView.findViewById(R.id.tv_bill_type);
			holder.sendBackView = (ImageView) convertView
					.findViewById(R.id.bigcard_send_back);
			holder.urgeStateView = (ImageView) convertView
					.findViewById(R.id.bigcard_urgestate);
			holder.flowNameView = (TextView) convertView
					.findViewById(R.id.big_card_flow_name);
			holder.stimeView = (TextView) convertView.findViewById(R.id.big_card_stime);
			holder.postNameView = (TextView) convertView
					.findViewById(R.id.big_card_post_name);
			holder.stateView = (TextView) convertView.findViewById(R.id.big_card_state);
			holder.defaultOperatorView = (TextView) convertView
					.findViewById(R.id.big_card_default_operator);
			holder.bottomLayout = (ViewGroup) convertView.findViewById(R.id.bigcard_bottom_layout);
			holder.urgeButton = (Button) convertView.findViewById(R.id.btn_urge_bill);
			holder.rebackButton = (Button) convertView.findViewById(R.id.btn_reback_bill);
			holder.timeLabelView = (TextView) convertView.findViewById(R.id.arrive_business_time);

			convertView.setTag(holder);
		} else {
			holder = (BigCardViewHolder) convertView.getTag();
		}
		final Bill bill = (Bill) getItem(position);
		holder.creatorView.setText(bill.getCreater());
		holder.billNumberView.setText(bill.getBillId());

		// Done cards show the creation time (Ttime) under the label and the business time (Stime)
		// in the second slot; to-do cards swap them. An empty or null value in the second slot
		// shows 无.
		if (isDone) {
			holder.timeLabelView.setText("制单时间");
			holder.timeView.setText(bill.getTtime());
			holder.stimeView.setText("".equals(bill.getStime())|| bill.getStime() == null ? "无" : bill.getStime());

		} else {
			holder.timeLabelView.setText("业务时间");
			holder.timeView.setText(bill.getStime());
			holder.stimeView.setText("".equals(bill.getTtime())|| bill.getTtime() == null ? "无" : bill.getTtime());

		}
		holder.unitView.setText(bill.getDwmc());
		holder.moneyView.setText("￥" + bill.getMoney());
		holder.summaryView.setText("".equals(bill.getSummary())|| bill.getSummary() == null ? "无" : bill.getSummary());
		holder.preUserView.setText("".equals(bill.getXsmc()) || bill.getXsmc() == null ? "无" : bill.getXsmc());
		holder.billTypeView.setText("".equals(bill.getTypeName())|| bill.getTypeName() == null ? "无" : bill.getTypeName());
		holder.flowNameView.setText("".equals(bill.getFlowName())|| bill.getFlowName() == null ? "无" : bill.getFlowName());

		holder.postNameView.setText("".equals(bill.getPostName())|| bill.getPostName()== null ? "无" : bill.getPostName());
		holder.stateView.setText("".equals(bill.getState()) || bill.getState() == null ? "无" : bill.getState());
		// Joins the names of all default operator groups, each followed by a space, and skips
		// empty or null names. Groups A, empty and B give "A B "; if no group has a name the view
		// shows 无.
		String defaultOperatorName = "";
		List<DefaultOperatorGroup> defaultOperatorGroups = bill.getDefaultOperatorGroups();
		for(DefaultOperatorGroup group : defaultOperatorGroups){
			defaultOperatorName = "".equals(group.getDefaultOperatorName()) || group.getDefaultOperatorName() == null ? defaultOperatorName :
				defaultOperatorName + group.getDefaultOperatorName() + " ";
		}
		holder.defaultOperatorView.setText("".equals(defaultOperatorName)? "无" : defaultOperatorName);
		if(bill.isUrgeBill()){
			holder.urgeStateView.setVisibility(View.VISIBLE);
		}else{
			holder.urgeStateView.setVisibility(View.GONE);
		}
		if (bill.isSendBack()) {
			holder.sendBackView.setVisibility(View.VISIBLE);
		} else {
			holder.sendBackView.setVisibility(View.GONE);
		}
		if(isDone){
			holder.bottomLayout.setVisibility(View.VISIBLE);
		}else{
			holder.bottomLayout.setVisibility(View.GONE);
		}
		// Every bind installs new listeners, so a recycled card always acts on the bill it
		// currently shows.
		final String activityId = bill.getActivityId();
		final String systemCode = bill.getSystemCode();
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// BillCache.sequenceList is a static field, created on the first tap and reset on
				// later ones. It holds the tapped position and the list shown now, which may be
				// filtered.
				if(BillCache.sequenceList == null){
					BillCache.sequenceList = new BillSequenceList(
					position,(List<Bill>) items);
					}else{
					BillCache.sequenceList.reset(position, (List<Bill>) items);
				} 
				BillDetailIntent intent = new BillDetailIntent();
				intent.setActivityId(activityId);
				intent.setBillTypeId(bill.getTypeId());
				intent.setSystemCode(bill.getSystemCode());
				intent.setClaimNo(bill.getBillId());
				intent.setProcessInstId(bill.getProcessInstId());
				intent.setWorkItemId(bill.getWorkItemId());
				intent.setCurrentActivDefId(bill.getActivityDefId());
				intent.setProcessDefId(bill.getProcessDefId());
				intent.setActivityInstId(bill.getActivityInstId());
				if(isDone){
					//已办单据详情 跳转过来时，添加一个标记
					intent.setDoneBill(true);
				}
				BillDetailActivity.startBillDetail(BigCardBillAdapter.this.context, intent);
			}
		});

		holder.urgeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For a bill in state 完成 no urge request is sent; only a toast is shown.
				if(!TextUtils.isEmpty(bill.getState())&&"完成".equals(bill.getState())){
					DialogUtils.showToast(context, "该流程没有待处理的用户，不需要催办");
					return;
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("activityId", activityId);
				params.put("systemCode", systemCode);
				// The last argument picks the action: 0 for urge here, 1 for recall below.
				// messageHandler is passed in to receive the outcome.
				appContext.urgeOrRebackBill(context,messageHandler, params,0);
			}
		});
		holder.rebackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("activityId", activityId);
				// Recall also sends the logged-in user's name, so a user must be logged in when
				// the button is tapped.
				params.put("userName", LoginHandle.getUser().getUserName());
				params.put("systemCode", systemCode);	
				appContext.urgeOrRebackBill(context,messageHandler, params,1);
			}
		});
		return convertView;
	}

	/**
	 * Created without a Looper argument, so it is bound to the Looper of the thread that creates
	 * the adapter.
	 */
	Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {
			// msg.obj must be a StatusMessage for both codes. Code 0 only shows its text; code 1
			// also reloads the to-do list, which needs context to be a MainFunctionActivity.
			StatusMessage message = (StatusMessage) msg.obj;
			switch (msg.what) {
			case 0:
				DialogUtils.showToast(context,
						message.getMessage());
				break;
			case 1:
				DialogUtils.showToast(context,
						message.getMessage());
				//加载待办列表
				((MainFunctionActivity)context).loadTodoBills(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 过滤条件
	 */
	private boolean matchesFilter(Bill bill, int filterType) {
		// Starts true and each set flag ANDs in its condition, so combined flags narrow the
		// result. Setting both FROM_ME and FROM_OTHER, or both completion flags, rejects every
		// bill.
		boolean ret = true;

		if (HttpHelper.hasFlag(filterType, EnumBillFilters.TIME_TODAY.getCode())) {
			// Each time filter rejects a bill with no business time rather than parse an empty
			// string.
			if(TextUtils.isEmpty(bill.getStime()))
				ret = false;
			else{
			// %tF formats as year-month-day, so only the calendar day is compared, not the time of
			// day.
			String today = String.format("%tF", new Date());
			ret &= today.equals(String.format("%tF",DateUtils.parseDateTime(bill.getStime())));
			}
		}

		if (HttpHelper.hasFlag(filterType, EnumBillFilters.TIME_WEEK.getCode())) {
			if(TextUtils.isEmpty(bill.getStime()))
				ret = false;
			else{
			Calendar calendar = Calendar.getInstance();
			// Subtracting 7 from the day of month can give zero or a negative day. Calendar is
			// lenient by default and rolls that back into the previous month, so the cutoff is the
			// same instant one week earlier.
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 7);
			long out = calendar.getTimeInMillis();
			ret &= DateUtils.parseDateTime(bill.getStime()).getTime() > out;
			}
		}
		if (HttpHelper.hasFlag(filterType, EnumBillFilters.TIME_MOUTH.getCode())) {
			if(TextUtils.isEmpty(bill.getStime()))
				ret = false;
			else{
			Calendar calendar = Calendar.getInstance();
			// add clamps the day when the earlier month is shorter. A bill passes only if its time
			// is strictly after the cutoff.
			calendar.add(Calendar.MONTH, -1);
			long out = calendar.getTimeInMillis();
			ret &= DateUtils.parseDateTime(bill.getStime()).getTime() > out;
			}
		}

		if (HttpHelper.hasFlag(filterType, EnumBillFilters.TIME_3MOUTH.getCode())) {
			if(TextUtils.isEmpty(bill.getStime()))
				ret = false;
			else{
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -3);
			long out = calendar.getTimeInMillis();
			ret &= DateUtils.parseDateTime(bill.getStime()).getTime() > out;
			}
		}

		// 任务来源
		if (HttpHelper.hasFlag(filterType, EnumBillFilters.FROM_ME.getCode())) {
			// Task source compares the logged-in user's Xsmc with the bill's, ignoring case.
			ret &= LoginHandle.getUser().getXsmc()
					.equalsIgnoreCase(bill.getXsmc());
		}
		if (HttpHelper.hasFlag(filterType, EnumBillFilters.FROM_OTHER.getCode())) {
			ret &= !LoginHandle.getUser().getXsmc()
					.equalsIgnoreCase(bill.getXsmc());
		}
		if(HttpHelper.hasFlag(filterType, EnumBillFilters.DONE_WORK_STATYS_DENO.getCode())){
			ret &= bill.isComplete();
		}
		if(HttpHelper.hasFlag(filterType, EnumBillFilters.DONE_WORK_STATYS_NO_DENO.getCode())){
			ret &= !bill.isComplete();
		}
		return ret;
	}

}
