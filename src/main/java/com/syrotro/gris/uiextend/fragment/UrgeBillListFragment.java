package com.syrotro.gris.uiextend.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syrotro.android.tools.zxing.scan.ScanResultParser;
import com.syrotro.gris.R;
import com.syrotro.gris.util.BillCache;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.BillSequenceList;
import com.syrotro.gris.ui.activity.BillDetailActivity;
import com.syrotro.gris.uiextend.adapter.BillListAdapter2;
import com.syrotro.gris.uiextend.urge.UrgeBillFilterTask;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshListView;

import java.util.List;

public class UrgeBillListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshListView.RefreshListener {

	
	private BillListAdapter2 billAdapter;
	private RefreshListView listView;
	private ViewGroup codeLayout;
	private Handler handler;
	private BillList bills;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.extend_urgelist_fragment_layout, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViews() {
		listView = (RefreshListView) this.findViewOf(R.id.urge_bill_list_lv);
		codeLayout = (ViewGroup) this.findViewOf(R.id.two_dimensional_code);
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		codeLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		bills = activity.getTodoBills();
		// The adapter starts over the unfiltered activity list until the handler delivers the
		// task's result.
		billAdapter = new BillListAdapter2(bills, context);
		listView.setAdapter(billAdapter);
		
		// The Handler is bound to the thread running initData, so handleMessage updates the views
		// on that thread.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				bills = (BillList) msg.obj;
				billAdapter.setBills(bills);
				listView.onRefreshComplete();
			}
		};
		
		UrgeBillFilterTask urbgeFilter = new UrgeBillFilterTask(context, R.id.content_frame, handler, bills);
		urbgeFilter.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Indexes into bills, the last list set by the handler, with position - 1. A click at
		// position 1 opens item 0.
		List<Bill> list = (List<Bill>)bills.getBillList();
		int curpostion = position-1;
		if (BillCache.sequenceList == null) {
			BillCache.sequenceList = new BillSequenceList(curpostion,list);
		} else {
			BillCache.sequenceList.reset(curpostion,list);
		}
		Bill bidBean = (Bill) bills.getBillList().get(curpostion);
		openBillDetail(bidBean.getActivityId(), bidBean);
	}
	
	/**
	 * The first argument goes into setActivityId; onItemClick passes the bill's activity id.
	 */
	private void openBillDetail(String workitemid, Bill bill) {
		BillDetailIntent billDetail = new BillDetailIntent();
		billDetail.setActivityId(workitemid);
		billDetail.setBillTypeId(bill.getTypeId());
		billDetail.setActType(bill.getActType());
		billDetail.setSystemCode(bill.getSystemCode());
		billDetail.setClaimNo(bill.getBillId());
		billDetail.setProcessInstId(bill.getProcessInstId());
		billDetail.setWorkItemId(bill.getWorkItemId());
		billDetail.setCurrentActivDefId(bill.getActivityDefId());
		billDetail.setNextChecker(bill.getUserCode());
		billDetail.setFlowId(bill.getFlowId());
		billDetail.setProcessDefId(bill.getProcessDefId());
		billDetail.setActivityInstId(bill.getActivityInstId());
		BillDetailActivity.startBillDetailForResult(getActivity(), billDetail, 17);
	}

	public BillList getBills() {
		return bills;
	}
	
	public void refresh() {
		// Returns early until initData has run, because the task needs the handler to report back.
		if (listView == null||billAdapter == null||handler == null){
			return;
		}
		bills = activity.getTodoBills();
		UrgeBillFilterTask billFilter = new UrgeBillFilterTask(context, R.id.content_frame, handler,bills);
		billFilter.execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.two_dimensional_code:
			new ScanResultParser(getActivity()).startScan();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Only asks the activity to reload. The indicator ends when the filter task's message
		// reaches the handler.
		activity.loadTodoBills(false);
	}
	
	

}
