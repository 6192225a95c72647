/*
 * Shows bills as list rows grouped by sort time under a pinned header, and lets the user filter,
 * urge, recall and push them. The constructor and setBillList pass the bills to BillSorter and
 * save a JSON snapshot of the list. applyFilter rebuilds a fresh list from that snapshot, so
 * successive filters never stack. getView binds each row and wires its buttons. Urge and recall go
 * through appContext.urgeOrRebackBill, with replies handled by resultHandler. Push goes through
 * sendPushRequest and handlePushResult, and may detour through an operator-selection screen whose
 * result must be handed to onOperatorSelected to resend the push.
 */
package com.syrotro.gris.uiextend.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrotro.android.tools.helpers.DateUtils;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.HttpHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.dialog.CommonDialog;
import com.syrotro.gris.enums.EnumBillFilters;
import com.syrotro.gris.module.BaseModule;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.NextFlowInfo;
import com.syrotro.gris.module.PushBillResult;
import com.syrotro.gris.module.StatusMessage;
import com.syrotro.gris.ui.activity.PushNewBillToOperatorActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshExpandableList;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BillListAdapter extends LetterIndexAdapter implements RefreshExpandableList.PinnedHeaderAdapter{
	/**
	 * Picks the row layout in getView: the _gd layout when true, the plain one when false.
	 */
	private boolean useGdLayout;
	/**
	 * JSON snapshot of the full list, written by the constructor and by setBillList. applyFilter
	 * rebuilds from it.
	 */
	private String billJson = "";
	private Logger logger = Logger.getLogger(BillListAdapter.class);
	/**
	 * Grouped thousands with exactly two decimals, e.g. 1234567.5 becomes "1,234,567.50" and 0.5
	 * becomes "0.50".
	 */
	NumberFormat nFormat = new DecimalFormat("##,##0.00");
	private Activity activity;
	private AppContext appContext;
	
	/**
	 * The base class receives the list before BillSorter is called, and the snapshot is taken from
	 * items afterwards.
	 */
	public BillListAdapter(BillList billList, Activity activity, AppContext appContext) {
		super(billList.getBillList());
		com.syrotro.gris.download.BillSorter.sortBills(billList);
		this.activity = activity;
		this.appContext = appContext;
		billJson = new Gson().toJson(items);
	}

	@SuppressWarnings("unchecked")
	public void applyFilter(int billFilter) {
		Gson gson = new Gson();
		
		// A new list of new Bill objects is built from the snapshot, so removing entries below
		// never touches the snapshot. An empty snapshot list gives an empty result.
		List billList = gson.fromJson(billJson, new TypeToken<List<Bill>>(){}.getType());
		
		// After a removal, i is stepped back so the bill that slid into slot i is checked too. For
		// [A fails, B fails, C passes], removing A and then rechecking index 0 catches B; without
		// i-- B would be skipped.
		for(int i=0; i<billList.size(); i++){
			if(!matchesFilter((Bill) billList.get(i), billFilter)){
				billList.remove(i);
				i--;
			}
		}
		
		// The original list gets its own ArrayList copy, so later changes to items don't alter it.
		items = billList;
		super.setItems(items);
		super.setOriginalItems(new ArrayList<BaseModule>(items));
		
		// Both hooks are overridden empty in this class, so the filtered order is exactly the
		// snapshot order.
		initLetterViews();
		sortItems();
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the data and refreshes the snapshot so later applyFilter calls work from the new
	 * bills. Any filter applied earlier is not reapplied.
	 */
	public void setBillList(BillList billList) {
		com.syrotro.gris.download.BillSorter.sortBills(billList);
		items = billList.getBillList();
		super.setItems(items);
		super.setOriginalItems(new ArrayList<BaseModule>(items));
		billJson = new Gson().toJson(items);
		initLetterViews();
		sortItems();
		notifyDataSetChanged();
	}
	
	@Override
	public Filter getFilter() {
		return super.getFilter();
	}
	
	/**
	 * The bill's sort time is the group key: consecutive rows with equal sort time share one
	 * header.
	 */
	@Override
	protected int getLetterAt(int i) {
		return items.get(i).getSortTime();
	}
	
	@Override
	protected void initLetterViews(){
		
	}
	
	@Override
	protected void sortItems(){
		
	}

	/**
	 * Linear scan for the first row with sort time c. For sort times [5,5,7], c=7 gives 2, and a
	 * value not present gives -1.
	 */
	@Override
	public int getPositionForLetter(int c) {
		int position = -1;
		for(int i=0; i<getCount(); i++){
			if(c == items.get(i).getSortTime()){
				position = i;
				break;
			}
		}
		
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BillViewHolder holder = null;
		// Rows are inflated once and their views cached in the tag; recycled rows reuse the
		// holder.
		if(convertView == null){
			View view = null;
			if(useGdLayout) view = LayoutInflater.from(activity).inflate(R.layout.extend_donelist_sort_by_time_item_gd, parent, false);
			else view = LayoutInflater.from(activity).inflate(R.layout.extend_donelist_sort_by_time_item, parent, false);
			
			holder = new BillViewHolder();
			holder.sortSign = (TextView) view.findViewById(R.id.todolist_sort_by_time_sign);
			holder.billId = (TextView) view.findViewById(R.id.bill_list_bill_id);
			holder.activityName = (TextView) view.findViewById(R.id.bill_list_activityName);
			holder.flowName = (TextView) view.findViewById(R.id.bill_list_flowName);
			holder.flowId = (TextView) view.findViewById(R.id.bill_list_flowId);
			holder.creator = (TextView) view.findViewById(R.id.bill_list_xsmc);
			holder.unitName = (TextView) view.findViewById(R.id.bill_list_dwmc);
			holder.month = (TextView) view.findViewById(R.id.bill_list_month);
			holder.day = (TextView) view.findViewById(R.id.bill_list_day);
			holder.money = (TextView) view.findViewById(R.id.bill_list_money);
			holder.typeName = (TextView) view.findViewById(R.id.bill_list_type_name);
			holder.sendBackIcon = (ImageView) view.findViewById(R.id.bill_list_send_back);
			holder.urgeButton = (Button) view.findViewById(R.id.urge_matter);
			holder.rebackButton = (Button) view.findViewById(R.id.reback_matter);
			holder.pushButton = (Button) view.findViewById(R.id.push_bill_matter);
			holder.summary = (TextView) view.findViewById(R.id.bill_list_summary);
			
			view.setTag(holder);
			
			convertView = view;
		}else{
			holder = (BillViewHolder) convertView.getTag();
		}
		
		final Bill bill = (Bill) getItem(position);
		
		holder.billId.setText(bill.getBillId());
		holder.activityName.setText(bill.getActivityName());
		holder.flowName.setText(bill.getFlowName());
		holder.flowId.setText(bill.getFlowId());
		holder.creator.setText(bill.getCreater());
		holder.unitName.setText(bill.getDwmc());
		holder.summary.setText("摘要:" + bill.getSummary());
		
		//金额显示方式
		holder.money.setTextSize(18);
		// An empty amount shows ￥0.00. An amount with a comma is shown as given. Otherwise it is
		// parsed and regrouped, and a non-numeric string throws NumberFormatException from
		// parseDouble.
		if(TextUtils.isEmpty(bill.getMoney())){
			holder.money.setText("￥0.00");
		}else{
			if(bill.getMoney().indexOf(",") == -1){
				double amountd = Double.parseDouble(bill.getMoney());
				String amountS = nFormat.format(amountd);
				// "1234567.891" formats to "1,234,567.89" (12 chars, size 18); "12345678.9"
				// becomes "12,345,678.90" (13 chars, size 16).
				if(amountS.length() > 12)
					holder.money.setTextSize(16);
				else
					holder.money.setTextSize(18);
				holder.money.setText("￥" + amountS);
			}else{
				holder.money.setText("￥" + bill.getMoney());
			}
		}
		
		holder.typeName.setText(bill.getTypeName());
		// Cleared first so a recycled row never keeps another bill's date when this bill has none.
		holder.month.setText("");
		holder.day.setText("");
		if(bill.getTtime() != null){
			// Uses the second dash-separated part as the month and the third as the day; with
			// fewer than three parts the date stays blank.
			String[] date = bill.getTtime().split("-");
			if(date.length >= 3){
				holder.month.setText(date[1] + "月");
				holder.day.setText(date[2]);
			}
		}
		
		if(bill.isSendBack()){
			holder.sendBackIcon.setVisibility(View.VISIBLE);
		} else holder.sendBackIcon.setVisibility(View.GONE);
		
		// Push is offered only for state code "1" and an activityId holding "_" past its first
		// character; indexOf > 0 excludes a leading underscore.
		if("1".equals(bill.getStateCode()) && (bill.getActivityId().indexOf("_") > 0)){
			holder.pushButton.setVisibility(View.VISIBLE);
		} else holder.pushButton.setVisibility(View.GONE);
		
		// Listeners are reassigned on every bind so a recycled row acts on the bill now shown, not
		// the one it was built for.
		holder.pushButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				pushBill(bill);
			}
		});
		
		final String activityId = bill.getActivityId();
		final String systemCode = bill.getSystemCode();
		
		holder.urgeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String errStr = "";
				// A string switch on a null systemCode throws NullPointerException. Codes "2" and
				// "3" only show a toast. The trailing 0 here and 1 in recall line up with
				// resultHandler's case 0 (urge) and case 1 (recall).
				switch (systemCode) {
				case "2":
					//报账系统不支持
					errStr = "报账系统不支持单据催办";
					DialogUtils.showToast(activity, errStr);
					break;
				case "3":
					//资金系统不支持
					errStr = "资金系统不支持单据催办";
					DialogUtils.showToast(activity, errStr);
					break;
				default:
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("activityId", activityId);
					params.put("systemCode", systemCode);
					appContext.urgeOrRebackBill(activity, resultHandler, params, 0);
					break;
				}
				
			}
		});
		
		holder.rebackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String errStr = "";
				switch (systemCode) {
				case "2":
					//报账系统不支持
					errStr = "报账系统不支持单据撤回";
					DialogUtils.showToast(activity, errStr);
					break;
				case "3":
					//资金系统不支持
					errStr = "资金系统不支持单据撤回";
					DialogUtils.showToast(activity, errStr);
					break;
				default:
					// Recall differs from urge by also sending the logged-in user's name.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("activityId", activityId);
					params.put("userName", LoginHandle.getUser().getUserName());
					params.put("systemCode", systemCode);
					appContext.urgeOrRebackBill(activity, resultHandler, params, 1);
					break;
				}
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Starts a first push with only the activity and user. onOperatorSelected later adds the
	 * chosen operators.
	 */
	private void pushBill(Bill bill){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activityId", bill.getActivityId());
		params.put("userId", LoginHandle.getUser().getUserCode());
		sendPushRequest(params);
	}
	
	private void sendPushRequest(final Map<String, Object> params){
		// A new Handler per request keeps params in scope, so the reply can be stamped with its
		// activityId. onOperatorSelected reads that id back to resend. A null reply is ignored.
		Handler pushResultHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				PushBillResult pushResult = (PushBillResult) msg.obj;
				if(pushResult != null){
					pushResult.setActivityId(params.get("activityId").toString());
					handlePushResult(pushResult);
				}
			}
		};
		appContext.pushNewBill(activity, pushResultHandler, params);
	}
	
	/**
	 * Three outcomes: when no operator choice is needed, a success or failure dialog; otherwise
	 * the operator-selection screen opens.
	 */
	private void handlePushResult(PushBillResult pushResult){
		if(!pushResult.isNeedChooseOpt()){
			if(pushResult.isPushBillSuccess()){
				final CommonDialog dialog = new CommonDialog(activity);
				dialog.setFirstButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dia, int which) {
						dialog.dismiss();
					}
				});
				dialog.setTitle("提醒");
				dialog.setMessage("单据推送成功！");
				dialog.show();
			}else{
				final CommonDialog dialog = new CommonDialog(activity);
				dialog.setFirstButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dia, int which) {
						dialog.dismiss();
					}
				});
				dialog.setTitle("提醒");
				dialog.setMessage("单据推送失败！");
				dialog.show();
			}
		}else{
			Intent intent_select_operator = new Intent(activity, PushNewBillToOperatorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("pushBillResult", pushResult);
			intent_select_operator.putExtras(bundle);
			// The chosen operators come back to the activity under request code 1002; that result
			// intent is what onOperatorSelected expects.
			activity.startActivityForResult(intent_select_operator, 1002);
		}
	}
	
	/**
	 * Rebuilds the push with isSelectOpt set and a JSON param. The reply passes through
	 * handlePushResult again, so it can open the selector again.
	 */
	public void onOperatorSelected(Intent resultIntent){
		PushBillResult pushResult = (PushBillResult) resultIntent.getSerializableExtra("pushBillResult");
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activityId", pushResult.getActivityId());
		params.put("userId", LoginHandle.getUser().getUserCode());
		params.put("isSelectOpt", true);
		
		JSONObject paramsJson = new JSONObject();
		paramsJson.put("pcid", pushResult.getParam().getPcid());
		paramsJson.put("ywid", pushResult.getParam().getYwid());
		JSONObject optDatas = new JSONObject();
		for(int i=0; i<pushResult.getOperatorList().size(); i++){
			NextFlowInfo nextNode = (NextFlowInfo) pushResult.getOperatorList().get(i);
			// Each key is faid_flowId_dwdh_postId_n with a 1-based n and the operator's yhdm as
			// value. With two operators the keys end in _1 and _2, so they stay distinct even when
			// the other parts match.
			optDatas.put(nextNode.getFaid()+"_"+nextNode.getNextActFlowId()+"_"+nextNode.getNextActDwdh()
					+"_"+nextNode.getNextActPostId() + "_" + (i+1), nextNode.getNextActYhdm());
		}
		paramsJson.put("optDatas", optDatas);
		params.put("param", paramsJson);
		
		sendPushRequest(params);
	}
	
	/**
	 * Receives urge and recall replies. Urge shows the server message only when code is "1", else
	 * a fixed failure text. Recall always shows the server message, then reloads through
	 * MainFunctionActivity, so for recall the host activity must be that class.
	 */
	Handler resultHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			StatusMessage statusMsg = (StatusMessage) msg.obj;
			
			switch (msg.what) {
			case 0:   //催办
				String msgStr = "";
				if("1".equals(statusMsg.getCode())) msgStr = statusMsg.getMessage();
				else msgStr = "催办失败";
				
				DialogUtils.showToast(activity, msgStr);
				
				break;
			case 1:   //撤回
				DialogUtils.showToast(activity, statusMsg.getMessage());
				((MainFunctionActivity)activity).loadTodoBills(false);
				((MainFunctionActivity)activity).refreshBillTypes();
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Caches the row's child views so getView skips findViewById on recycled rows.
	 */
	static class BillViewHolder{
		TextView sortSign;
		TextView billId;
		TextView activityName;
		TextView flowName;
		TextView flowId;
		TextView creator;
		TextView unitName;
		TextView month;
		TextView day;
		TextView money;
		TextView typeName;
		ImageView sendBackIcon;
		Button urgeButton;
		Button rebackButton;
		Button pushButton;
		TextView summary;
	}
	
	@Override
	public int getHeaderState(int position) {
		// 0: no header, 1: header visible, 2: header pushed up by the next group
		if (position-1 < 0) {
			resetLetterAlpha();
			return 0;
		}
		// For sort times [5,5,7]: position 1 compares rows 0 and 1 (both 5), giving 1. Position 2
		// compares row 1 (5) with row 2 (7), giving 2. Position 3 equals getCount, so next is -1,
		// giving 1.
		int current = getLetterAt(position-1);

		// The row after this one is checked. If it starts another group, whatever its sort time,
		// the header is pushed up.
		int next = position < getCount() && getLetterAt(position) != current ? position : -1;
		if (next != -1 && position-1 == next - 1) {
			return 2;
		}

		return 1;
	}

	@Override
    public void configureHeader(View header, int position, int alpha) {
		// Header positions run one ahead of item indices, so this converts to the row index first.
		position = position - 1;

		// firstPosition is the first row of the current group. Its inline view is made transparent
		// only while that row is the one under the header, and the other letter views are reset.
		// The header text is the bill's sort-time sign; alpha is not used.
		int firstPosition = getPositionForLetter(getLetterAt(position));
		if(letterViews.get(firstPosition) != null){
			if(position == firstPosition){
				letterViews.get(firstPosition).setAlpha(0.0f);
			}
		}
		
		resetLetterAlphaExcept(firstPosition);
		
		Bill item = (Bill) getItem(position);
		((TextView) header.findViewById(R.id.select_alpha_header)).setText(item.getSortTimeSign());
    }
	
	/**
	 * Every flag set in the bitmask must pass, so no flags keeps every bill. Setting both FROM_ME
	 * and FROM_OTHER, or both done flags, keeps none. A bill with an empty time fails any time
	 * flag.
	 */
	private boolean matchesFilter(Bill bill, int billFilter){
		boolean finalRes = true;
		if(HttpHelper.hasFlag(billFilter, EnumBillFilters.TIME_TODAY.getCode())){
			boolean timeRes = false;
			if(!TextUtils.isEmpty(bill.getTtime())){
				// %tF gives year-month-day, so time of day is dropped and only the calendar day is
				// compared.
				String currentDate = String.format("%tF", new Date());
				String billDate = String.format("%tF", DateUtils.parseDateTime(bill.getTtime()));
				timeRes = currentDate.equals(billDate);
			}else{
				timeRes = false;
			}
			finalRes = finalRes & timeRes;
		}
		if(HttpHelper.hasFlag(billFilter, EnumBillFilters.TIME_WEEK.getCode())){
			boolean timeRes = false;
			if(!TextUtils.isEmpty(bill.getTtime())){
				Calendar cal = Calendar.getInstance();
				// Calendar is lenient, so on the 3rd the date becomes -4 and rolls back into the
				// previous month. The bill must be strictly later than now minus 7 days.
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 7);
				long weekAgoData = cal.getTimeInMillis();
				timeRes = DateUtils.parseDateTime(bill.getTtime()).getTime() > weekAgoData;
			}
			finalRes = finalRes & timeRes;
		}
		if(HttpHelper.hasFlag(billFilter, EnumBillFilters.TIME_MOUTH.getCode())){
			boolean timeRes = false;
			if(!TextUtils.isEmpty(bill.getTtime())){
				Calendar cal = Calendar.getInstance();
				// One calendar month back from now, keeping the time of day; the bill must be
				// strictly later.
				cal.add(Calendar.MONTH, -1);
				long mouthAgo = cal.getTimeInMillis();
				timeRes = DateUtils.parseDateTime(bill.getTtime()).getTime() > mouthAgo;
			}
			finalRes = finalRes & timeRes;
		}
		if(HttpHelper.hasFlag(billFilter, EnumBillFilters.TIME_3MOUTH.getCode())){
			boolean timeRes = false;
			if(!TextUtils.isEmpty(bill.getTtime())){
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MONTH, -3);
				long threeMouthAgo = cal.getTimeInMillis();
				timeRes = DateUtils.parseDateTime(bill.getTtime()).getTime() > threeMouthAgo;
			}
			finalRes = finalRes & timeRes;
		}
		
		if(HttpHelper.hasFlag(billFilter, EnumBillFilters.FROM_ME.getCode())){
			// The user's getXsmc is compared case-insensitively with the bill's creator; a null
			// creator does not match.
			finalRes = finalRes & LoginHandle.getUser().getXsmc().equalsIgnoreCase(bill.getCreater());
		}
		
		if(HttpHelper.hasFlag(billFilter, EnumBillFilters.FROM_OTHER.getCode())){
			finalRes = finalRes & !(LoginHandle.getUser().getXsmc().equalsIgnoreCase(bill.getCreater()));
		}
		
		if(HttpHelper.hasFlag(billFilter, EnumBillFilters.DONE_WORK_STATYS_DENO.getCode())){
			finalRes = finalRes & bill.isComplete();
		}
		
		if(HttpHelper.hasFlag(billFilter, EnumBillFilters.DONE_WORK_STATYS_NO_DENO.getCode())){
			finalRes = finalRes & !bill.isComplete();
		}
		
		return finalRes;
	}
}
