package com.syrotro.gris.uiextend.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.zxing.scan.ScanResultParser;
import com.syrotro.gris.R;
import com.syrotro.gris.util.BillCache;
import com.syrotro.gris.event.FlagState;
import com.syrotro.gris.enums.EnumBillFiltersModel;
import com.syrotro.gris.enums.EnumOperationType;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.BillSequenceList;
import com.syrotro.gris.ui.activity.BillDetailActivity;
import com.syrotro.gris.uiextend.adapter.BillTimeAdapter;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshListView;
import com.syrotro.gris.uiextend.view.swipelistview.SwipeListView;
import com.syrotro.gris.widget.SearchEditText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TodoBillListFragment extends BaseFragment implements View.OnClickListener, RefreshListView.RefreshListener, SearchEditText.SearchListener{

	private BillTimeAdapter billAdapter;
	private SwipeListView billListView;
	private LinearLayout bigCardLayout;
	private LinearLayout codeLayout;
	private SearchEditText searchEditText;
	private TextView searchResultNum;
	private ViewGroup listLayout;
	private FlipViewController flipView;
	private BillList bills = new BillList();
    private boolean searching = false;
	private PrefsHelper store;
	private DrawerLayout drawerLayout;
	private FrameLayout filterFrame;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Registered when the view is created; the matching unregister is in onDestroyView(), which also
        // closes the drawer first.
        EventBus.getDefault().register(this);
		// rootView is assigned before super.onCreateView is called, and that call's result is what
		// this method returns as the fragment's view.
		rootView = inflater.inflate(R.layout.extend_donegrouplist_fragment_layout, container, false);
        store = PrefsHelper.getInstance();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
    
 
 
    @Override
    public void onDestroyView() {
    	drawerLayout.closeDrawer(findViewOf(R.id.layout_right));
    	EventBus.getDefault().unregister(this);
    	super.onDestroyView();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(FlagState state){
    	//空操作do nothing
		if((state.getFlags()&EnumOperationType.EMPTY.getCode()) != EnumOperationType.EMPTY.getCode()){
			//对应待办操作
    	    if((state.getFlags()&EnumOperationType.TODO.getCode()) == EnumOperationType.TODO.getCode()){
    	    	//关闭
    	    	if((state.getFlags()&(EnumOperationType.CLOSE.getCode())) == (EnumOperationType.CLOSE.getCode())){
        	    	drawerLayout.closeDrawer(findViewOf(R.id.layout_right));
    	    	}
    	    	//打开
    	    	if((state.getFlags()&(EnumOperationType.OPEN.getCode())) == (EnumOperationType.OPEN.getCode())){
         	    	drawerLayout.openDrawer(findViewOf(R.id.layout_right));
    	    	}	
    	    	//自动，自动开关，看哪个方向打开就合上哪个
    	    	if((state.getFlags()&(EnumOperationType.AUTO.getCode())) == (EnumOperationType.AUTO.getCode())){
        	    	if(drawerLayout.isDrawerOpen(findViewOf(R.id.layout_right))){
        	    		drawerLayout.closeDrawer(findViewOf(R.id.layout_right));
        	    	}else{
        	    		drawerLayout.openDrawer(findViewOf(R.id.layout_right));
        	    	}
        	    	
    	    	}
    	    	//列表刷新显示
    	    	if( (state.getFlags()&EnumOperationType.REFRES.getCode()) == EnumOperationType.REFRES.getCode()){
    	    		billAdapter.applyFilter(state.getState());
    	    	}
    	    }
			
		}

    }
    

    /**
     * True only when every bit of value is set in flags. With flags 6, value 2 gives 2 == 2 (true)
     * and value 3 gives 2 != 3 (false); value 0 is always true.
     */
    private boolean hasFlag(int flags, int value){
    	return ((flags&value)== value);
    }
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState); 

		// The filter fragment is added only when layout_right holds none yet, so a view recreated
		// with restored child fragments does not get a second copy. It is built in the WAIT model.
		if (getChildFragmentManager().findFragmentById(R.id.layout_right) == null) {
			getChildFragmentManager().beginTransaction()
				.add(R.id.layout_right, FragmentBillFilters.newInstance(EnumBillFiltersModel.WAIT))
				.commit();
		}
    }
    
	@Override
	public void onPause() {
		super.onPause();
		 searchEditText.hideKeyboard();
	}

	
	@Override
	protected void findViews() {
		//表格控件
		billListView = (SwipeListView) this.findViewOf(R.id.done_group_bill_list);
		//搜索框
		searchEditText = (SearchEditText) this.findViewOf(R.id.donelist_search_searchEt);
		//多张单据标识转动类
		flipView = (FlipViewController) this.findViewOf(R.id.done_list_sort_by_time_flipView);
		//二维码按钮
		codeLayout = (LinearLayout) this.findViewOf(R.id.donelist_two_dimensional_code);
		codeLayout.setVisibility(View.GONE);
		//大卡片按钮
		bigCardLayout = (LinearLayout) this.findViewOf(R.id.donelist_big_card_mode);
		bigCardLayout.setVisibility(View.GONE);
		
		listLayout = (ViewGroup) this.findViewOf(R.id.donelist_layout);
		searchResultNum = (TextView) this.findViewOf(R.id.donelist_search_resultnum_tv);
		
		drawerLayout = (DrawerLayout) this.findViewOf(R.id.drawlayout_deno);
		filterFrame = (FrameLayout) this.findViewOf(R.id.frame_filter);
	}
	@Override
	protected void setListeners() {
		filterFrame.setOnClickListener(this);
		
		billListView.setOnRefreshListener(this);
		billListView.setTextFilterEnabled(true);
		billListView.setSwipeCloseAllItemsWhenMoveList(false);
		billListView.setSwipeMode(0);
		billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The adapter index is one less than the list position, so a click at position 1
				// reads item 0.
				int curpostion = position-1;
				@SuppressWarnings("unchecked")
				List<Bill> list = (List<Bill>)billAdapter.getItems();
				// BillCache.sequenceList is shared and static. It is created on first use and
				// reset after that, holding the clicked index and the adapter's current items.
				if (BillCache.sequenceList == null) {
					BillCache.sequenceList = new BillSequenceList(curpostion,list);
				} else {
					BillCache.sequenceList.reset(curpostion,list);
				}
				// The bill opened is the same index and list just stored in the cached sequence,
				// so the detail screen and the sequence agree on the starting bill.
				Bill bl = (Bill) list.get(curpostion);
				openBillDetail(bl);

			}
		});
		searchEditText.setSearchListenter(this);
		bigCardLayout.setOnClickListener(this);
		codeLayout.setOnClickListener(this);
	
	}

	/**
	 * Copies the bill's workflow identifiers into a BillDetailIntent. Request code 17 is the one
	 * onActivityResult handles to prune approved bills.
	 */
	private void openBillDetail(Bill bill) {
		BillDetailIntent billDetail = new BillDetailIntent();
		billDetail.setActivityId(bill.getActivityId());
		billDetail.setActType(bill.getActType());
		billDetail.setBillTypeId(bill.getTypeId());
		billDetail.setSystemCode(bill.getSystemCode());
		billDetail.setClaimNo(bill.getBillId());
		billDetail.setProcessInstId(bill.getProcessInstId());
		billDetail.setWorkItemId(bill.getWorkItemId());
		billDetail.setCurrentActivDefId(bill.getActivityDefId());
		billDetail.setNextChecker(bill.getUserCode());
		billDetail.setFlowId(bill.getFlowId());
		billDetail.setProcessDefId(bill.getProcessDefId());
		billDetail.setActivityInstId(bill.getActivityInstId());
		billDetail.setPostId(bill.getPostId());
		BillDetailActivity.startBillDetailForResult(getActivity(), billDetail, 17);
	}
	
	@Override
	protected void initData() {
		// The adapter is built first over this.bills, which starts as an empty BillList, so the
		// list has an adapter before any data arrives.
		setupAdapter();
		if(activity.getTodoBills() == null || activity.getTodoBills().getBillList().size() == 0){
			activity.loadTodoBills(false);
		}else{
			bills = activity.getTodoBills();
			refreshBills(bills);
		}

	}
	
	
	
	private void setupAdapter() {
		// Each call makes a new adapter over this.bills and inflates a fresh pinned header view.
		billAdapter = new BillTimeAdapter(bills, context);
		billListView.setAdapter(billAdapter);
		View view = LayoutInflater.from(context).inflate(R.layout.include_unit_post_person_header,billListView, false);
		billListView.setPinnedHeaderView(view);
	}
	
	/**
	 * The reference is stored even when null. Nothing touches the views until findViews has set
	 * billListView. An empty list rebuilds the adapter, a non-empty one is sorted by BillSorter
	 * and given to the existing adapter, and a null list leaves the adapter alone but still shows
	 * the list layout.
	 */
	public void refreshBills(BillList bills) {
		this.bills = bills;
		if (billListView != null) {
			// 刷新数据
			if (bills != null) {
				if (this.bills.getBillList().size() == 0) {
					setupAdapter();
				} else {
					com.syrotro.gris.download.BillSorter.sortBills(this.bills);
					billAdapter.setBillList(this.bills);
				}
			}
			// 刷新界面
			showListLayout();
		} 
	}
	
	private void showListLayout() {
		//显示list
		listLayout.setVisibility(View.VISIBLE);
		flipView.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		searchEditText.hideKeyboard();
		// Clearing "BackPressed" means the next detail result reapplies the current list without
		// removing approved bills.
		activity.loadTodoBills(false);
		store.put("BackPressed", false);
	}

	@Override
	public void onClick(View v) {
		// Only the QR code button has a case; clicks on the big card button and filter frame fall
		// to default and do nothing.
		switch (v.getId()) {
			case R.id.donelist_two_dimensional_code:
				new ScanResultParser(getActivity()).startScan();
				break;
			default:
				break;
		}
	}
	
	
	@Override
	public void afterQueryTextChange(String searchStr) {
        // Only while a search is active is the count updated. The 200 ms delay gives the list's
        // text filter, which Android runs asynchronously, time to finish before the filtered count
        // is read.
        if (searching) {
            new Handler().postDelayed(new Runnable() {  
                public void run() {   
                    searchResultNum.setText("共找到" + billAdapter.getFilteredCount() + "条搜索结果");
                }
            }, 200);
        }
	}

	@Override
	public boolean onQueryTextChange(String searchStr) {
        // Empty text ends the search: it clears the filter and hides the count. Any other text
        // sets it as the list's filter text and shows the count. The searching flag set here gates
        // afterQueryTextChange.
        if (TextUtils.isEmpty(searchStr)) {
        	searching = false;
            billListView.clearTextFilter();
            searchResultNum.setVisibility(View.GONE);
        } else {
        	searching = true;
            billListView.setFilterText(searchStr.toString());
            billListView.dispatchDisplayHint(View.INVISIBLE);
            searchResultNum.setVisibility(View.VISIBLE);
        }
        return true;
	}

	@Override
	public void onQuerySubmit(String searchStr) {
		
	}
	
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		
		// Request 17 is a return from the detail screen. "CurApprovalSuccessBill" holds
		// comma-separated entries. Each entry is split on "-" and its sixth field is taken as a
		// bill id; entries with fewer than six fields add an empty id. For example, "a-b-c-d-e-X1"
		// gives tempId ",X1", and the adapter's bill X1 is dropped because ",X1," is found in
		// ",X1,". Without stored ids or the flag, the current list is simply reattached.
		switch (reqCode) {
		case 17:
			//有审批的结果的情况下
			BillList newBillList = new BillList();
			//默认值
			boolean flag = store.getBoolean("BackPressed", false);
			String approvaId = store.getString("CurApprovalSuccessBill", "");
			if(!TextUtils.isEmpty(approvaId) ){
				if(flag){
					String tempId = "";
					StringBuffer    sb =   new StringBuffer();  
					if(!TextUtils.isEmpty(approvaId)){
						String[] arr = approvaId.split(",");
						for(int i = 0;i<arr.length;i++){
							String temp = "";
							if(!TextUtils.isEmpty(arr[i])){
								String[] listStr = arr[i].split("-");
								if(listStr.length > 5){
									temp = listStr[5];
								}
							}
							sb.append(",").append(temp);
						}
					}
					tempId = sb.toString();
					@SuppressWarnings("unchecked")
					List<Bill> list = (List<Bill>) billAdapter.getItems();
					if(list != null){
						for(Bill bill :list){
							// Each id is matched exactly, bounded by commas in the joined id string.
							if(!(tempId + ",").contains("," + bill.getBillId() + ",")){
								newBillList.getBillList().add(bill);
							}
						}
					}
					// The stored ids are cleared so the same bills are not removed again on the
					// next return.
					store.put("CurApprovalSuccessBill", "");
					this.bills = newBillList;
					com.syrotro.gris.download.BillSorter.sortBills(this.bills);
				}
			}
			billAdapter.setBillList(this.bills);
			billListView.setAdapter(billAdapter);
			break;

		default:
			// Any other request code just resets "BackPressed".
			store.put("BackPressed", false);
			break;
		}
		
	}

	/**
	 * 切换回待办页签前调用：清空搜索文字并收起搜索结果，列表回到顶部。
	 */
	public void resetView() {
		// searching is cleared first so pending result-count updates stop. The view calls run only
		// once findViews has set searchEditText.
		searching = false;
		if (searchEditText != null) {
			searchEditText.clearSearch();
			searchResultNum.setVisibility(View.GONE);
			billListView.setSelection(0);
		}
	}

	public BillList getBills() {
		// A new BillList holding the adapter's items: this.bills may be the activity's own todo list.
		BillList result = new BillList();
		result.setBillList((List) billAdapter.getItems());
		return result;
		
	}
	
	public void refreshList(){
		// This does nothing before findViews has set the list view. Otherwise it ends the
		// pull-to-refresh indicator started by onRefresh.
		if(billListView != null){
			billListView.onRefreshComplete();
		}
	}

	
	
}
